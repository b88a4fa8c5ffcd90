/*
 * Error handler for RxJava streams that logs every throwable, reacts to certain server error codes
 * carried by ServicesApiException, and then passes the throwable on to an optional wrapped
 * consumer. Code 110000 sends the user to the login page, through a dialog on the foreground
 * activity or through a toast when there is none. Code 120405 posts a course-update command on
 * EventBus.
 */
package bell.ai.cloud.english.base.http.consumer;

import android.app.Activity;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.WelcomeActivity;
import bell.ai.cloud.english.base.http.exception.ServicesApiException;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.ui.activity.LoginActivity;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.manager.DialogManager;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BaseThrowableConsumer implements Consumer<Throwable> {
    /**
     * Null with the no-argument constructor, in which case nothing runs after the built-in
     * handling.
     */
    private Consumer<Throwable> errorConsumer;

    public BaseThrowableConsumer() {
    }

    public BaseThrowableConsumer(Consumer<Throwable> errorConsumer) {
        this.errorConsumer = errorConsumer;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        Logger.e("BaseThrowableConsumer", Thread.currentThread().getName() + " error -> ", throwable);
        if (throwable instanceof ServicesApiException) {
            ServicesApiException apiException = (ServicesApiException) throwable;
            // Codes -400 and -405 skip all special handling here but are still logged and
            // forwarded.
            if (!apiException.getErrorCode().equals("-400") && !apiException.getErrorCode().equals("-405")) {
                if (apiException.getErrorCode().equals("110000")) {//token过期,提示先下线，然后再跳转登录页
                    List<Activity> activities = MainApplication.getAllActivity();
                    if (activities != null && activities.size() > 0) {
                        // The last activity in the list is taken as the one on top.
                        Activity activity = activities.get(activities.size() - 1);
                        if (activity == null) {
                            ToastUtil.showToast(MainApplication.getContext(),"您的账号在其他设备登录或登录信息已失效，请重新登录");
                            LoginActivity.gotoPage(MainApplication.getContext());
                        } else if (!(activity instanceof LoginActivity) && !(activity instanceof WelcomeActivity)) {
                            // Navigation to login waits until the user clicks the dialog's confirm
                            // button.
                            DialogManager.getInstance().showPromptDialog(activity, "您的账号在其他设备登录或登录信息已失效，请重新登录"
                                    , null, v -> LoginActivity.gotoPage(MainApplication.getContext()));
                        }
                    } else {
                        // With no tracked activities there is nothing to show a dialog on, so a
                        // toast is shown and the user goes straight to login.
                        ToastUtil.showToast(MainApplication.getContext(),"您的账号在其他设备登录或登录信息已失效，请重新登录");
                        LoginActivity.gotoPage(MainApplication.getContext());
                    }
                } else if (apiException.getErrorCode().equals("120405")) {
                    EventBus.getDefault().post(new BaseCommand(BaseCommand.CommandType.needUpdateCourse.getValue()));
                }
            }
        }
        // Runs for every throwable, including API errors handled above, so the caller's own error
        // handling still sees them.
        if (errorConsumer != null) {
            errorConsumer.accept(throwable);
        }
    }
}
