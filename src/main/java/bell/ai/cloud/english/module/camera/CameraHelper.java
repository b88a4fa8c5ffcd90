package bell.ai.cloud.english.module.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;

import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.listener.ResultCallback;

import java.util.List;

/**
 * 相机辅助类: opens a camera (android.hardware.Camera), previews it on a TextureView and takes
 * photos. Built with {@link Builder}; {@link #init()} hooks the preview view, {@link #start()}
 * opens the camera (or it opens once the TextureView becomes available), {@link #release()}
 * closes it.
 */
public class CameraHelper implements Camera.PreviewCallback {

    private static final String TAG = "CameraHelper";

    private Camera mCamera;
    private int mCameraId;
    private Point previewViewSize;
    private TextureView previewDisplayView;
    private int rotation;
    private boolean isMirror;
    private Integer specificCameraId;
    private CameraListener cameraListener;

    private CameraHelper(Builder builder) {
        previewDisplayView = builder.previewDisplayView;
        specificCameraId = builder.specificCameraId;
        cameraListener = builder.cameraListener;
        rotation = builder.rotation;
        previewViewSize = builder.previewViewSize;
        isMirror = builder.isMirror;
    }

    /**
     * Hooks the TextureView: the camera is opened as soon as its surface is available.
     */
    public void init() {
        if (previewDisplayView == null) return;
        previewDisplayView.setSurfaceTextureListener(textureListener);
        if (isMirror) {
            previewDisplayView.setScaleX(-1);
        }
    }

    /**
     * Opens the camera and starts the preview. Does nothing while already open or while the
     * TextureView has no surface yet (the surface listener starts it then).
     */
    public synchronized void start() {
        if (mCamera != null || previewDisplayView == null || !previewDisplayView.isAvailable()) {
            return;
        }
        mCameraId = Camera.getNumberOfCameras() - 1;
        if (specificCameraId != null && specificCameraId <= mCameraId) {
            mCameraId = specificCameraId;
        }
        if (mCameraId < 0) {
            if (cameraListener != null) {
                cameraListener.onCameraError(new Exception("camera not found"));
            }
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
            int displayOrientation = getCameraOri(rotation);
            mCamera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
            Camera.Size previewSize = getBestSupportedSize(parameters.getSupportedPreviewSizes(), previewViewSize);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            mCamera.setParameters(parameters);
            mCamera.setPreviewTexture(previewDisplayView.getSurfaceTexture());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            if (cameraListener != null) {
                Camera.Size size = mCamera.getParameters().getPreviewSize();
                cameraListener.onCameraOpened(mCamera, size.width, size.height, displayOrientation != 0);
            }
        } catch (Exception e) {
            Logger.e(TAG, "open camera error.", e);
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
            if (cameraListener != null) {
                cameraListener.onCameraError(e);
            }
        }
    }

    /**
     * 拍照, callback gets the saved photo path, "" on failure; it may run off the UI thread.
     */
    public synchronized void takePicture(ResultCallback<String> callback) {
        if (mCamera == null) {
            callback.callback("");
            return;
        }
        final int pictureRotation = getPictureRotation();
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // takePicture stops the preview, so it is started again for the live view.
                    camera.startPreview();
                    DeviceUtil.EXECUTORS.execute(() -> callback.callback(savePicture(data, pictureRotation)));
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "take picture error.", e);
            callback.callback("");
        }
    }

    private synchronized void stop() {
        if (mCamera == null) {
            return;
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        if (cameraListener != null) {
            cameraListener.onCameraClosed();
        }
    }

    public synchronized void release() {
        stop();
        if (previewDisplayView != null) {
            previewDisplayView.setSurfaceTextureListener(null);
        }
        previewDisplayView = null;
        specificCameraId = null;
        cameraListener = null;
        previewViewSize = null;
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        if (cameraListener != null) {
            cameraListener.onPreview(nv21, camera);
        }
    }

    private String savePicture(byte[] data, int pictureRotation) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return "";
        }
        if (pictureRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(pictureRotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return FileUtils.saveBitmap(bitmap);
    }

    /**
     * Preview rotation for a display rotated by {@code rotation} (Surface.ROTATION_*).
     */
    private int getCameraOri(int rotation) {
        int degrees = getDisplayDegrees(rotation);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Rotation that turns the camera's JPEG upright for the current display rotation.
     */
    private int getPictureRotation() {
        int degrees = getDisplayDegrees(rotation);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private static int getDisplayDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The supported size whose aspect ratio is closest to the preview view's (long side / short
     * side); the largest such size wins.
     */
    private static Camera.Size getBestSupportedSize(List<Camera.Size> sizes, Point previewViewSize) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size bestSize = sizes.get(0);
        if (previewViewSize == null || previewViewSize.x <= 0 || previewViewSize.y <= 0) {
            return bestSize;
        }
        float previewViewRatio = (float) Math.max(previewViewSize.x, previewViewSize.y) / Math.min(previewViewSize.x, previewViewSize.y);
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size s : sizes) {
            float diff = Math.abs((float) s.width / s.height - previewViewRatio);
            if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && s.width * s.height > bestSize.width * bestSize.height)) {
                bestDiff = Math.min(diff, bestDiff);
                bestSize = s;
            }
        }
        return bestSize;
    }

    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            start();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            stop();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public static final class Builder {

        private TextureView previewDisplayView;
        private boolean isMirror;
        private Integer specificCameraId;
        private CameraListener cameraListener;
        private Point previewViewSize;
        private int rotation;

        public Builder() {
        }

        public Builder previewOn(TextureView val) {
            previewDisplayView = val;
            return this;
        }

        public Builder isMirror(boolean val) {
            isMirror = val;
            return this;
        }

        public Builder previewViewSize(Point val) {
            previewViewSize = val;
            return this;
        }

        public Builder rotation(int val) {
            rotation = val;
            return this;
        }

        public Builder specificCameraId(Integer val) {
            specificCameraId = val;
            return this;
        }

        public Builder cameraListener(CameraListener val) {
            cameraListener = val;
            return this;
        }

        public CameraHelper build() {
            return new CameraHelper(this);
        }
    }
}
