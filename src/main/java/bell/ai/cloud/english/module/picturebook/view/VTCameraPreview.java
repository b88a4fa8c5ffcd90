package bell.ai.cloud.english.module.picturebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Camera preview surface of the picture-book page; reports its surface life cycle to a
 * SurfaceStateCallback.
 */
public class VTCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public interface SurfaceStateCallback {
        void onSurfaceCreated(SurfaceHolder holder);

        void onSurfaceChanged();

        void onSurfaceDestroyed();
    }

    private SurfaceStateCallback mSurfaceStateCallback;

    public VTCameraPreview(Context context) {
        this(context, null);
    }

    public VTCameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    public void setSurfaceStateCallback(SurfaceStateCallback callback) {
        mSurfaceStateCallback = callback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mSurfaceStateCallback != null) {
            mSurfaceStateCallback.onSurfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mSurfaceStateCallback != null) {
            mSurfaceStateCallback.onSurfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mSurfaceStateCallback != null) {
            mSurfaceStateCallback.onSurfaceDestroyed();
        }
    }
}
