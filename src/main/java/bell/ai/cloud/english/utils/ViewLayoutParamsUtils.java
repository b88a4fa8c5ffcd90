/*
 * Switches a video view between screen size and the smaller sizes given in dimension resources.
 * With animation, an ObjectAnimator drives width, height and translation on an
 * AnimationViewWrapper over 500 ms. Without animation, the target view's ConstraintLayout params
 * are replaced. The two WebView methods return a mode code (2 small, 1 large) for the caller to
 * keep. The Tea video methods only animate, and the shrinking one reports its end through a
 * callback.
 */
package bell.ai.cloud.english.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.utils.anim.AnimationViewWrapper;
import bell.ai.cloud.english.utils.listener.ResultCallback;

public class ViewLayoutParamsUtils {

    public static final String TAG = "ViewLayoutParamsUtils";

    /**
     * 视频显示区域从原屏到小窗模式
     */
    public static int setWebViewLayoutParamsToSmall(Context mContext, AnimationViewWrapper viewWrapper, boolean hasAnim) {
        Logger.i("LiveActivity", "setWebViewLayoutParamsToSmall");
        if (hasAnim) {
            // ObjectAnimator finds setters by property name, so the wrapper must expose setWidth
            // and setHeight taking int. Both animate from the device screen size down to the
            // home_video_screen dimensions.
            PropertyValuesHolder wHolder = PropertyValuesHolder.ofInt("width", ScreenUtil.getDeviceWidthPixel(mContext), mContext.getResources().getDimensionPixelOffset(R.dimen.home_video_screen_width));
            PropertyValuesHolder hHolder = PropertyValuesHolder.ofInt("height", ScreenUtil.getDeviceHeightPixel(mContext), mContext.getResources().getDimensionPixelOffset(R.dimen.home_video_screen_height));
            // A single value given to ofFloat makes the animation start from the view's current
            // translation and end at 6 dp right and 15 dp down.
            PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", ScreenUtil.dip2px(mContext, 6));
            PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", ScreenUtil.dip2px(mContext, 15));
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(viewWrapper, wHolder, hHolder, xHolder, yHolder).setDuration(500);
            objectAnimator.start();
        } else {
            // A width of 0 with both left and right constraints is ConstraintLayout's
            // match-constraints size. The view therefore spans home_left_bg_img minus a 6 dp left
            // and 7 dp right margin, with a fixed height centred vertically on that image.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, mContext.getResources().getDimensionPixelOffset(R.dimen.home_video_screen_height));
            params.leftToLeft = R.id.home_left_bg_img;
            params.topToTop = R.id.home_left_bg_img;
            params.bottomToBottom = R.id.home_left_bg_img;
            params.rightToRight = R.id.home_left_bg_img;
            params.leftMargin = ScreenUtil.dip2px(MainApplication.getContext(), 6);
            params.rightMargin = ScreenUtil.dip2px(MainApplication.getContext(), 7);
            viewWrapper.getTargetView().setLayoutParams(params);
        }

        // 2 is the code this class returns for the small mode.
        return 2;
    }

    /**
     * 视频控件从小窗模式到全屏模式
     */
    public static int setWebViewLayoutParamsToLarge(Context mContext, AnimationViewWrapper viewWrapper, boolean hasAnim) {
        Logger.i("LiveActivity", "setWebViewLayoutParamsToLarge");
        if (hasAnim) {
            // With one value each, width and height animate from their current values to the
            // device size. The translations end at -6 dp and -15 dp, which are absolute positions
            // relative to the layout position.
            PropertyValuesHolder wHolder = PropertyValuesHolder.ofInt("width", ScreenUtil.getDeviceWidthPixel(mContext));
            PropertyValuesHolder hHolder = PropertyValuesHolder.ofInt("height", ScreenUtil.getDeviceHeightPixel(mContext));
            PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", -ScreenUtil.dip2px(mContext, 6));
            PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", -ScreenUtil.dip2px(mContext, 15));
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(viewWrapper, wHolder, hHolder, xHolder, yHolder).setDuration(500);
            objectAnimator.start();
        } else {
            // The params are replaced wholesale, so the constraints and margins set by the
            // non-animated small path are discarded.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            viewWrapper.getTargetView().setLayoutParams(params);
        }

        // 1 is the code this class returns for the large mode.
        return 1;
    }

    /**
     * 视频控件从小窗模式恢复到原屏
     */
    public static void setTeaVideoLayoutParamsToLarge(Context mContext, AnimationViewWrapper targetView) {
        // Animates from the current values back to the home_video_screen size and resets both
        // translations to 0.
        PropertyValuesHolder wHolder = PropertyValuesHolder.ofInt("width",
                                                                  mContext.getResources().getDimensionPixelOffset(R.dimen.home_video_screen_width));
        PropertyValuesHolder hHolder = PropertyValuesHolder.ofInt("height",
                                                                  mContext.getResources().getDimensionPixelOffset(R.dimen.home_video_screen_height));
        PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", 0);
        PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", 0);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, wHolder, hHolder, xHolder, yHolder).setDuration(500);
        objectAnimator.start();
    }

    /**
     * 视频显示区域从原屏到小窗模式，动画结束后回调
     */
    public static void setTeaVideoLayoutParamsToSmall(Context mContext, AnimationViewWrapper targetView, final ResultCallback<Void> callback) {
        // Size shrinks from the home_video_screen dimensions to the smaller home_video dimensions.
        PropertyValuesHolder wHolder = PropertyValuesHolder.ofInt("width", mContext.getResources().getDimensionPixelOffset(R.dimen.home_video_screen_width),
                                                                  mContext.getResources().getDimensionPixelOffset(R.dimen.home_video_width));
        PropertyValuesHolder hHolder = PropertyValuesHolder.ofInt("height", mContext.getResources().getDimensionPixelOffset(R.dimen.home_video_screen_height),
                                                                  mContext.getResources().getDimensionPixelOffset(R.dimen.home_video_height));
        // Horizontally, the view moves right by the full screen-area width plus 14 dp. Vertically
        // it moves up by half the height difference: with a screen height of 400 px and a video
        // height of 200 px, translationY = -(400*0.5 - 200*0.5) = -100.
        PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX",
                                                                    mContext.getResources().getDimensionPixelOffset(R.dimen.home_video_screen_width) + ScreenUtil.dip2px(MainApplication.getContext(), 14));
        PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", (float) -(mContext.getResources().getDimensionPixelOffset(R.dimen.home_video_screen_height) * 0.5 -
                mContext.getResources().getDimensionPixelOffset(R.dimen.home_video_height) * 0.5));
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, wHolder, hHolder, xHolder, yHolder).setDuration(500);
        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onAnimationEnd also fires when the animation is cancelled, so the callback runs
                // on cancel too; it receives null because its type is Void.
                if (callback != null) callback.callback(null);
            }
        });
        objectAnimator.start();
    }

}
