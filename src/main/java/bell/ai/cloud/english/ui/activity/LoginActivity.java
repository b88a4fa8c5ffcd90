/*
 * Runs the phone-number login screen, with a verification-code layout and a one-click layout that
 * `loginType` switches between. `initData` resets app state, shows the code layout, pre-fills any
 * phone number passed in, and asks `LoginPresenter` for the agreement documents. Clicks check the
 * phone number and network, then ask the presenter for a captcha or a login. The presenter's
 * callbacks drive what follows: a sent captcha starts a 60-second countdown on the "get code"
 * label, and a login either opens the profile editor for new users or fetches user info through
 * `UserInfoPresenter` before opening `HomeActivity`. `changeDocument` rebuilds the agreement text
 * rows from the shared `documentResponse` and `loginType` whenever either one changes.
 */
package bell.ai.cloud.english.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import bell.ai.cloud.english.HomeActivity;
import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.http.contract.LoginContract;
import bell.ai.cloud.english.http.contract.UserInfoContract;
import bell.ai.cloud.english.http.presenter.LoginPresenter;
import bell.ai.cloud.english.http.presenter.UserInfoPresenter;
import bell.ai.cloud.english.http.task.GetCaptchaTask;
import bell.ai.cloud.english.http.task.GetDocumentTask;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.http.task.LoginTask;
import bell.ai.cloud.english.http.task.OSSUploadTask;
import bell.ai.cloud.english.utils.CountDownTimerWrapper;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.DocumentProtocolUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.OkDownloadUtils;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.UserConfigInfoUtils;
import bell.ai.cloud.english.utils.ViewVerifyUtils;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

/**
 * 登录界面
 */
