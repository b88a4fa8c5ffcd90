/*
 * Opens camera id "0" through the camera2 CameraManager and shows a continuous-autofocus preview
 * in a TextureView. When openCamera's callback receives the CameraDevice, it stores it and
 * registers this object as the view's surface-texture listener. Preview starts at once if the
 * texture is already available; otherwise onSurfaceTextureAvailable starts it later. startPreview
 * sizes the SurfaceTexture to the view, builds a preview request aimed at a Surface over it, and
 * sets a repeating request once the capture session is configured. release closes the session
 * before the device.
 */
package bell.ai.cloud.english.module.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import bell.ai.cloud.english.utils.Logger;

import java.util.Arrays;

@Deprecated
public class CameraWrapper implements TextureView.SurfaceTextureListener{

    public final String TAG = getClass().getSimpleName();
    private CameraDevice mCameraDevice;
    private CaptureRequest mPreviewRequest;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CameraCaptureSession mCaptureSession;

    private TextureView textureView = null;
    private CameraManager mCameraManager;

    private Context mContext;

    /**
     * The TextureView given here can be replaced through setTextureView, but only before onOpened
     * registers the listener on it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CameraWrapper(Context context, TextureView textureView) {
        if (mCameraManager == null) {
            mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
        mContext = context;
        this.textureView = textureView;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;

    }
    /**
     * The open is asynchronous: this returns at once, and because the handler is null the
     * callbacks arrive on the calling thread's looper. The lint check for the camera permission is
     * suppressed, so the caller must already hold it; a SecurityException or CameraAccessException
     * is caught and only logged. Below API 21 nothing happens.
     */
    @SuppressLint("MissingPermission")
    public void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The count comes from the older Camera API and is only logged; the device opened
                // below is always id "0".
                Logger.d(TAG, Camera.getNumberOfCameras() + "个摄像头");
                mCameraManager.openCamera("0", new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(@NonNull CameraDevice cameraDevice) {
                        Logger.d(TAG, "open camera success.");
                        mCameraDevice = cameraDevice;
                        // The listener is registered only after a device exists, so
                        // onSurfaceTextureAvailable never starts a preview without one. If the
                        // texture was already available, that callback will not fire again, so the
                        // preview is started directly below.
                        textureView.setSurfaceTextureListener(CameraWrapper.this);
                        if (textureView.isAvailable()) {
                            startPreview();
                        }
                    }

                    @Override
                    public void onDisconnected(@NonNull CameraDevice cameraDevice) {
                        Logger.d(TAG, "open camera disconnect");
                        // The device is closed, but nothing is restarted after a disconnect or an
                        // error.
                        cameraDevice.close();
                    }

                    @Override
                    public void onError(@NonNull CameraDevice cameraDevice, int i) {
                        Logger.e(TAG, "open camera error");
                        cameraDevice.close();
                    }
                }, null);

            } catch (Exception e) {
                Logger.e(TAG, "open camera error ->"+e.getMessage(), e);
            }
        }
    }



    /**
     * Requires a non-null mCameraDevice and an available texture; getSurfaceTexture returns null
     * before the texture is ready.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startPreview() {
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        // The buffer takes the view's current pixel size, so a 1080x720 view requests 1080x720
        // preview frames.
        surfaceTexture.setDefaultBufferSize(textureView.getWidth(), textureView.getHeight());
        Surface previewSurface = new Surface(surfaceTexture);

        try {
            // The builder is kept in a field because onConfigured adds the focus mode and builds
            // the request later, on another callback.
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(previewSurface);

            // The session's output list must contain every target the request uses; here both use
            // the same single preview surface.
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    mCaptureSession = session;
                    try {
                        // 自动对焦
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        // Finally, we start displaying the camera preview.
                        mPreviewRequest = mPreviewRequestBuilder.build();
                        // With a null callback and handler, the repeating request keeps frames
                        // flowing until the session closes; the result of each capture is not
                        // observed.
                        mCaptureSession.setRepeatingRequest(mPreviewRequest, null, null);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }



    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d("Hello", "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.d(TAG, "onSurfaceTextureDestroyed.");
        // Returning true lets the TextureView release the SurfaceTexture itself. Detaching the
        // listener stops later texture events from reaching this object.
        textureView.setSurfaceTextureListener(null);
        return true;

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Logger.i(TAG, "onSurfaceTextureUpdated");

    }
    /**
     * The session is closed before the device it belongs to. Each field is set to null, so a
     * second call finds nothing left to close.
     */
    public void release() {
        if (mContext != null) {
            mContext = null;
        }
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }
}
