/*
 * Fetches, creates and updates the user's profile and fetches upload credentials, each through its
 * own task that is created on first use and then reused. Every request except OSSUploadImage shows
 * a dialog before running and hides it in both consumers. Results reach the view as the response
 * object or a success flag, and failures as null or false. The view set by setView is read by
 * every callback, and destroy clears it and cancels all four tasks.
 */
package bell.ai.cloud.english.http.presenter;

import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.http.contract.UserInfoContract;
import bell.ai.cloud.english.http.task.CreateUserInfoTask;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.http.task.OSSUploadTask;
import bell.ai.cloud.english.http.task.UpdateUserInfoTask;

import io.reactivex.functions.Consumer;

public class UserInfoPresenter implements UserInfoContract.Presenter {

    /**
     * This is null until setView and again after destroy; a request made then throws on its first
     * view call.
     */
    private UserInfoContract.View mView;
    private GetUserInfoTask getUserInfoTask;
    private CreateUserInfoTask createUserInfoTask;
    private UpdateUserInfoTask updateUserInfoTask;
    private OSSUploadTask ossUploadTask;

    @Override
    public void updateUserInfo(UpdateUserInfoTask.RequestParams requestParams) {
        if (updateUserInfoTask == null) {
            updateUserInfoTask = new UpdateUserInfoTask();
        }
        mView.showDialog("");
        // Only the success flag reaches the view; the response body is not passed on.
        updateUserInfoTask.setRequestParams(requestParams).setConsumer(new Consumer<BaseResponseJsonBean>() {
            @Override
            public void accept(BaseResponseJsonBean baseResponseJsonBean) throws Exception {
                mView.hideDialog();
                mView.updateUserInfoCallback(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.hideDialog();
                mView.updateUserInfoCallback(false);
            }
        }).run();
    }

    @Override
    public void getUserInfo() {
        if (getUserInfoTask == null) {
            getUserInfoTask = new GetUserInfoTask();
        }
        mView.showDialog("");
        getUserInfoTask.setConsumer(new Consumer<GetUserInfoTask.ResponseParams>() {
            @Override
            public void accept(GetUserInfoTask.ResponseParams responseParams) throws Exception {
                mView.hideDialog();
                // On failure the view gets null, which is its only way to tell a failed fetch from
                // a loaded profile.
                mView.getUserInfoCallback(responseParams);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.hideDialog();
                mView.getUserInfoCallback(null);
            }
        }).run();
    }

    @Override
    public void createUserInfo(CreateUserInfoTask.RequestParams requestParams) {
        if (createUserInfoTask == null) {
            createUserInfoTask = new CreateUserInfoTask();
        }
        mView.showDialog("");
        // This has the same shape as updateUserInfo but goes through its own create task, which
        // destroy cancels separately.
        createUserInfoTask.setRequestParams(requestParams).setConsumer(new Consumer<BaseResponseJsonBean>() {
            @Override
            public void accept(BaseResponseJsonBean baseResponseJsonBean) throws Exception {
                mView.hideDialog();
                mView.createUserInfoCallback(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.hideDialog();
                mView.createUserInfoCallback(false);
            }
        }).run();
    }

    @Override
    public void OSSUploadImage() {
        if (ossUploadTask == null) {
            ossUploadTask = new OSSUploadTask();
        }
        // Unlike the other requests, this one shows and hides no dialog; null tells the view that
        // the request failed.
        ossUploadTask.setConsumer(new Consumer<OSSUploadTask.ResponseParams>() {
            @Override
            public void accept(OSSUploadTask.ResponseParams responseParams) throws Exception {
                mView.OSSUploadImageCallback(responseParams);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.OSSUploadImageCallback(null);
            }
        }).run();
    }

    @Override
    public void setView(UserInfoContract.View view) {
        mView = view;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {
        // Each task is cancelled only if it was created, then set to null so the next request
        // builds a new one.
        setView(null);
        if (getUserInfoTask != null) {
            getUserInfoTask.cancelUseCase();
            getUserInfoTask = null;
        }
        if (createUserInfoTask != null) {
            createUserInfoTask.cancelUseCase();
            createUserInfoTask = null;
        }
        if (updateUserInfoTask != null) {
            updateUserInfoTask.cancelUseCase();
            updateUserInfoTask = null;
        }
        if (ossUploadTask != null) {
            ossUploadTask.cancelUseCase();
            ossUploadTask = null;
        }
    }
}
