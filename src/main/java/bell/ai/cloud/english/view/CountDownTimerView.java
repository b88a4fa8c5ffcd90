/*
 * Plays a 3, 2, 1 countdown on one image. start shows the picture for 3 and runs a one-second
 * shrink animation that plays a sound each time it begins. Each time the animation ends, the
 * number drops, the picture changes and the same animation starts again. After the run that shows
 * 1, the view hides itself, resets the count to 3 and passes true to the callback if one is set.
 */
package bell.ai.cloud.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.utils.VoicePlayerUtils;
import bell.ai.cloud.english.utils.listener.ResultCallback;

/**
 * 3、2、1 倒计时
 */
public class CountDownTimerView extends FrameLayout {

    private FrameLayout container;
    private ImageView img_number;

    /**
     * Each CountDownTimerView keeps its own count. It goes back to 3 whenever a countdown starts
     * or completes.
     */
    private int number = 3;

    private ResultCallback<Boolean> callback;

    public void setCallback(ResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    public CountDownTimerView(Context context) {
        this(context, null);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        container = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_count_down, this, true);
        img_number = container.findViewById(R.id.view_count_down_img_number);
        img_number.setBackgroundResource(R.mipmap.icon_number_three);
    }

    public void start(){
        number = 3;
        img_number.setBackgroundResource(R.mipmap.icon_number_three);
        // Scales from full size down to zero around the image's centre. No repeat count is set, so
        // each new digit comes from the restart in onAnimationEnd and not from a repeat.
        ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // This fires on every restart as well, so the sound plays once for each digit.
                VoicePlayerUtils.playSound(MainApplication.getContext(), R.raw.count_down, false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starting from 3 the animation ends three times: at 3 it drops to 2 and restarts,
                // at 2 it drops to 1 and restarts, and at 1 it finishes.
                if (number > 1){
                    number--;
                    if (number == 2)
                        img_number.setBackgroundResource(R.mipmap.icon_number_two);
                    else if (number == 1)
                        img_number.setBackgroundResource(R.mipmap.icon_number_one);
                    // The finished animation is cleared from the image and started again, now
                    // showing the new digit.
                    img_number.clearAnimation();
                    img_number.startAnimation(animation);
                }else {
                    // start never makes the view visible, so a caller that reuses the view must
                    // show it again before the next countdown.
                    setVisibility(GONE);
                    img_number.clearAnimation();
                    number = 3;
                    if (callback != null)
                        callback.callback(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        img_number.startAnimation(animation);
    }
}
