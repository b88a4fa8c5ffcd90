/*
 * Declares the login screen's MVP pair: the Presenter requests a captcha, logs in, loads documents
 * and logs out. The View gets booleans for the captcha and logout outcomes and response objects
 * for login and documents.
 */
package bell.ai.cloud.english.http.contract;

import bell.ai.cloud.english.base.mvp.BasePresenter;
import bell.ai.cloud.english.base.mvp.BaseView;
import bell.ai.cloud.english.http.task.GetCaptchaTask;
import bell.ai.cloud.english.http.task.GetDocumentTask;
import bell.ai.cloud.english.http.task.LoginTask;

public class LoginContract {
    public interface View extends BaseView {
        void getCaptchaCallback(boolean result);
        void loginSuccess(LoginTask.ResponseParams loginParam);
        void getDocument(GetDocumentTask.ResponseParams documentParam);
        void logoutCallback(boolean result);
    }

    public interface Presenter extends BasePresenter<View> {
        void getCaptcha(GetCaptchaTask.RequestParams requestParams);
        void login(LoginTask.RequestParams loginParams);
        void getDocument();
        void logout();
    }
}
