/*
 * Receives each call's round-trip time in milliseconds, excluding the response body transfer.
 */
package com.dravaren.offlinefinger.network.base;

public interface IHttpRttListener {

    void onRttTime(long rttTime);
}
