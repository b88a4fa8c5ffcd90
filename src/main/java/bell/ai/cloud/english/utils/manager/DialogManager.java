/*
 * Keeps one app-wide slot for text dialogs and a separate slot for the loading dialog, each
 * holding a BaseDialog built from an inflated layout. Every show method for the text slot (text,
 * prompt, input and permission dialogs) first dismisses whatever that slot holds, so only the
 * latest of them stays tracked. A loading dialog can be open at the same time as a text dialog.
 * Button listeners run the caller's listener first and then, following each method's own dismiss
 * rule, close the slot through dismissBaseDialog, which also clears the reference that isShowing
 * reads. The loading slot is closed by dismissLoadDialog or by the countdown finish callback.
 */
package bell.ai.cloud.english.utils.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.utils.CountDownTimerWrapper;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.listener.NetworkMonitorHelper;
import bell.ai.cloud.english.view.dialog.BaseDialog;

//弹框管理
public class DialogManager implements CountDownTimerWrapper.CountDownTimerCallback {

    /**
     * Returns the single instance, which the holder class creates the first time it is used; JVM
     * class initialization makes that creation happen once.
     */
    public static DialogManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static DialogManager instance = new DialogManager();
    }

    /**
     * Shared slot for whichever text, prompt, input or permission dialog is current; null means
     * none is tracked.
     */
    private BaseDialog mTxtDialog;
    /**
     * Separate slot for the loading dialog, so showing a prompt does not close a running loader,
     * and the reverse.
     */
    private BaseDialog mLoadDialog;

    @Override
    public void onTick(long tickTime) {

    }

    @Override
    public void onFinish() {
        // When a countdown that reports to this callback ends, only the loading dialog is closed;
        // the text slot is left as it is.
        dismissLoadDialog();
    }

    // 关闭当前弹框
    public void dismissBaseDialog() {
        // Nulling the field after dismiss is what makes isShowing report false and lets the next
        // show call start clean; with nothing tracked this does nothing.
        if (mTxtDialog != null) {
            mTxtDialog.dismiss();
            mTxtDialog = null;
        }
    }

    public boolean isShowing() {
        // Follows the field, not the window: true from a show call until dismissBaseDialog runs.
        return mTxtDialog != null;
    }

    public void showTextDialog(Context context, String message) {
        // The overloads fill in defaults down the chain: no listeners, the layout's button texts,
        // no close button and auto-dismiss on.
        showTextDialog(context, message, null, null);
    }

    public void showTextDialog(Context context, String message, final View.OnClickListener yes, final View.OnClickListener cancel) {
        showTextDialog(context, message, null, null, yes, cancel);
    }

    public void showTextDialog(Context context, String message, String btnYesMsg, String btnNoMsg, final View.OnClickListener yes, final View.OnClickListener cancel) {
        showTextDialog(context, false, message, btnYesMsg, btnNoMsg, yes, cancel, true);
    }

    public void showTextDialog(Context context, String message, String btnYesMsg, String btnNoMsg, final View.OnClickListener yes, final View.OnClickListener cancel, boolean autoDismiss) {
        showTextDialog(context, false, message, btnYesMsg, btnNoMsg, yes, cancel, autoDismiss);
    }

    /***
     * @param showCloseButton 是否显示关闭按钮
     * */
    public void showTextDialog(Context context, boolean showCloseButton, String message, String btnYesMsg, String btnNoMsg, final View.OnClickListener yes,
                               final View.OnClickListener cancel, final boolean autoDismiss) {
        // A null context, or a message that StringUtils.isEmpty rejects, makes the call do nothing
        // and leaves any current dialog open.
        if (context == null || StringUtils.isEmpty(message)) {
            return;
        }
        // The previous dialog is closed before the field is replaced, so it does not stay on
        // screen with no reference left to dismiss it.
        dismissBaseDialog();
        Logger.d("App", "show.");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt, null);
        mTxtDialog = new BaseDialog(context);
        // Not cancelable, so the back key does not close it; only the buttons or the close area
        // do.
        mTxtDialog.setCancelable(false);
        mTxtDialog.setContentView(view);

        if (!StringUtils.isEmpty(message)) {
            TextView textView = (TextView) view.findViewById(R.id.dialog_prompt_tv_message);
            textView.setText(message);
        }

        FrameLayout closeLayout = null;
        final Button btn_cancel = (Button) view.findViewById(R.id.dialog_prompt_btn_cancel);
        final Button btn_yes = (Button) view.findViewById(R.id.dialog_prompt_btn_yes);
        // The close area dismisses without calling the cancel listener, so callers get no callback
        // on that path.
        if (showCloseButton) {
            closeLayout = view.findViewById(R.id.dialog_prompt_closeLayout);
            closeLayout.setVisibility(View.VISIBLE);
            closeLayout.setOnClickListener((clickView) -> {
                dismissBaseDialog();
            });
        }

        // An empty button text keeps whatever the layout defines.
        if (!StringUtils.isEmpty(btnNoMsg)) {
            btn_cancel.setText(btnNoMsg);

        }
        if (!StringUtils.isEmpty(btnYesMsg)) {
            btn_yes.setText(btnYesMsg);
        }
        btn_yes.setOnClickListener((clickView) -> {
            // Confirming also notifies NetworkMonitorHelper only when the message is exactly the
            // fixed mobile-data download prompt; any other wording, even a slightly changed one,
            // skips this step.
            if (!StringUtils.isEmpty(message) && message.equals("当前正在使用移动数据流量，是否继续下载？")) {
                NetworkMonitorHelper.getInstance().setShowDialogStatus();
            }
            // The dialog is captured before the listener runs because the listener may open
            // another text dialog, which replaces mTxtDialog. The identity check below then skips
            // auto-dismiss so the new dialog stays. For example, if yes opens a follow-up prompt,
            // current no longer equals mTxtDialog and the prompt remains visible.
            BaseDialog current = mTxtDialog;
            if (null != yes) {
                yes.onClick(clickView);
            }
            if (autoDismiss && current == mTxtDialog) {
                dismissBaseDialog();
            }
        });
        btn_cancel.setOnClickListener((clickView) -> {
            if (null != cancel) {
                cancel.onClick(clickView);
            }
            if (autoDismiss) {
                dismissBaseDialog();
            }
        });
        mTxtDialog.show();
    }

    /***
     * @description 显示含有一个按钮可以自动关闭的弹框
     * */
    public void showPromptDialog(Context context, String message) {
        // Defaults: the layout's button text, no listener, auto-hide on.
        showPromptDialog(context, message, null);
    }

    public void showPromptDialog(Context context, String message, final String btnMsg) {
        showPromptDialog(context, message, btnMsg, null);
    }

    public void showPromptDialog(Context context, String message, final String btnMsg, final View.OnClickListener prompt) {
        showPromptDialog(context, message, btnMsg, prompt, true);
    }

    /**
     * Unlike showTextDialog, an empty message is allowed and leaves the layout's own text. The
     * single button closes the dialog after its listener unless isAutoHidden is false; in that
     * case the caller must call dismissBaseDialog.
     */
    public void showPromptDialog(Context context, String message, final String btnMsg, final View.OnClickListener prompt, boolean isAutoHidden) {
        if (context == null) {
            Logger.d("Dialog", "context error.");
            return;
        }
        dismissBaseDialog();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt_single_button, null);
        mTxtDialog = new BaseDialog(context);
        mTxtDialog.setCancelable(false);
        mTxtDialog.setContentView(view);

        TextView textView = (TextView) view.findViewById(R.id.dialog_prompt_tv_message);
        final Button btn_yes = (Button) view.findViewById(R.id.dialog_prompt_btn_yes);

        if (!StringUtils.isEmpty(message)) {
            textView.setText(message);
        }
        if (!StringUtils.isEmpty(btnMsg)) {
            btn_yes.setText(btnMsg);
        }

        btn_yes.setOnClickListener((clickView) -> {
            if (null != prompt) {
                prompt.onClick(clickView);
            }
            if (isAutoHidden) {
                dismissBaseDialog();
            }
        });
        mTxtDialog.show();
    }

    /***
     * @description 显示加载中的弹框
     */
    public void showLoadDialog(Context context) {
        showLoadDialog(context, null, false);
    }

    public void showLoadDialog(Context context, String message) {
        showLoadDialog(context, message, false);
    }

    public void showLoadDialog(Context context, String message, boolean autoHidden) {
        if (context == null) {
            return;
        }
        // Dismissing first keeps repeated calls from stacking loaders, so each call leaves exactly
        // one tracked loader.
        dismissLoadDialog();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);

        mLoadDialog = new BaseDialog(context);
        mLoadDialog.setCancelable(false);
        mLoadDialog.setContentView(view);
        // Without a message, the layout's default loading text stays.
        if (!StringUtils.isEmpty(message)) {
            TextView textView = (TextView) view.findViewById(R.id.tv_loading_dialog_msg);
            textView.setText(message);
        }
        mLoadDialog.show();
    }

    /**
     * With no loader tracked this does nothing, so it can be called from several completion paths
     * and from the countdown finish.
     */
    public void dismissLoadDialog() {
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    /**
     * The confirm button runs confirmClick only when the typed text equals a fixed code. A
     * mismatch or empty input shows a toast and keeps the dialog open.
     */
    public void showInputDialog(Context context, final View.OnClickListener confirmClick) {
        if (context == null) {
            Logger.d("Dialog", "context error.");
            return;
        }
        dismissBaseDialog();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        mTxtDialog = new BaseDialog(context);
        mTxtDialog.setCancelable(false);
        mTxtDialog.setContentView(view);

        final EditText editText = (EditText) view.findViewById(R.id.dialog_input_edt);
        final Button btn_cancel = (Button) view.findViewById(R.id.dialog_input_btn_cancel);
        final Button btn_confirm = (Button) view.findViewById(R.id.dialog_input_btn_yes);

        btn_confirm.setOnClickListener((clickView) -> {
            String pwd = editText.getText().toString();
            if (!StringUtils.isEmpty(pwd) && pwd.equals("LNYY.888")) {
                if (pwd.equals("LNYY.888")) {
                    // The dialog is closed after the listener, and only when a listener was given.
                    if (null != confirmClick) {
                        confirmClick.onClick(clickView);
                        dismissBaseDialog();
                    }
                }
            } else {
                ToastUtil.showToast(context, "授权码不正确");
            }
        });
        // Cancel closes the dialog without any callback.
        btn_cancel.setOnClickListener((clickView) -> {
            dismissBaseDialog();
        });
        mTxtDialog.show();
    }

    /***
     * @description 权限设置提醒弹框
     * */
    public void showPermissionSettingDialog(Context context, String message,
                                            final View.OnClickListener yes, final View.OnClickListener cancel) {
        // Defaults to the layout's button texts.
        showPermissionSettingDialog(context, message, null, null, yes, cancel);
    }

    public void showPermissionSettingDialog(Context context, String message,
                                            String btnYesMsg, String btnNoMsg,
                                            final View.OnClickListener yes, final View.OnClickListener cancel) {
        // Same guard as showTextDialog: nothing is shown for a null context or an empty message.
        if (context == null || StringUtils.isEmpty(message)) {
            return;
        }
        dismissBaseDialog();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_permisson_setting, null);
        mTxtDialog = new BaseDialog(context);
        mTxtDialog.setCancelable(false);
        mTxtDialog.setContentView(view);

        if (!StringUtils.isEmpty(message)) {
            TextView textView = (TextView) view.findViewById(R.id.dialog_permission_setting_tv_message);
            textView.setText(message);
        }

        final Button btn_cancel = (Button) view.findViewById(R.id.dialog_permission_setting_btn_cancel);
        final Button btn_yes = (Button) view.findViewById(R.id.dialog_permission_setting_btn_yes);

        if (!StringUtils.isEmpty(btnNoMsg)) {
            btn_cancel.setText(btnNoMsg);

        }
        if (!StringUtils.isEmpty(btnYesMsg)) {
            btn_yes.setText(btnYesMsg);
        }
        // Both buttons always close the dialog after their listener; this method has no
        // auto-dismiss option.
        btn_yes.setOnClickListener((clickView) -> {
            if (null != yes) {
                yes.onClick(clickView);
            }
            dismissBaseDialog();
        });
        btn_cancel.setOnClickListener((clickView) -> {
            if (null != cancel) {
                cancel.onClick(clickView);
            }
            dismissBaseDialog();
        });
        mTxtDialog.show();
    }
}
