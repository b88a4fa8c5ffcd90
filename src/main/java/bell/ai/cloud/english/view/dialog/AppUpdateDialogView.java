/*
 * Shows an update prompt with a version, a release note, and either confirm/cancel buttons or a
 * download percentage. Each showDialog re-inflates a portrait or landscape layout to match the
 * current configuration and rebinds every view, so the views exist only after the first
 * showDialog. Callers set click handlers with addClickListener and feed download progress through
 * progress. dismiss restores the button row and drops both handlers.
 */
package bell.ai.cloud.english.view.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.http.task.CheckUpdateTask;
import bell.ai.cloud.english.utils.Logger;

import com.lzy.okgo.model.Progress;

/**
 * Describe:软件更新弹窗
 */
public class AppUpdateDialogView extends BaseDialog {

    public final String TAG = getClass().getSimpleName();

    private LinearLayout progressContainer;
    private LinearLayout buttonContainer;
    private TextView tv_version;
    private TextView tv_message;
    private TextView tv_subMessage;
    private TextView tv_progress;
    private Button btn_cancel;
    private Button btn_confirm;

    /**
     * 确认点击事件
     */
    private View.OnClickListener confirmClick;
    /**
     * 取消点击事件
     */
    private View.OnClickListener cancelClick;

    /**
     * Holds either ORIENTATION_PORTRAIT or ORIENTATION_UNDEFINED, as chosen by initOrientation.
     */
    private int mOrientation=-1;
    private View dialogContainer;

    public AppUpdateDialogView(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * 添加点击事件
     *
     * @param confirmClick 确认按钮点击事件
     * @param cancelClick  取消按钮点击事件
     */
    public void addClickListener(View.OnClickListener confirmClick,
                                 View.OnClickListener cancelClick) {
        this.confirmClick = confirmClick;
        this.cancelClick = cancelClick;
    }

    /**
     * Must run before progress or dismiss, because it creates the views they touch. Call
     * addClickListener before each call, since dismiss clears the handlers.
     */
    public void showDialog(CheckUpdateTask.ResponseParams.LatestBean latestData) {
        initOrientation();

        tv_version.setText("v" + latestData.getVersion());
        tv_message.setText(latestData.getReleaseNote());

        // Only upgradeType 1 shows cancel. For any other value the cancel button is hidden, and
        // because of setCancelable(false) the dialog can then be left only through confirm or
        // code.
        if (latestData.getUpgradeType() == 1) {
            tv_subMessage.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.VISIBLE);
        } else {
            tv_subMessage.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.GONE);
        }

        buttonContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.INVISIBLE);

        this.show();
    }

    private void initOrientation(){
        // Landscape, square and undefined configurations all map to ORIENTATION_UNDEFINED here.
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if(getContext().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        initView(orientation);
    }

    private void initView(int orientation) {

        mOrientation=orientation;

        Logger.d(TAG,"initView.");

        // anything other than portrait uses the landscape layout
        if (mOrientation==Configuration.ORIENTATION_UNDEFINED) {
            dialogContainer = LayoutInflater.from(getContext()).inflate(R.layout.dialog_prompt_update_land, null);
        }else{
            dialogContainer = LayoutInflater.from(getContext()).inflate(R.layout.dialog_prompt_update, null);
        }

        progressContainer = dialogContainer.findViewById(R.id.dialog_update_downloadContainer);
        buttonContainer = dialogContainer.findViewById(R.id.dialog_update_btnContainer);
        tv_version = dialogContainer.findViewById(R.id.dialog_update_tv_version);
        tv_message = dialogContainer.findViewById(R.id.dialog_update_tv_content);
        tv_subMessage = dialogContainer.findViewById(R.id.dialog_update_tv_subContent);
        btn_cancel = dialogContainer.findViewById(R.id.dialog_update_btn_cancel);
        btn_confirm = dialogContainer.findViewById(R.id.dialog_update_btn_confirm);
        tv_progress = dialogContainer.findViewById(R.id.dialog_update_downloadContainer_tv_title);

        progressContainer.setVisibility(View.INVISIBLE);
        tv_progress.setText("下载中0%");

        buttonContainer.setVisibility(View.VISIBLE);

        // Confirm does not dismiss: the dialog stays open, and progress can then swap the buttons
        // for the percentage.
        btn_confirm.setOnClickListener(v -> {
            if (confirmClick != null) {
                confirmClick.onClick(v);
            }
        });
        btn_cancel.setOnClickListener(v -> {
            if (cancelClick != null) {
                cancelClick.onClick(v);
            }
            this.dismiss();
        });

        this.setCancelable(false);
        setContentView(dialogContainer);
    }

    public void progress(Progress progress) {

        // The buttons give way to the percentage only on a report whose fraction is exactly 0;
        // other reports just update the text.
        if (progress.fraction == 0) {
            buttonContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
        }

        // The fraction is scaled and truncated, so 0.457 gives (int) 45.7 = 45, and 100% appears
        // only at a fraction of 1.
        String progressTxt = "下载中" + (int) (progress.fraction * 100) + "%";
        tv_progress.setText(progressTxt);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resetting both rows here means the next showDialog starts with buttons. Clearing the
        // handlers keeps old callbacks from ever firing again.
        progressContainer.setVisibility(View.INVISIBLE);
        buttonContainer.setVisibility(View.VISIBLE);

        addClickListener(null,null);
    }


}
