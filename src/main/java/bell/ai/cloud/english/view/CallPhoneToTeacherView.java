/*
 * Shows a teacher card with a name, an avatar and a call button that runs a pretend call. Tapping
 * the button starts the wave animation and a looping waiting sound, and it starts a six-second
 * timer. When that timer finishes, the sound is stopped and the registered callback's callPhoneEnd
 * is called. setData fills the card from UserInfoManager and makes the view visible, and
 * startHandRecycle starts the hand hint. resetView returns the view to its idle state, and destroy
 * does the same and also drops the callback.
 */
package bell.ai.cloud.english.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.js.entity.TeacherInfo;
import bell.ai.cloud.english.utils.CountDownTimerWrapper;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.VoicePlayerUtils;
import bell.ai.cloud.english.utils.listener.AnimTouchListener;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 给老师打电话界面
 */
public class CallPhoneToTeacherView extends ConstraintLayout implements CountDownTimerWrapper.CountDownTimerCallback {

    public final String TAG = this.getClass().getSimpleName();

    private ConstraintLayout mContainer;
    private CircleWaveView circleWaveView;
    private ImageView img_call;
    private TextView tv_name;
    private CircleImageView img_header;
    private HandImageView handClickView;
    private ImageView img_calling;
    /**
     * Created on the first tap and set back to null only in resetView, so after a call finishes a
     * later tap starts no timer until resetView has run.
     */
    private CountDownTimerWrapper countDownTimerWrapper;

    private CallPhoneViewCallback callPhoneClick;

    public void setCallPhoneClick(CallPhoneViewCallback callPhoneClick) {
        this.callPhoneClick = callPhoneClick;
    }

    public CallPhoneToTeacherView(Context context) {
        this(context, null);
    }

    public CallPhoneToTeacherView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CallPhoneToTeacherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true returns the root, so mContainer is this view itself and
        // the lookups search the inflated children.
        mContainer = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_call_phone_to_teacher, this, true);
        circleWaveView = mContainer.findViewById(R.id.view_call_phone_circleWaveView);
        img_call = mContainer.findViewById(R.id.view_call_phone_img_call);
        tv_name = mContainer.findViewById(R.id.view_call_phone_tv_name);
        img_header = mContainer.findViewById(R.id.view_call_phone_img_header);
        handClickView = mContainer.findViewById(R.id.view_call_phone_handClickView);
        img_calling = mContainer.findViewById(R.id.view_call_phone_img_calling);
        // A tap switches to the calling state: the wave shows and animates, the waiting sound
        // loops, the call button gives way to the calling image, and the hand hint is hidden and
        // destroyed.
        img_call.setOnTouchListener(new AnimTouchListener() {
            @Override
            public void onAnimClick(View v) {
                circleWaveView.setVisibility(VISIBLE);
                circleWaveView.startAnim();
                VoicePlayerUtils.playSound(MainApplication.getContext(), R.raw.call_phone_wait, true);

                img_call.setVisibility(GONE);
                img_calling.setVisibility(VISIBLE);
                handClickView.setVisibility(GONE);
                handClickView.destroy();

                if (countDownTimerWrapper == null) {
                    // 6000 ms in total with 1000 ms ticks; onTick is empty, so only the onFinish
                    // after six seconds has an effect.
                    countDownTimerWrapper = new CountDownTimerWrapper(6000, 1000, CallPhoneToTeacherView.this);
                    countDownTimerWrapper.start();
                }
            }
        });
    }

    public void setData() {
        TeacherInfo teacherInfo = UserInfoManager.getInstance().getTeacherInfo();
        // Without teacher info the method returns early, so the view's visibility is not changed.
        if (teacherInfo == null) {
            return;
        }

        if (!StringUtils.isEmpty(teacherInfo.getTeacherName())) {
            tv_name.setText(teacherInfo.getTeacherName());
        }
        // The default picture is set first, so it stays in place while Glide loads and when no
        // avatar is given.
        img_header.setImageResource(R.mipmap.icon_default_header_teacher);
        if (StringUtils.isEmpty(teacherInfo.getTeacherAvatar())) {
            // An empty avatar keeps the default picture and shows the view before returning.
            setVisibility(VISIBLE);
            return;
        }
        if (teacherInfo.getTeacherAvatar().replace("https://android_file/", "").contains("http")) {
            Glide.with(getContext()).load(teacherInfo.getTeacherAvatar())

                    .into(img_header);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(teacherInfo.getTeacherAvatar().replace("https://android_file/", ""));
            // decodeFile returns null when the file cannot be decoded, and then the default
            // picture is decoded from resources instead.
            if (bitmap == null) {
                img_header.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_default_header_teacher));
            } else img_header.setImageBitmap(bitmap);
        }

        setVisibility(VISIBLE);
    }

    public void startHandRecycle() {
        handClickView.startShowTime();
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // Ending the call stops the looping waiting sound before the callback learns of it.
        VoicePlayerUtils.reset();
        if (callPhoneClick != null) callPhoneClick.callPhoneEnd();
    }

    /**
     * Brings back the call button and keeps the hand hint hidden until startHandRecycle runs
     * again; the sound is reset only when a timer existed, which means a call was in progress.
     */
    public void resetView() {
        img_call.setVisibility(VISIBLE);
        img_calling.setVisibility(GONE);
        handClickView.setVisibility(GONE);
        if (countDownTimerWrapper != null) {
            countDownTimerWrapper.cancel();
            countDownTimerWrapper = null;
            VoicePlayerUtils.reset();
        }
        if (null != handClickView)
            handClickView.destroy();
        if (circleWaveView != null) circleWaveView.stopAnim();
    }

    public void destroy() {
        resetView();
        callPhoneClick = null;
    }

    public interface CallPhoneViewCallback {
        void callPhoneEnd();
    }
}
