/*
 * Animates a simulated camera in three parts: a countdown, a flash with a shutter sound that
 * requests a photo, and the printed photo sliding out and growing into view. startCountDown starts
 * the CountDownTimerView with this view as its callback. When the callback reports true, a flash
 * shows for 600 ms and a take_photo BaseCommand is posted on the default EventBus. startOutPhoto
 * then loads the photo and chains two animations: the photo background slides up, and afterwards
 * the photo container scales in while the cover fades out. destroy detaches the callback, so a
 * countdown that ends later no longer reaches this view.
 */
package bell.ai.cloud.english.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.MainHandler;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.VoicePlayerUtils;
import bell.ai.cloud.english.utils.listener.ResultCallback;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NonConstantResourceId")
public class TakePictureView extends ConstraintLayout implements ResultCallback<Boolean> {

    //拍照背景
    private ImageView img_photo_bg;
    //相机
    private ImageView img_camera;
    //闪光灯
    private ImageView img_light;

    //照片
    private ImageView img_photo;
    /**
     * Holds the photo; its scale-in is the second stage of startOutPhoto.
     */
    private FrameLayout containerPhoto;

    private ConstraintLayout mContainer;
    private CountDownTimerView countDownTimerView;

    /**
     * Fades from fully visible to invisible while the photo container grows.
     */
    private View view_cover;

    public TakePictureView(Context context) {
        this(context, null);
    }

    public TakePictureView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The shorter constructors both end here, so initView runs once on every construction path.
     */
    public TakePictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With attachToRoot true, the layout's views are added to this view and inflate returns
        // this view, so mContainer refers to this view itself.
        mContainer = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_take_picture, this, true);
        img_photo_bg = mContainer.findViewById(R.id.view_take_picture_img_photo_bg);
        img_camera = mContainer.findViewById(R.id.view_take_picture_img_camera);
        img_light = mContainer.findViewById(R.id.view_take_picture_img_light);
        img_photo = mContainer.findViewById(R.id.view_take_picture_img_photo);
        containerPhoto = mContainer.findViewById(R.id.view_take_picture_container_photo);
        view_cover = mContainer.findViewById(R.id.view_take_picture_view_cover);
        countDownTimerView = mContainer.findViewById(R.id.view_take_picture_countDownView);
    }

    public void startCountDown() {
        // The visibility test stops a second call from restarting a countdown that is already
        // showing.
        if (countDownTimerView.getVisibility() == View.GONE) {
            countDownTimerView.setVisibility(View.VISIBLE);
            countDownTimerView.setCallback(this);
            countDownTimerView.start();
        }
    }

    /**
     * 开始取出照片
     */
    public void startOutPhoto(String photoUrl) {
        // If the path is empty or the file can't be decoded, img_photo keeps its previous image,
        // and the sound and animation still run.
        if (!StringUtils.isEmpty(photoUrl)) {
            Bitmap bitmap = BitmapFactory.decodeFile(photoUrl);
            if (bitmap != null) {
                img_photo.setImageBitmap(bitmap);
            }
        }
        VoicePlayerUtils.playSound(MainApplication.getContext(), R.raw.out_photo, false);
        // Moves the photo background up 280 px over 700 ms; fillAfter holds it there until the end
        // listener hides it.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -280);
        translateAnimation.setDuration(700);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding before clearing the animation keeps the background gone instead of
                // letting it snap back into place.
                img_photo_bg.setVisibility(GONE);
                img_photo_bg.clearAnimation();
                photoAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        img_photo_bg.startAnimation(translateAnimation);
    }

    /**
     * Second stage. The container grows from zero to full size around a point 40% across and
     * halfway down itself over 1000 ms. view_cover fades over 1300 ms, so the fade ends 300 ms
     * after the growth.
     */
    private void photoAnim() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(1300);
        alphaAnimation.setFillAfter(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                containerPhoto.setVisibility(VISIBLE);
                // Starting the fade in onAnimationStart makes both effects begin together.
                view_cover.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The final scale is 1, so clearing the animation leaves the container at its
                // normal size with no jump.
                containerPhoto.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        containerPhoto.startAnimation(scaleAnimation);
    }

    @Override
    public void callback(Boolean countDownEnd) {
        // Only true triggers the shot; false does nothing.
        if (countDownEnd) {
            img_light.setVisibility(VISIBLE);
            VoicePlayerUtils.playSound(MainApplication.getContext(), R.raw.take_picture, false);
            // The 600 ms delay lets the flash and shutter sound come before the take_photo request
            // goes out.
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    img_light.setVisibility(GONE);
                    EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.take_photo.getValue()));
                }
            }, 600);
        }
    }

    /**
     * Only detaches the callback; this method doesn't stop the countdown itself.
     */
    public void destroy() {
        if (countDownTimerView != null) {
            countDownTimerView.setCallback(null);
        }

    }
}
