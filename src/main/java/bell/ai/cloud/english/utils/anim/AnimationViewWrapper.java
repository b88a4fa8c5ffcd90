/*
 * Wraps one View so property animators can drive its layout width and height as well as its
 * translation and scale. Width and height go through the view's LayoutParams and schedule a new
 * layout, while the other pairs pass straight to the view's own setters. No accessor may be called
 * after release, because the view reference is then null.
 */
package bell.ai.cloud.english.utils.anim;

import android.view.View;
import android.view.ViewGroup;

/**
 * Animation包装类
 */
public class AnimationViewWrapper {

    private View mTargetView;

    public AnimationViewWrapper(View mTargetView) {
        this.mTargetView = mTargetView;
    }

    public View getTargetView() {
        return mTargetView;
    }

    /**
     * Changes only the requested layout size; the view takes the new width on the layout pass that
     * requestLayout schedules.
     */
    public void setWidth(int width) {
        ViewGroup.LayoutParams params = mTargetView.getLayoutParams();
        params.width = width;
        mTargetView.requestLayout();
    }

    /**
     * Returns the requested width, which may be MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than
     * pixels, so an animation should not start from it without a concrete value.
     */
    public int getWidth() {
        return mTargetView.getLayoutParams().width;
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = mTargetView.getLayoutParams();
        params.height = height;
        mTargetView.requestLayout();
    }

    public int getHeight() {
        return mTargetView.getLayoutParams().height;
    }

    public void setTranslationX(float translationX) {
        mTargetView.setTranslationX(translationX);
    }

    public float getTranslationX() {
        return mTargetView.getTranslationX();
    }

    public void setTranslationY(float translationY) {
        mTargetView.setTranslationY(translationY);
    }

    public float getTranslationY() {
        return mTargetView.getTranslationY();
    }

    public void setScaleX(float scaleX) {
        mTargetView.setScaleX(scaleX);
    }

    public float getScaleX() {
        return mTargetView.getScaleX();
    }

    public void setScaleY(float scaleY) {
        mTargetView.setScaleY(scaleY);
    }

    public float getScaleY() {
        return mTargetView.getScaleY();
    }

    public void release() {
        mTargetView = null;
    }

}
