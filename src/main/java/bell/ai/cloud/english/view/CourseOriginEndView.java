/*
 * Shows a lesson's closing screen; tapping its button plays a sound, hides the button and slides
 * the logo off to the left over 800 ms, and when the slide ends the view hides itself and finishes
 * the hosting activity. initData only stores the LessonFinish.
 */
package bell.ai.cloud.english.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.entity.LessonFinish;
import bell.ai.cloud.english.utils.ScreenUtil;
import bell.ai.cloud.english.utils.VoicePlayerUtils;

/**
 * 课程标准结束页
 */
public class CourseOriginEndView extends ConstraintLayout  implements View.OnClickListener{
    private ImageView img_logo;
    private ImageView img_button;
    private LessonFinish mLessonFinish;
    
    public CourseOriginEndView(Context context) {
        this(context, null);
    }

    public CourseOriginEndView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CourseOriginEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ConstraintLayout container = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_course_origin_end, this, true);
        img_logo = container.findViewById(R.id.view_course_origin_img_logo);
        img_button = container.findViewById(R.id.view_course_origin_img_button);
        img_button.setOnClickListener(this);
    }

    public void initData(LessonFinish lessonFinish) {
        mLessonFinish = lessonFinish;
    }

    @Override
    public void onClick(View v) {
        VoicePlayerUtils.playSound(MainApplication.getContext(), R.raw.aircraft, false);
        // A gone button receives no clicks, so a second tap cannot start another animation.
        img_button.setVisibility(GONE);
        // The distance is half the screen width minus half the logo plus the whole logo; for
        // example, a 1920 px screen and a 200 px logo give 960 - 100 + 200 = 1060 px.
        int width = ScreenUtil.getDeviceWidthPixel(MainApplication.getContext()) / 2 - img_logo.getWidth() / 2 + img_logo.getWidth();
        ObjectAnimator animator = ObjectAnimator.ofFloat(img_logo, "translationX", 0, -width);
       animator.setDuration(800);
       // report runs only when the animation ends, so the view stays on screen for the whole
       // slide.
       animator.addListener(new AnimatorListenerAdapter() {
           @Override
           public void onAnimationEnd(Animator animation) {
               report();
           }
       });
       animator.start();
    }

    private void report() {
        // The context must be an Activity, or the cast fails.
        setVisibility(GONE);
        ((Activity) getContext()).finish();
    }
}
