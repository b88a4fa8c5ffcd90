/*
 * Shows a frame-animated hand tap image whose visibility flips on a repeating TimerWrapper once
 * startShowTime is called. The interval comes from the first HandImageView style attribute and
 * defaults to 5000. destroy releases the timer, and a later startShowTime creates a new one.
 */
package bell.ai.cloud.english.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.utils.MainHandler;
import bell.ai.cloud.english.utils.TimerWrapper;

public class HandImageView extends AppCompatImageView implements TimerWrapper.TimerWrapperCallback{
    /**
     * Passed as both TimerWrapper values in startShowTime.
     */
    private int intervalShowTime;
    private TimerWrapper timerWrapper;
    public HandImageView(@NonNull Context context) {
        this(context, null);
    }

    public HandImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HandImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 is the first attribute of the HandImageView styleable; 5000 is used when it is
        // not set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HandImageView, defStyleAttr, 0);
        if(typedArray != null){
            intervalShowTime =   typedArray.getInteger(0, 5000);
            typedArray.recycle();
        }
        initView();
    }

    private void initView() {
        // The view starts hidden while its frame animation keeps running in the background
        // drawable; trigger only changes visibility.
        setVisibility(GONE);
        setScaleType(ScaleType.FIT_XY);
        setBackgroundResource(R.drawable.anim_frame_hand_click);
        AnimationDrawable animationDrawable = (AnimationDrawable) getBackground();
        animationDrawable.start();
    }

    public void startShowTime() {
        // An existing timer is cancelled and started again rather than replaced, so repeated calls
        // restart the same timer.
        if (timerWrapper != null) {
            timerWrapper.cancel();
        }
        if (timerWrapper == null) {
            timerWrapper = new TimerWrapper(intervalShowTime, intervalShowTime, this);
        }
        timerWrapper.start();
    }

    @Override
    public void trigger() {
        // Each trigger flips the view between gone and visible, so the hand shows for one tick and
        // hides for the next.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
    }

    public void destroy() {
        if (timerWrapper != null) {
            timerWrapper.destroy();
            // Setting the field to null makes the next startShowTime build a fresh timer.
            timerWrapper = null;
        }
    }
}
