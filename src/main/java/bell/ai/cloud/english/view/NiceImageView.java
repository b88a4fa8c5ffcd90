/*
 * Draws the image clipped to a circle centred in the view, with a radius of half the shorter side;
 * the normal ImageView drawing runs inside a saved canvas clip that is restored afterwards.
 */
package bell.ai.cloud.english.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Round avatar image: the drawable is clipped to the circle inscribed in the view.
 */
public class NiceImageView extends AppCompatImageView {

    /**
     * Shared by every onDraw call, so it must be reset before each use.
     */
    private final Path clipPath = new Path();

    public NiceImageView(Context context) {
        super(context);
    }

    public NiceImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NiceImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // addCircle appends to the path, so without this reset each frame would add another circle
        // to the clip.
        clipPath.reset();
        // For a 200x120 view the centre is (100, 60) and the radius is min(200, 120) / 2 = 60, so
        // the circle touches the top and bottom edges.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring removes the circular clip, so drawing done on this canvas after onDraw is not
        // cut to the circle.
        canvas.restore();
    }
}
