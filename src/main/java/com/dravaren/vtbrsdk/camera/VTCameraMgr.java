/*
 * Starting a camera always closes the controller held before, so this manager keeps at most one
 * open controller. A new controller with an unset size is given the manager's size before it
 * opens. Both methods are synchronized on the manager, so a start and a close from different
 * threads do not interleave.
 */
package com.dravaren.vtbrsdk.camera;

import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;

/**
 * Keeps the one open camera controller; a controller made without a size gets this manager's
 * preview size.
 */
public class VTCameraMgr {
    private final int mPreviewWidth;
    private final int mPreviewHeight;
    private AbstractVTCameraCtrl mCameraCtrl;

    public VTCameraMgr(int previewWidth, int previewHeight) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
    }

    public synchronized boolean startCamera(AbstractVTCameraCtrl cameraCtrl,
                                            AbstractVTCameraCtrl.ICameraPreviewCallback callback) {
        closeCamera();
        // Either dimension at or below zero counts as unset, and both are replaced; for example
        // 0x480 becomes the manager's width and height.
        if (cameraCtrl.getPreviewWidth() <= 0 || cameraCtrl.getPreviewHeight() <= 0) {
            cameraCtrl.setPreviewSize(mPreviewWidth, mPreviewHeight);
        }
        // Stored before opening, so a failed openCamera still leaves it held and the next start or
        // close closes it.
        mCameraCtrl = cameraCtrl;
        return cameraCtrl.openCamera(callback);
    }

    public synchronized void closeCamera() {
        if (mCameraCtrl != null) {
            mCameraCtrl.closeCamera();
            mCameraCtrl = null;
        }
    }
}
