/*
 * A custom view that renders one lesson tile. It inflates its layout once at construction, then
 * initData fills it from a lesson bean combined with the finish-session response cached by
 * CourseDownloadManager. The lock cover's visibility, set in initData, is the state the click
 * listener later reads, so initData has to run before the tile is clicked. A click on a locked
 * tile, or on one without a zip URL, only shows a toast; otherwise it posts a clickCourseItem
 * command on the default EventBus and asks LivePageUtils to check for updates.
 */
package bell.ai.cloud.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetFinishSessionTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.LivePageUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;

import com.bumptech.glide.Glide;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CourseItemView extends ConstraintLayout {
    public final String TAG = getClass().getSimpleName();

    /**
     * Assigned only by initData with a non-null bean; the click listener reads it.
     */
    private GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean;

    private FrameLayout cover;
    private ImageView image;
    private TextView tv_shell, tv_lockDesc;
    private ImageView shellImg;


    public CourseItemView(Context context) {
        this(context, null);
    }


    public CourseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CourseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaching to this makes the inflated views children of this layout, so the findViewById
        // calls below resolve them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_course_item, this, true);
        cover = (FrameLayout) findViewById(R.id.view_course_item_contentContainer_cover);
        image = (ImageView) findViewById(R.id.view_course_item_contentContainer_img_courseImage);
        tv_shell = (TextView) findViewById(R.id.view_course_item_infoContainer_tv_beike);
        tv_lockDesc = (TextView) findViewById(R.id.view_course_item_infoContainer_tv_lock);
        shellImg = (ImageView) findViewById(R.id.view_course_item_infoContainer_img_beike);

        setOnClickListener(v -> {

            // The cover doubles as the locked flag, so the view's visible state decides whether a
            // click goes through.
            if (cover.getVisibility() == View.VISIBLE) {
                ToastUtil.showToast(MainApplication.getContext(), "课程还未解锁");
                return;
            }
            if (StringUtils.isEmpty(lessonsBean.getZipDownloadUrl())) {
                ToastUtil.showToast(getContext(), "课程内容正在制作中，请耐心等待");
                return;
            }
            EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.clickCourseItem.getValue(), lessonsBean));
            LivePageUtils.getInstance().checkUpdate(getContext(), lessonsBean, true);
        });
    }


    public void initData(GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean) {
        initData(false, lessonsBean);
    }

    public void initData(boolean isHistory, GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean) {
        // A null bean returns early, keeping the previous bean and view state.
        if (lessonsBean == null) {
            Logger.d("CourseItemView", "lessonsBean is null!");
            return;
        }
        this.lessonsBean = lessonsBean;

        // When no response is cached, lock state, shell count and history filtering are all
        // skipped, leaving those views as they were; only the cover image is loaded.
        GetFinishSessionTask.ResponseParams response = CourseDownloadManager.getInstance().getFinishLessonInfoResponse();
        if (response != null) {
            //设置是否解锁
            Map<String, Boolean> unLockLessons = response.getUnlockLessons();
            // Maps are keyed by the lesson id as a string, e.g. 42 becomes "42". The unlock map
            // wins; the finish map is consulted only when the unlock map lacks the id, and if
            // neither has it the cover keeps its current visibility. A true value hides the cover.
            if (unLockLessons != null && unLockLessons.containsKey(lessonsBean.getLessonId() + "")) {
                cover.setVisibility(unLockLessons.get(lessonsBean.getLessonId() + "") ? GONE : VISIBLE);
            } else {
                Map<String, Boolean> likeLessons = response.getFinishLessons();
                if (likeLessons != null && likeLessons.containsKey(lessonsBean.getLessonId() + "")) {
                    cover.setVisibility(likeLessons.get(lessonsBean.getLessonId() + "") ? GONE : VISIBLE);
                }
            }

            //设置贝壳数
            Map<String, Integer> lessonCoins = response.getLessonCoin();
            if (lessonCoins != null && lessonCoins.containsKey(lessonsBean.getLessonId() + "")) {
                // A stored coin count of 5 shows "5"; a missing entry shows "0".
                tv_shell.setText("" + String.valueOf(lessonCoins.get(lessonsBean.getLessonId() + "")));
            } else {
                tv_shell.setText("0");
            }
            //历史列表中只显示已完成的课程
            Map<String, Boolean> likeLessons = response.getFinishLessons();
            // In history mode the tile hides when the id is absent from the finish map; mere
            // presence counts, even with a false value.
            if (isHistory && likeLessons != null && !likeLessons.containsKey(this.lessonsBean.getLessonId() + "")) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }

            //未解锁时显示锁定说明，否则显示贝壳数
            if (cover.getVisibility() == View.VISIBLE) {
                tv_shell.setVisibility(View.GONE);
                shellImg.setVisibility(View.GONE);
                tv_lockDesc.setVisibility(VISIBLE);
            } else {
                tv_shell.setVisibility(View.VISIBLE);
                shellImg.setVisibility(View.VISIBLE);
                tv_lockDesc.setVisibility(GONE);
            }
        }

        // Runs whether or not a response exists; an empty URL leaves the previously loaded image
        // in place.
        if (!StringUtils.isEmpty(lessonsBean.getCoverImage())) {
            Glide.with(getContext()).load(lessonsBean.getCoverImage()).into(image);
        }
    }
}
