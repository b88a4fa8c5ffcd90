/*
 * Shows one image under a fixed round crop frame and lets the user drag and pinch it while the
 * frame stays filled. setBitmapForWidth decodes and scales the source, and onSizeChanged derives
 * the square frame and dark mask from the view size; both reset placement through resetMatrix. The
 * scroll and scale gesture listeners edit one shared matrix and then call keepFrameCovered. onDraw
 * and clip render the bitmap through that same matrix, so the crop follows the on-screen
 * placement.
 */
package bell.ai.cloud.english.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 仿QQ头像裁剪: the image can be dragged and pinch-zoomed under a fixed round frame in the middle
 * of the view; {@link #clip()} returns the square bitmap behind the frame. The image always
 * covers the frame.
 */
public class LikeQQCropView extends View {

    /**
     * Scaled copy produced by setBitmapForWidth; null until an image loads, and every drawing path
     * checks for that.
     */
    private Bitmap mBitmap;
    /**
     * Maps bitmap pixels to view coordinates; onDraw and clip both use it, so the crop matches
     * what is on screen.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Square bounding the round frame, in view pixels; empty until the first layout.
     */
    private final RectF mClipRect = new RectF();
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public LikeQQCropView(Context context) {
        this(context, null);
    }

    public LikeQQCropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeQQCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Semi-transparent black for the area outside the circle.
        mMaskPaint.setColor(0x99000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Border stroke is 2 dp converted to pixels.
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the pinch focus so the point under the fingers stays put.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is needed for GestureDetector to report the scroll that
                // follows.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are old minus new position, so they are negated to follow the
                // finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    /**
     * 加载图片, 解码后缩放到给定宽度(像素)
     */
    public void setBitmapForWidth(String imagePath, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        // Finds the largest power of two that keeps the decoded width at least the target: source
        // 4000 wide and target 1000 give 4 (1000 wide), since 8 would give 500.
        while (width > 0 && options.outWidth / (sampleSize * 2) >= width) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // Zero or negative widths are rejected after decoding; the loop guard keeps them from
        // doubling the factor.
        if (bitmap == null || width <= 0) {
            return;
        }
        // Height follows the aspect ratio: 1000x750 scaled to 800 wide gives 600, with at least 1
        // pixel.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        mBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        resetMatrix();
        invalidate();
    }

    /**
     * 裁剪框内的图片
     */
    public Bitmap clip() {
        // Output side equals the frame width in view pixels, so resolution depends on view size,
        // not source size; without a bitmap a blank square comes back.
        int size = Math.max(1, Math.round(mClipRect.width()));
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (mBitmap == null) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        // Shifting by the frame origin puts the frame's corner at the output's origin before
        // drawing through the shared matrix.
        canvas.translate(-mClipRect.left, -mClipRect.top);
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Frame side is 80% of the shorter view side: a 1080x1920 view gets 864, spanning x 108 to
        // 972 and y 528 to 1392.
        float size = Math.min(w, h) * 0.8f;
        mClipRect.set((w - size) / 2f, (h - size) / 2f, (w + size) / 2f, (h + size) / 2f);
        mMaskPath.reset();
        // EVEN_ODD makes the circle a hole in the full-view rectangle, so the mask darkens only
        // outside the frame.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mMaskPath.addRect(0, 0, w, h, Path.Direction.CW);
        mMaskPath.addCircle(mClipRect.centerX(), mClipRect.centerY(), size / 2f, Path.Direction.CW);
        // Runs on each size change and discards any pan or zoom, because the frame has moved.
        resetMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        }
        canvas.drawPath(mMaskPath, mMaskPaint);
        canvas.drawCircle(mClipRect.centerX(), mClipRect.centerY(), mClipRect.width() / 2f, mBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Scrolls are skipped during a pinch so two fingers do not also pan the image.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Every event is consumed so the view keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * Centres the image on the frame, scaled so that it just covers the frame.
     */
    private void resetMatrix() {
        mMatrix.reset();
        if (mBitmap == null || mClipRect.isEmpty()) {
            return;
        }
        // The larger ratio makes the image cover the frame on both axes: frame 864 and bitmap
        // 1000x750 give max(0.864, 1.152) = 1.152, or 1152x864.
        float scale = Math.max(mClipRect.width() / mBitmap.getWidth(), mClipRect.height() / mBitmap.getHeight());
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(mClipRect.centerX() - mBitmap.getWidth() * scale / 2f,
                mClipRect.centerY() - mBitmap.getHeight() * scale / 2f);
    }

    /**
     * Scales up and moves the image back so that no part of the frame is left empty.
     */
    private void keepFrameCovered() {
        if (mBitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        // If either side is shorter than the frame, scales up around the frame centre by the
        // missing factor and maps the bounds again.
        if (rect.width() < mClipRect.width() || rect.height() < mClipRect.height()) {
            float scale = Math.max(mClipRect.width() / rect.width(), mClipRect.height() / rect.height());
            mMatrix.postScale(scale, scale, mClipRect.centerX(), mClipRect.centerY());
            rect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(rect);
        }
        float dx = 0;
        float dy = 0;
        // The image is now at least frame-sized, so per axis at most one edge can sit inside the
        // frame and its offset pulls that edge back; image left 150 against frame left 108 gives
        // dx = -42.
        if (rect.left > mClipRect.left) dx = mClipRect.left - rect.left;
        if (rect.right < mClipRect.right) dx = mClipRect.right - rect.right;
        if (rect.top > mClipRect.top) dy = mClipRect.top - rect.top;
        if (rect.bottom < mClipRect.bottom) dy = mClipRect.bottom - rect.bottom;
        mMatrix.postTranslate(dx, dy);
    }
}