public class LoginActivity extends MainBaseActivity implements View.OnClickListener, CountDownTimerWrapper.CountDownTimerCallback
        , LoginContract.View, UserInfoContract.View {
    /**
     * Tag for the `Logger` calls, for example the "no document" message in `changeDocument`.
     */
    public final String TAG = getClass().getSimpleName();
    private ConstraintLayout oneClickLoginLayout, verifyCodeLoginLayout;
    private Button btn_oneClickLogin, bnt_login;
    private TextView tv_otherLogin;
    private TextView tv_phoneNumber;
    private TextView tv_getVerifyCode;
    private LoginPresenter loginPresenter;
    private UserInfoPresenter userInfoPresenter;
    private EditText edt_phoneNumber, edt_verifyCode;
    private ViewVerifyUtils viewVerifyUtils;
    /**
     * Created fresh after each successful captcha request, destroyed before it is replaced, and
     * destroyed again in `onDestroy`.
     */
    private CountDownTimerWrapper verifyCodeCountDownTimer;
    //验证码获取倒计时数值
    private int countDownNumber = 60;
    //登录类型  0：一键登录  1：普通登录
    private int loginType = -1;
    /**
     * Two rows of agreement text; `changeDocument` empties and refills both.
     */
    private LinearLayout documentContainerUp, documentContainerDown;
    /**
     * Stays null until the `getDocument` callback arrives; until then `changeDocument` only logs
     * and returns.
     */
    private GetDocumentTask.ResponseParams documentResponse;
    //ISP类型 0:中国移动    1:中国联通    2:中国电信
    private int ISPType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Passes a null number, so no "phoneNumber" extra is added and the phone field starts empty.
     */
    public static void gotoPage(Context context) {
        gotoPage(context, null);
    }

    /**
     * Sets `FLAG_ACTIVITY_NEW_TASK` because the caller may pass a non-Activity context. The phone
     * number goes in as the "phoneNumber" extra only when it is non-empty, and `initData` reads
     * that same key.
     */
    public static void gotoPage(Context context, String phoneNumber) {
        MainApplication.setNormalStartUp(true);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!StringUtils.isEmpty(phoneNumber))
            intent.putExtra("phoneNumber", phoneNumber);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        oneClickLoginLayout = findViewById(R.id.activity_login_oneClickContainer);
        verifyCodeLoginLayout = findViewById(R.id.activity_login_verificationCodeLayout);
        btn_oneClickLogin = findViewById(R.id.activity_login_btn_oneClickLogin);
        bnt_login = findViewById(R.id.activity_login_btn_login);
        tv_otherLogin = findViewById(R.id.activity_login_tv_otherLogin);
        tv_phoneNumber = findViewById(R.id.activity_login_tv_phoneNumber);
        tv_getVerifyCode = findViewById(R.id.activity_login_tv_getVerifyCode);
        documentContainerUp = findViewById(R.id.activity_login_documentContainerUp);
        documentContainerDown = findViewById(R.id.activity_login_documentContainerDown);
        edt_phoneNumber = findViewById(R.id.activity_login_edt_phoneNumber);
        edt_verifyCode = findViewById(R.id.activity_login_edt_verifyCode);


        // All four clickable views share `onClick`, which branches on the view id.
        btn_oneClickLogin.setOnClickListener(this);
        bnt_login.setOnClickListener(this);
        tv_otherLogin.setOnClickListener(this);
        tv_getVerifyCode.setOnClickListener(this);

        // Both presenters report back to this activity through the contract callbacks below;
        // `onDestroy` destroys them and nulls the fields.
        loginPresenter = new LoginPresenter();
        loginPresenter.setView(this);
        userInfoPresenter = new UserInfoPresenter();
        userInfoPresenter.setView(this);

        // Holds the login button and receives the current text of both input fields through the
        // watchers below.
        viewVerifyUtils = new ViewVerifyUtils(bnt_login);
        edt_phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the programmatic `setText` in `initData`, so
                // the helper always has the field's final text.
                viewVerifyUtils.setPhoneNumber(s.toString());
            }
        });
        edt_verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same as the phone watcher, but for the verification code.
                viewVerifyUtils.setVerifyCode(s.toString());
            }
        });
    }

    @Override
    protected void initData() {
        // Passes this class's name and `HomeActivity`'s name to `DeviceUtil.removeAllActivity`,
        // then resets the download helper and clears temporary user data before the screen fills
        // in.
        DeviceUtil.removeAllActivity(LoginActivity.class.getSimpleName(), HomeActivity.class.getSimpleName());
        OkDownloadUtils.getInstance().reset();
        //清除用户临时信息
        UserConfigInfoUtils.getInstance().logout();
        // `documentResponse` is still null here, so the `changeDocument` call inside only logs;
        // the rows are filled later, when `getDocument` arrives.
        changeLoginType(1);
        String lastPhoneNumber = getIntent().getStringExtra("phoneNumber");
        if (!StringUtils.isEmpty(lastPhoneNumber)) {
            edt_phoneNumber.setText(lastPhoneNumber);
            viewVerifyUtils.setPhoneNumber(lastPhoneNumber);
        }
        // When offline, no document request is made, so both agreement rows stay empty for this
        // screen.
        if (!DeviceUtil.checkNetwork()) {
            return;
        }
        if (loginPresenter != null)
            loginPresenter.getDocument();
    }

    /**
     * 0 shows the one-click layout and 1 shows the code layout. Any other value is still stored
     * and the document rows are rebuilt, but visibility is left unchanged.
     */
    private void changeLoginType(int loginType) {
        this.loginType = loginType;
        if (loginType == 0) {
            oneClickLoginLayout.setVisibility(View.VISIBLE);
            verifyCodeLoginLayout.setVisibility(View.GONE);
        } else if (loginType == 1) {
            oneClickLoginLayout.setVisibility(View.GONE);
            verifyCodeLoginLayout.setVisibility(View.VISIBLE);
        }
        changeDocument();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed and turned into `removeAllActivity("")`; returning
        // true keeps it from reaching the default handling. Other keys and key-up events go to the
        // superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            DeviceUtil.removeAllActivity("");
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Rebuilds the agreement rows from scratch. On the early return, whatever views the containers
     * already hold stay in place.
     */
    private void changeDocument() {
        if (documentResponse == null || documentResponse.getAgreements() == null || documentResponse.getAgreements().isEmpty()) {
            Logger.e(TAG, "changeDocument##no document.");
            return;
        }
        documentContainerUp.removeAllViews();
        documentContainerDown.removeAllViews();

        // Each lookup uses a fixed key and may return null. A null entry's link text and its
        // trailing separator are both skipped.
        GetDocumentTask.ResponseParams.AgreementsBean userServerProtocolBean = DocumentProtocolUtils.getAgreementsBean(documentResponse,
                "user_agreement");
        GetDocumentTask.ResponseParams.AgreementsBean user_private = DocumentProtocolUtils.getAgreementsBean(documentResponse,
                "private");
        GetDocumentTask.ResponseParams.AgreementsBean user_children = DocumentProtocolUtils.getAgreementsBean(documentResponse,
                "children");
        //把前面的“登录即同意”文本给添加上
        TextView agreeTV = new TextView(this);
        agreeTV.setText("登录即同意");
        agreeTV.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_color));
        agreeTV.setTextSize(11);
        agreeTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        documentContainerUp.addView(agreeTV, 0);
        // In mode 0 the upper row reads prefix, ISP entry, "、", user agreement, "、", and the lower
        // row reads privacy entry, "和", children entry. In the else branch the upper row reads
        // prefix, user agreement, "、", privacy entry, "和", and the lower row holds only the
        // children entry.
        if (loginType == 0) {
            // Maps `ISPType` 0/1/2 to a document key; any other value leaves `type` null for the
            // lookup.
            String type = null;
            switch (ISPType) {
                case 0:
                    type = "china_mobile";
                    break;
                case 1:
                    type = "china_unicom";
                    break;
                case 2:
                    type = "china_telecom";
                    break;
            }
            // The ISP text and its "、" separator are added unconditionally, unlike the three
            // entries below.
            GetDocumentTask.ResponseParams.AgreementsBean isp = DocumentProtocolUtils.getAgreementsBean(this.documentResponse, type);
            //ISP文本
            TextView ispTV = DocumentProtocolUtils.getTextView(this, isp);
            documentContainerUp.addView(ispTV);

            TextView withTV2 = new TextView(this);
            withTV2.setText("、");
            withTV2.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_color));
            withTV2.setTextSize(11);
            withTV2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            documentContainerUp.addView(withTV2);

            if (userServerProtocolBean != null) {
                TextView tv = DocumentProtocolUtils.getTextView(this, userServerProtocolBean);
                documentContainerUp.addView(tv);
                TextView withTV = new TextView(this);
                withTV.setText("、");
                withTV.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_color));
                withTV.setTextSize(11);
                withTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                documentContainerUp.addView(withTV);
            }

            if (user_private != null) {
                TextView tv = DocumentProtocolUtils.getTextView(this, user_private);
                documentContainerDown.addView(tv);
                TextView withTV = new TextView(this);
                withTV.setText("和");
                withTV.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_color));
                withTV.setTextSize(11);
                withTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                documentContainerDown.addView(withTV);
            }
            if (user_children != null) {
                TextView tv = DocumentProtocolUtils.getTextView(this, user_children);
                documentContainerDown.addView(tv);
            }
        } else {

            if (userServerProtocolBean != null) {
                TextView tv = DocumentProtocolUtils.getTextView(this, userServerProtocolBean);
                documentContainerUp.addView(tv);
                TextView withTV2 = new TextView(this);
                withTV2.setText("、");
                withTV2.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_color));
                withTV2.setTextSize(11);
                withTV2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                documentContainerUp.addView(withTV2);
            }
            if (user_private != null) {
                TextView tv = DocumentProtocolUtils.getTextView(this, user_private);
                documentContainerUp.addView(tv);

                TextView withTV = new TextView(this);
                withTV.setText("和");
                withTV.setTextColor(ContextCompat.getColor(MainApplication.getContext(), R.color.text_color));
                withTV.setTextSize(11);
                withTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                documentContainerUp.addView(withTV);
            }
            if (user_children != null) {
                TextView tv = DocumentProtocolUtils.getTextView(this, user_children);
                documentContainerDown.addView(tv);

            }
        }

    }

    @Override
    public void onClick(View v) {
        // Checks run in order: phone number first, then a non-empty code, then the network. Only
        // when all pass is the login sent, with platform "android".
        if (v.getId() == R.id.activity_login_btn_login) {
            String phoneNumber = edt_phoneNumber.getText().toString();
            String verifyCode = edt_verifyCode.getText().toString();
            if (StringUtils.isEmpty(phoneNumber) || !DeviceUtil.verifyPhoneNumber(phoneNumber)) {
                ToastUtil.showToast(MainApplication.getContext(), "请输入正确的手机号码");
                return;
            } else if (StringUtils.isEmpty(verifyCode)) {
                ToastUtil.showToast(MainApplication.getContext(), "验证码输入错误，请重新输入");
                return;
            }

            //当前网络异常 终止执行
            if (!DeviceUtil.checkNetwork())
                return;

            loginPresenter.login(new LoginTask.RequestParams(phoneNumber, verifyCode, "android"));
        } else if (v.getId() == R.id.activity_login_btn_oneClickLogin) {

        } else if (v.getId() == R.id.activity_login_tv_otherLogin) {
            // Switches to the code layout, which also re-runs `changeDocument` for that layout.
            changeLoginType(1);
        } else if (v.getId() == R.id.activity_login_tv_getVerifyCode) {
            // Uses the same phone check as login. The countdown does not start here; it starts in
            // `getCaptchaCallback` once the presenter reports success.
            String phoneNumber = edt_phoneNumber.getText().toString();
            if (StringUtils.isEmpty(phoneNumber) || !DeviceUtil.verifyPhoneNumber(phoneNumber)) {
                ToastUtil.showToast(MainApplication.getContext(), "请输入正确的手机号码");
                return;
            }
            //当前网络异常 终止执行
            if (!DeviceUtil.checkNetwork())
                return;

            if (loginPresenter != null) {
                loginPresenter.getCaptcha(new GetCaptchaTask.RequestParams(phoneNumber));
            }

        }
    }

    @Override
    public void onTick(final long millisUntilFinished) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countDownNumber--;
                if (countDownNumber > 0)
                    tv_getVerifyCode.setText(countDownNumber + "s");
            }
        });

    }

    @Override
    public void onFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_getVerifyCode.setText(getString(R.string.getVerifyCode));
                countDownNumber = 60;
                tv_getVerifyCode.setClickable(true);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the timer and both presenters and nulls the fields, so the null checks
        // elsewhere skip presenter calls made after destruction.
        super.onDestroy();
        if (verifyCodeCountDownTimer != null) {
            verifyCodeCountDownTimer.destroy();
            verifyCodeCountDownTimer = null;
        }
        if (userInfoPresenter != null) {
            userInfoPresenter.destroy();
            userInfoPresenter = null;
        }
        if (loginPresenter != null) {
            loginPresenter.destroy();
            loginPresenter = null;
        }
    }

    @Override
    public void loginSuccess(LoginTask.ResponseParams responseParams) {
        if (responseParams != null) {
            responseParams.setPhoneNumber(edt_phoneNumber.getText().toString());
            UserInfoManager.getInstance().setLoginInfo(responseParams);
            if (responseParams.getIsNew() == 1) {//是新用户
                EditInfoActivity.goPage(this, false);
                finish();
            } else {//不是新用户
                if (userInfoPresenter != null)
                    userInfoPresenter.getUserInfo();
            }

        } else {
            ToastUtil.showToast(MainApplication.getContext(), "登录失败");
        }
    }

    @Override
    public void getCaptchaCallback(boolean isSuccess) {
        if (isSuccess) {
            edt_verifyCode.setText("");
            ToastUtil.showToast(MainApplication.getContext(), "验证码发送成功");
            tv_getVerifyCode.setText(countDownNumber + "s");
            if (verifyCodeCountDownTimer != null) {
                verifyCodeCountDownTimer.destroy();
                verifyCodeCountDownTimer = null;
            }
            // One tick per second over 60 seconds, matching the 60 in `countDownNumber`, so the
            // label counts down to the reset in `onFinish`.
            verifyCodeCountDownTimer = new CountDownTimerWrapper(60 * 1000, 1000, this);
            verifyCodeCountDownTimer.start();
            tv_getVerifyCode.setClickable(false);
        } else {
            ToastUtil.showToast(MainApplication.getContext(), "验证码发送失败");
        }
    }

    @Override
    public void logoutCallback(boolean isSuccess) {

    }

    @Override
    public void getDocument(GetDocumentTask.ResponseParams response) {
        documentResponse = response;
        changeDocument();
    }

    @Override
    public void showDialog(String msg) {
        showLoadingDialog(msg);
    }

    @Override
    public void hideDialog() {
        dismissLoadingDialog();
    }

    @Override
    public void updateUserInfoCallback(boolean isSuccess) {

    }

    @Override
    public void getUserInfoCallback(GetUserInfoTask.ResponseParams responseParams) {
        if (responseParams != null) {
            UserInfoManager.getInstance().setUserInfo(responseParams);
            HomeActivity.gotoPage(this);
            ToastUtil.showToast(MainApplication.getContext(), "登录成功");
            finish();
        } else {
            ToastUtil.showToast(MainApplication.getContext(), "登录失败");
        }
    }

    @Override
    public void createUserInfoCallback(boolean isSuccess) {

    }

    @Override
    public void OSSUploadImageCallback(OSSUploadTask.ResponseParams responseParams) {

    }


}
