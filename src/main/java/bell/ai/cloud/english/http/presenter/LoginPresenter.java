/*
 * Drives the login screen by running login, logout, captcha and document-list requests and
 * reporting each result to the view. Each request creates its task on first use, shows a dialog on
 * the view, configures and runs the task, and both consumers hide the dialog before reporting. The
 * view set through setView is read by every request and callback, so setView must come before any
 * request. Tasks stay in fields and are reused by later calls of the same request until destroy
 * cancels and drops them and clears the view.
 */
package bell.ai.cloud.english.http.presenter;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.base.http.exception.ServicesApiException;
import bell.ai.cloud.english.http.contract.LoginContract;
import bell.ai.cloud.english.http.task.GetCaptchaTask;
import bell.ai.cloud.english.http.task.GetDocumentTask;
import bell.ai.cloud.english.http.task.LoginTask;
import bell.ai.cloud.english.http.task.LogoutTask;
import bell.ai.cloud.english.utils.ToastUtil;

import io.reactivex.functions.Consumer;

public class LoginPresenter implements LoginContract.Presenter {

    /**
     * Receives the dialog and result calls; it is null before setView and after destroy, and a
     * request made then throws on showDialog.
     */
    private LoginContract.View mView;

    /**
     * There is one task per kind of request, created on first use and reused until destroy sets it
     * back to null.
     */
    private LoginTask loginTask;
    private LogoutTask logoutTask;
    private GetCaptchaTask getCaptchaTask;
    private GetDocumentTask getDocumentTask;

    @Override
    public void setView(LoginContract.View view) {
        this.mView = view;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        // The view is cleared first, then each task that was ever created is cancelled and
        // released, so a later request builds a fresh task.
        setView(null);
        if (loginTask != null) {
            loginTask.cancelUseCase();
            loginTask = null;
        }
        if (logoutTask != null) {
            logoutTask.cancelUseCase();
            logoutTask = null;
        }
        if (getCaptchaTask != null) {
            getCaptchaTask.cancelUseCase();
            getCaptchaTask = null;
        }
        if (getDocumentTask != null) {
            getDocumentTask.cancelUseCase();
            getDocumentTask = null;
        }
    }

    @Override
    public void login(LoginTask.RequestParams requestParams) {
        if (loginTask == null) {
            loginTask = new LoginTask();
        }
        // The dialog is shown before run, and both consumers below hide it, so success and failure
        // each close it.
        mView.showDialog("");
        // The reused task gets new parameters on every call, so a second login replaces the
        // earlier parameters before it runs.
        loginTask.setRequestParams(requestParams)
                .setConsumer(new Consumer<LoginTask.ResponseParams>() {
                    @Override
                    public void accept(LoginTask.ResponseParams responseParams) throws Exception {
                        mView.hideDialog();
                        mView.loginSuccess(responseParams);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideDialog();

                        // Two server error codes are handled by a toast alone and return early, so
                        // the view gets no loginSuccess call for them: 120101 shows fixed text,
                        // and 120102 shows the server's own message.
                        if (throwable instanceof ServicesApiException) {
                            ServicesApiException apiException = (ServicesApiException) throwable;
                            if (apiException.getErrorCode().equals("120101")) {
                                ToastUtil.showToast(MainApplication.getContext(), "验证码已过期");
                                return;
                            }
                            if (apiException.getErrorCode().equals("120102")) {
                                ToastUtil.showToast(MainApplication.getContext(), apiException.getMsg());
                                return;
                            }
                        }
                        // Any other failure is passed on as a login without a result
                        mView.loginSuccess(null);
                    }
                }).run();
    }

    @Override
    public void logout() {
        if (logoutTask == null) {
            logoutTask = new LogoutTask();
        }
        mView.showDialog("");
        // Logout sends no parameters, and the view learns only true on success or false on any
        // error.
        logoutTask.setConsumer(new Consumer<BaseResponseJsonBean>() {
            @Override
            public void accept(BaseResponseJsonBean baseResponseJsonBean) throws Exception {
                mView.hideDialog();
                mView.logoutCallback(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.hideDialog();
                mView.logoutCallback(false);
            }
        }).run();
    }

    @Override
    public void getCaptcha(GetCaptchaTask.RequestParams requestParams) {
        if (getCaptchaTask == null) {
            getCaptchaTask = new GetCaptchaTask();
        }
        mView.showDialog("");
        // The response body is not inspected, so any successful reply is reported as true.
        getCaptchaTask.setRequestParams(requestParams).setConsumer(new Consumer<BaseResponseJsonBean>() {
            @Override
            public void accept(BaseResponseJsonBean baseResponseJsonBean) throws Exception {
                mView.hideDialog();
                mView.getCaptchaCallback(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.hideDialog();
                mView.getCaptchaCallback(false);
            }
        }).run();
    }

    @Override
    public void getDocument() {
        if (getDocumentTask == null) {
            getDocumentTask = new GetDocumentTask();
        }
        mView.showDialog("");
        getDocumentTask.setConsumer(new Consumer<GetDocumentTask.ResponseParams>() {
            @Override
            public void accept(GetDocumentTask.ResponseParams responseParams) throws Exception {
                mView.hideDialog();
                // Failure is signalled by passing null, so the view's getDocument must treat null
                // as no document list.
                mView.getDocument(responseParams);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.hideDialog();
                mView.getDocument(null);
            }
        }).run();
    }
}
