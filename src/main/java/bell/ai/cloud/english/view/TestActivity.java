/*
 * Opens a full-screen activity that inflates activity_test and looks up a CourseLoadView, with no
 * data setup. Through AutoSize's CustomAdapt, it scales its layout against the screen height and
 * treats that height as 360 dp.
 */
package bell.ai.cloud.english.view;

import android.os.Bundle;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;

import me.jessyan.autosize.internal.CustomAdapt;

public class TestActivity extends MainBaseActivity implements CustomAdapt {

    public final String TAG = getClass().getSimpleName();

    private CourseLoadView courseLoadView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        courseLoadView = findViewById(R.id.courseLoadView);
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 360;
    }


}
