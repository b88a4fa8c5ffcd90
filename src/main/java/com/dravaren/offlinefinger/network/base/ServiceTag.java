/*
 * String keys naming backend services; ClientService uses TAG_CLIENT to set up its URL.
 */
package com.dravaren.offlinefinger.network.base;

public class ServiceTag {
    public static final String TAG_CLIENT = "client";
    public static final String TAG_CLOUD = "cloud";
    public static final String TAG_CLIENT_BRS = "client_brs";

}
