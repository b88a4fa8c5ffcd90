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

    public VTCameraCtrl() {
        super();
    }

    public VTCameraCtrl(int previewWidth, int previewHeight) {
        super(previewWidth, previewHeight);
    }

    @Override
    protected void setPreviewDisplay(Camera camera) throws IOException {
        camera.setPreviewTexture(new SurfaceTexture(0));
    }
}
