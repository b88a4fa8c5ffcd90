/*
 * Declares the MVP pair for choosing a name: the Presenter takes an int gender value and requests
 * a name list, and the View receives the response in its single callback.
 */
package bell.ai.cloud.english.http.contract;

import bell.ai.cloud.english.base.mvp.BasePresenter;
import bell.ai.cloud.english.base.mvp.BaseView;
import bell.ai.cloud.english.http.task.GetEnglishNameTask;

public class SelectNameContract {
    public interface View extends BaseView {
        /**
         * Gets the response for the gender passed to getEnglishNameList(int).
         */
        void getEnglishNameList(GetEnglishNameTask.ResponseParams responseParams);
    }

    public interface Presenter extends BasePresenter<View> {
        void getEnglishNameList(int gender);
    }
}
