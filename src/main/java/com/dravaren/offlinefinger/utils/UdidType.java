/*
 * Three constants naming kinds of device identifier; they hold no data.
 */
package com.dravaren.offlinefinger.utils;

public enum UdidType {
    MAC_ADDRESS,
    SERIAL_NUMBER,
    DRAVAREN_ID
}
