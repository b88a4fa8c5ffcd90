/*
 * Shows the end-of-lesson screen with the earned shell count and a button. When there is no
 * network, the button opens a dialog to reconnect or leave. With a network it hides the view and
 * then acts on the lesson id: an id of 0 closes the activity, and any other id shows a loading
 * dialog and asks CourseDownloadManager to post the finished lesson with its shell count. initData
 * must run before any click, because onClick reads the stored LessonFinish.
 */
package bell.ai.cloud.english.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.entity.LessonFinish;
import bell.ai.cloud.english.http.task.PostFinishLessonTask;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.listener.NetworkMonitorHelper;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.manager.DialogManager;

/**
 * 上完课
 */
public class CourseEndView extends ConstraintLayout implements View.OnClickListener {

    private ImageView img_btn_bg;
    private TextView tv_shellCount;

    private LessonFinish mLessonFinish;

    public CourseEndView(Context context) {
        this(context, null);
    }

    public CourseEndView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CourseEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        ConstraintLayout container = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_course_end, this, true);
        img_btn_bg = container.findViewById(R.id.view_course_study_img_btn_bg);
        tv_shellCount = container.findViewById(R.id.view_course_study_tv_beikeCount);
        img_btn_bg.setOnClickListener(this);
    }

    public void initData(LessonFinish mLessonFinish) {
        this.mLessonFinish = mLessonFinish;
        // A single-digit count is padded with a zero, so 7 shows as 07 and 12 shows as 12.
        if (mLessonFinish.getShellCount() > 9)
            tv_shellCount.setText("" + mLessonFinish.getShellCount());
        else
            tv_shellCount.setText("0" + mLessonFinish.getShellCount());
    }

    @Override
    public void onClick(View v) {
        if (!NetworkMonitorHelper.getInstance().isNetworkConnected()) {
            // Reconnect checks the network again; if it is back, the click is run again on the
            // same view and the dialog is then dismissed, otherwise the dialog stays open.
            DialogManager.getInstance().showTextDialog(v.getContext(), "网络已断开，退出将无法获得贝壳", "重新连接", "退出课程", view -> {
                if (!DeviceUtil.checkNetwork()) {
                    return;
                }
                onClick(v);
                DialogManager.getInstance().dismissBaseDialog();
            }, view -> {
                // Leaving closes the activity without posting the lesson; the cast requires the
                // view's context to be an Activity.
                DialogManager.getInstance().dismissBaseDialog();
                ((Activity) v.getContext()).finish();
            }, false);
            return;
        }
        setVisibility(GONE);
        // A lesson id of 0 is treated as a courseware preview, so it is only logged and the
        // activity closes without posting.
        if (mLessonFinish.getLessonId() == 0) {
            Logger.d("CourseStudyEndView", "courseware preview!");
            ((Activity) v.getContext()).finish();
        } else {
            // The loading dialog stays up while the finished lesson with its shell count is handed
            // to CourseDownloadManager.
            DialogManager.getInstance().showLoadDialog(v.getContext(), "加载中...");
            CourseDownloadManager.getInstance().postFinishLesson(
                    new PostFinishLessonTask.RequestParams(mLessonFinish.getLessonId(), mLessonFinish.getShellCount())
            );
        }
    }
}
