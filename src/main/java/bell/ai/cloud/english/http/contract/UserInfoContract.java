/*
 * Declares the MVP pair for the user profile: the Presenter reads, creates and updates user info
 * and uploads an image. The View gets response objects for the fetch and the upload, and booleans
 * for create and update.
 */
package bell.ai.cloud.english.http.contract;

import bell.ai.cloud.english.base.mvp.BasePresenter;
import bell.ai.cloud.english.base.mvp.BaseView;
import bell.ai.cloud.english.http.task.CreateUserInfoTask;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.http.task.OSSUploadTask;
import bell.ai.cloud.english.http.task.UpdateUserInfoTask;

public class UserInfoContract {
    public interface View extends BaseView {
        void getUserInfoCallback(GetUserInfoTask.ResponseParams responseParams);
        void createUserInfoCallback(boolean result);
        void updateUserInfoCallback(boolean result);
        void OSSUploadImageCallback(OSSUploadTask.ResponseParams responseParams);
    }

    public interface Presenter extends BasePresenter<View> {
        void getUserInfo();
        void createUserInfo(CreateUserInfoTask.RequestParams createUserInfoParams);
        void updateUserInfo(UpdateUserInfoTask.RequestParams updateUserInfoParams);
        void OSSUploadImage();
    }
}
