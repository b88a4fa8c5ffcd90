/*
 * Debug screen that shows the loaded course ID and app version, lets the user force a different
 * course ID, and switches the HTTP base URL between a test server and a production server. A
 * course change stores the ID through UserInfoManager, shows a loading dialog and starts
 * CourseDownloadManager's resource setup. The result arrives later as an
 * updateCourseInfoByCourseID command, which onChildMessageEvent handles by closing the dialog and
 * reporting success or failure. A server switch sends the user to the login page.
 */
package bell.ai.cloud.english.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.base.http.OKGoManager;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import me.jessyan.autosize.internal.CustomAdapt;

public class DebugActivity extends MainBaseActivity implements CustomAdapt {
    private ImageView img_back;
    private EditText edt_changeCourseID;
    private Button btn_changeCourseID;
    private RadioGroup radioGroup;
    private TextView tv_currentCourseID, tv_version;
    public final String TAG = this.getClass().getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debug;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        img_back = (ImageView) findViewById(R.id.activity_debug_img_back);
        btn_changeCourseID = (Button) findViewById(R.id.activity_debug_btn_changeCourseID);
        edt_changeCourseID = (EditText) findViewById(R.id.activity_debug_edt_changeCourseID);
        tv_currentCourseID = (TextView) findViewById(R.id.activity_debug_tv_currentCourseID);
        tv_version = (TextView) findViewById(R.id.activity_debug_tv_version);
        radioGroup = (RadioGroup) findViewById(R.id.activity_debug_rg);

        img_back.setOnClickListener(view -> finish());
        // Integer.parseInt throws NumberFormatException for text such as "12a" or for a value
        // above Integer.MAX_VALUE. The catch then shows the input-error toast, and nothing is
        // stored or loaded. An empty field is rejected before parsing.
        btn_changeCourseID.setOnClickListener(view -> {
            try {
                String courseID = edt_changeCourseID.getText().toString();
                if (StringUtils.isEmpty(courseID)) {
                    ToastUtil.showToast(MainApplication.getContext(), "课程ID不能为空");
                    return;
                }
                UserInfoManager.getInstance().setDebugCourseId(Integer.parseInt(courseID));
                // The dialog is dismissed only in onChildMessageEvent, so it stays up until the
                // update command arrives.
                showLoadingDialog();
                CourseDownloadManager.getInstance().initDownloadResource();
            } catch (Exception e) {
                ToastUtil.showToast(MainApplication.getContext(), "课程ID输入错误");
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onChildMessageEvent(BaseCommand command) {
        if (command.getType().equals(BaseCommand.CommandType.updateCourseInfoByCourseID.getValue())) {
            dismissLoadingDialog();
            // A null course-info response after the update counts as a failed switch. On success
            // the label reads the course ID back from the user info rather than from the typed
            // text.
            if (CourseDownloadManager.getInstance().getAllCourseInfoResponse() != null) {
                ToastUtil.showToast(MainApplication.getContext(), "课程ID切换成功");
                tv_currentCourseID.setText("当前加载的课程ID: " + UserInfoManager.getInstance().getUserInfo().getCourseId());
            } else {
                ToastUtil.showToast(MainApplication.getContext(), "课程ID切换失败，请重试");
            }
        }
    }

    @Override
    protected void initData() {
        tv_currentCourseID.setText("当前加载的课程ID: " + UserInfoManager.getInstance().getUserInfo().getCourseId());
        tv_version.setText("当前APP安装包版本为：v" + DeviceUtil.getVersionName(MainApplication.getContext())
                + " build:" + DeviceUtil.getVersionCode(MainApplication.getContext()));

        // The starting radio selection depends on whether the current base URL contains the test
        // host marker; any other URL counts as production.
        if (OKGoManager.getInstance().getBaseUrl().contains("t400apitest")) {
            radioGroup.check(R.id.activity_debug_rb_test);
        } else {
            radioGroup.check(R.id.activity_debug_rb_pro);
        }

        // The listener is attached only after the initial check call, so setting the starting
        // selection neither changes the URL nor opens the login page.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.activity_debug_rb_test) {
                    OKGoManager.getInstance().setBaseUrl("https://t400apitest.school.example/api/");
                    ToastUtil.showToast(DebugActivity.this, "切换至测试服");
                } else if (checkedId == R.id.activity_debug_rb_pro) {
                    OKGoManager.getInstance().setBaseUrl("https://www.school.example/api/");
                    ToastUtil.showToast(DebugActivity.this, "切换至正式服");
                }
                // This runs after both branches, so every server switch ends on the login page.
                LoginActivity.gotoPage(DebugActivity.this);
            }
        });
    }

    /**
     * With AndroidAutoSize, false makes this screen scale on height, using the 360 dp from
     * getSizeInDp as the design size.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 360;
    }
}
