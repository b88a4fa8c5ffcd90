/*
 * Gives the base camera controller a new SurfaceTexture as its preview target each time a preview
 * display is set, and frees that texture when the camera closes. Because every new texture
 * replaces and releases the previous one, the controller holds at most one texture at a time.
 */
package com.dravaren.vtbrsdk.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;

import java.io.IOException;

/**
 * Camera controller with no visible preview: frames are drawn into an offscreen SurfaceTexture,
 * so recognition runs without a view.
 */
public class VTCameraCtrl extends AbstractVTCameraCtrl {

    private SurfaceTexture mPreviewTexture;

    public VTCameraCtrl() {
        super();
    }

    public VTCameraCtrl(int previewWidth, int previewHeight) {
        super(previewWidth, previewHeight);
    }

    @Override
    protected void setPreviewDisplay(Camera camera) throws IOException {
        // Frees any texture left from an earlier open before replacing it, so repeated opens do
        // not pile up textures.
        releaseTexture();
        mPreviewTexture = new SurfaceTexture(0);
        camera.setPreviewTexture(mPreviewTexture);
    }

    @Override
    public synchronized void closeCamera() {
        super.closeCamera();
        // The base close runs first and the texture is freed afterwards, so the camera is already
        // closed when its preview target goes away.
        releaseTexture();
    }

    private void releaseTexture() {
        if (mPreviewTexture != null) {
            mPreviewTexture.release();
            // Nulled so a second close, or the next setPreviewDisplay, skips the release.
            mPreviewTexture = null;
        }
    }
}
