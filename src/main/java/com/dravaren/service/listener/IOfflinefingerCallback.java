package com.dravaren.service.listener;

import cn.dravaren.fdslite.Point;

/**
 * Called synchronously from detect while its lock is held. errno here is already the code
 * extracted from bits 8 to 15.
 */
public interface IOfflinefingerCallback {

    /**
     *
     *        InHand ID callback interface
     */
    void onDetectFingerSuccess(Point rawKpt);

    /**
     *
     *      Real-time fingertip call-back interface
     */
    void onDetectFingerInRealTime(Point point);

    /**
     *
     *        Failure callback interface for fingertip recognition
     */
    void onDetectFingerFail(long errno, String error);
}
