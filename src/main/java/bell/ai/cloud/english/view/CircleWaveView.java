/*
 * Animates four images as a spreading wave. Each image gets its own looping copy of one animation
 * resource, and a two-second timer that ticks every 500 ms starts them one after another.
 * startAnim first calls stopAnim, so every start builds fresh animations and a fresh timer.
 * stopAnim detaches the listeners, cancels and drops the animations, clears the images and cancels
 * the timer. The images are looked up in the constructor, so both methods rely on the view having
 * been built.
 */
package bell.ai.cloud.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.utils.CountDownTimerWrapper;

/**
 * 圆形声波
 */
public class CircleWaveView extends ConstraintLayout implements CountDownTimerWrapper.CountDownTimerCallback {

    public final String TAG = this.getClass().getSimpleName();

    private ConstraintLayout mContainer;
    private ImageView img_c1, img_c2, img_c3, img_c4;
    private Animation mAnimation1, mAnimation2, mAnimation3, mAnimation4;
    /**
     * Non-null only between startAnim and stopAnim; its ticks decide when each ring starts.
     */
    private CountDownTimerWrapper mCountDownTimer;

    public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CircleWaveView(Context context) {
        this(context, null);
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void initView(){
        mContainer = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_circle_wave, this, true);
        img_c1 = mContainer.findViewById(R.id.view_circle_wave_img_c1);
        img_c2 = mContainer.findViewById(R.id.view_circle_wave_img_c2);
        img_c3 = mContainer.findViewById(R.id.view_circle_wave_img_c3);
        img_c4 = mContainer.findViewById(R.id.view_circle_wave_img_c4);
    }

    public void startAnim(){
        // stopAnim sets all four animations to null, so each of the null checks below passes and
        // every start loads new Animation objects.
        stopAnim();
        if (mAnimation1 == null){
            mAnimation1 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_circle_wave);
            // With an infinite repeat count a ring keeps pulsing once started, with no further
            // calls needed.
            mAnimation1.setRepeatCount(Animation.INFINITE);
            mAnimation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // If the animation does end, the listener starts it again on the same image;
                    // stopAnim removes this listener before cancelling, so the cancel cannot
                    // restart the ring.
                    img_c1.startAnimation(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        if (mAnimation2 == null){
            mAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_circle_wave);
            mAnimation2.setRepeatCount(Animation.INFINITE);
            mAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    img_c2.startAnimation(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        if (mAnimation3 == null){
            mAnimation3 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_circle_wave);
            mAnimation3.setRepeatCount(Animation.INFINITE);
            mAnimation3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    img_c3.startAnimation(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        if (mAnimation4 == null){
            mAnimation4 = AnimationUtils.loadAnimation(getContext(), R.anim.anim_circle_wave);
            mAnimation4.setRepeatCount(Animation.INFINITE);
            mAnimation4.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    img_c4.startAnimation(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        if (mCountDownTimer == null){
            // Runs for 2000 ms with a 500 ms interval; the remaining time reported by each tick
            // picks which ring to start.
            mCountDownTimer = new CountDownTimerWrapper(2000, 500, this);
            mCountDownTimer.start();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Each range has exclusive bounds: ticks reporting about 1990, 1490, 990 and 490 ms left
        // start c1, c2, c3 and c4 in that order, half a second apart, while a tick reporting
        // exactly 500, 1000, 1500 or 2000 starts nothing.
        if (millisUntilFinished > 0 && millisUntilFinished < 500)
            img_c4.startAnimation(mAnimation4);
        else if (millisUntilFinished > 500 && millisUntilFinished < 1000)
            img_c3.startAnimation(mAnimation3);
        else if (millisUntilFinished > 1000 && millisUntilFinished < 1500)
            img_c2.startAnimation(mAnimation2);
        else if (millisUntilFinished > 1500 && millisUntilFinished < 2000)
            img_c1.startAnimation(mAnimation1);

    }

    /**
     * Nothing is needed at the end, because the rings already started keep repeating on their own.
     */
    @Override
    public void onFinish() {

    }

    public void stopAnim(){
        if (mAnimation1 != null){
            // The listener is removed first because cancelling an animation that is running
            // reports its end, and the listener would then start it again.
            mAnimation1.setAnimationListener(null);
            mAnimation1.cancel();
            mAnimation1 = null;
        }
        if (mAnimation2 != null){
            mAnimation2.setAnimationListener(null);
            mAnimation2.cancel();
            mAnimation2 = null;
        }
        if (mAnimation3 != null){
            mAnimation3.setAnimationListener(null);
            mAnimation3.cancel();
            mAnimation3 = null;
        }
        if (mAnimation4 != null){
            mAnimation4.setAnimationListener(null);
            mAnimation4.cancel();
            mAnimation4 = null;
        }
        // Clearing each image drops the animation it was drawing, so the rings stop where they
        // are.
        img_c1.clearAnimation();
        img_c2.clearAnimation();
        img_c3.clearAnimation();
        img_c4.clearAnimation();
        if (mCountDownTimer != null){
            // The timer is cancelled and its callback cleared before the field is nulled, so the
            // next startAnim creates a new one.
            mCountDownTimer.cancel();
            mCountDownTimer.setCallback(null);
            mCountDownTimer = null;
        }
    }

}
