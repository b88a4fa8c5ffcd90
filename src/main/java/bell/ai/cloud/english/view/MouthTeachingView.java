package bell.ai.cloud.english.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.js.entity.MouthTeaching;
import bell.ai.cloud.english.utils.CommandSendUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;

/**
 * 口型教学视图
 */
public class MouthTeachingView extends FrameLayout implements TexturePlayerView.TexturePlayerViewListener {
    private FrameLayout mContainer;
    private TexturePlayerView texturePlayerView;
    private ImageView img_background;

    public MouthTeachingView(Context context) {
        this(context, null);
    }

    public MouthTeachingView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MouthTeachingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mContainer = (FrameLayout) inflater.inflate(R.layout.view_mouth_teaching, this, true);
        texturePlayerView = mContainer.findViewById(R.id.view_mouth_teaching_textureView);
        img_background = mContainer.findViewById(R.id.view_mouth_teaching_img_background);
    }

    /**
     * The listener is registered before playback, so completion reaches onPlayCompletion;
     * setLocalUrl(true) marks the path as a local file, and setData passes timer as false.
     */
    private void startPlay(String url, boolean timer) {
        texturePlayerView.setTexturePlayerViewListener(this);
        texturePlayerView.setLocalUrl(true);
        texturePlayerView.startPlay(url, timer);
    }

    /**
     * Null data does nothing; the video and the background are handled separately, and an empty
     * URL skips only its own part.
     */
    public void setData(MouthTeaching data) {
        if (data != null) {
            // 视频播放路径
            if (!StringUtils.isEmpty(data.getVideoURL())) {
                String videoUrl = data.getVideoURL().replace("https://android_file/", "");
                startPlay(videoUrl, false);
            }
            // 背景图
            if (!StringUtils.isEmpty(data.getBgURL())) {
                String bgUrl = data.getBgURL().replace("https://android_file/", "");
                // decodeFile returns null when the file is missing or cannot be decoded, which
                // leaves the ImageView empty.
                Bitmap bitmap = BitmapFactory.decodeFile(bgUrl);
                img_background.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Position updates from the player are ignored.
     */
    @Override
    public void setCurrentPosition(int currentPosition) {

    }

    @Override
    public void onPlayCompletion() {
        Logger.d("MouthTeachingView", "MouthTeaching play finish.");
        // 口型播放结束
        CommandSendUtils.sendVideoFinish();
    }

    /**
     * Pauses only while the player reports it is playing; start below resumes only when it is not,
     * so repeated calls are no-ops.
     */
    public void pause() {
        if (texturePlayerView != null && texturePlayerView.isPlayer()) {
            texturePlayerView.pause();
        }
    }

    public void start() {
        if (texturePlayerView != null && !texturePlayerView.isPlayer()) {
            texturePlayerView.start();
        }
    }

    /**
     * The listener is cleared first, so later completion callbacks no longer send the video-finish
     * command.
     */
    public void reset() {
        texturePlayerView.setTexturePlayerViewListener(null);
        texturePlayerView.reset();
    }
}
