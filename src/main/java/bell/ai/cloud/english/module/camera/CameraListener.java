/*
 * Declares camera lifecycle callbacks: open with the preview size and an orientation-change flag,
 * each NV21 preview frame, close, errors, and configuration changes.
 */
package bell.ai.cloud.english.module.camera;

import android.hardware.Camera;

public interface CameraListener {
    public void onCameraOpened(Camera camera, int previewWidth, int previewHeight, boolean displayOrientationChanged);

    public void onPreview(final byte[] nv21, Camera camera);

    public void onCameraClosed();

    public void onCameraError(Exception e);

    public void onCameraConfigurationChanged(int cameraID, int displayOrientation);

}
