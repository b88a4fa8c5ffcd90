package bell.ai.cloud.english.module.picturebook.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;

import java.io.IOException;

/**
 * Camera controller for the picture-book SDK that shows the preview on a VTCameraPreview's
 * surface; the SDK receives the NV21 frames through AbstractVTCameraCtrl.
 */
public class VTCameraCtrl extends AbstractVTCameraCtrl {

    private SurfaceHolder mSurfaceHolder;

    public VTCameraCtrl(Context context, int previewWidth, int previewHeight) {
        super(previewWidth, previewHeight);
    }

    /**
     * Surface the preview is drawn on; null once the surface is destroyed.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = surfaceHolder;
    }

    @Override
    protected void setPreviewDisplay(Camera camera) throws IOException {
        camera.setPreviewDisplay(mSurfaceHolder);
    }
}
