package com.dravaren.vtbrsdk.base;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.dravaren.basesdk.common.utils.LogUtils;

import java.io.IOException;

/**
 * Camera controller driven by VTCameraMgr: opens camera 0 with android.hardware.Camera at the
 * preview size, and hands every NV21 preview frame to the ICameraPreviewCallback. A subclass only
 * says where the preview is shown (setPreviewDisplay).
 */
public abstract class AbstractVTCameraCtrl {
    private static final String TAG = AbstractVTCameraCtrl.class.getSimpleName();

    /**
     * Receives every preview frame in NV21, previewWidth * previewHeight * 3 / 2 bytes.
     */
    public interface ICameraPreviewCallback {
        void onPreview(byte[] data);
    }

    protected int mPreviewWidth;
    protected int mPreviewHeight;
    private Camera mCamera;
    private ICameraPreviewCallback mPreviewCallback;

    /**
     * No size yet: VTCameraMgr gives its own preview size before opening.
     */
    public AbstractVTCameraCtrl() {
        this(0, 0);
    }

    public AbstractVTCameraCtrl(int previewWidth, int previewHeight) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
    }

    /**
     * Binds the opened camera to the place its preview is shown (a SurfaceHolder or a
     * SurfaceTexture); the camera delivers no frames without one.
     */
    protected abstract void setPreviewDisplay(Camera camera) throws IOException;

    /**
     * Opens the camera and starts the preview; frames go to callback from then on. Returns false
     * when the camera cannot be opened.
     */
    public synchronized boolean openCamera(ICameraPreviewCallback callback) {
        if (mCamera != null) {
            closeCamera();
        }
        mPreviewCallback = callback;
        try {
            mCamera = Camera.open(0);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            setPreviewDisplay(mCamera);
            // One reused buffer of NV21 size: 12 bits per pixel.
            mCamera.addCallbackBuffer(new byte[mPreviewWidth * mPreviewHeight * 3 / 2]);
            mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    ICameraPreviewCallback cb = mPreviewCallback;
                    if (cb != null && data != null) {
                        cb.onPreview(data);
                    }
                    camera.addCallbackBuffer(data);
                }
            });
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "openCamera failed: " + e.getMessage());
            closeCamera();
            return false;
        }
        return true;
    }

    public synchronized void closeCamera() {
        mPreviewCallback = null;
        if (mCamera != null) {
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
