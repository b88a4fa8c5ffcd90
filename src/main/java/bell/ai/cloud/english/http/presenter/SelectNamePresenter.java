/*
 * Loads the list of English names for a gender and hands it to the view, showing a dialog while
 * the single reused task runs; a failure reaches the view as a null list. setView must precede
 * getEnglishNameList, and destroy clears the view and cancels the task.
 */
package bell.ai.cloud.english.http.presenter;

import bell.ai.cloud.english.http.contract.SelectNameContract;
import bell.ai.cloud.english.http.task.GetEnglishNameTask;

import io.reactivex.functions.Consumer;

public class SelectNamePresenter implements SelectNameContract.Presenter {

    private SelectNameContract.View mView;
    private GetEnglishNameTask task;

    @Override
    public void getEnglishNameList(int gender) {
        if (task == null) {
            task = new GetEnglishNameTask();
        }
        mView.showDialog("");
        // A new RequestParams wraps the gender on each call, so the reused task always runs with
        // the latest value.
        task.setRequestParams(new GetEnglishNameTask.RequestParams(gender)).setConsumer(new Consumer<GetEnglishNameTask.ResponseParams>() {
            @Override
            public void accept(GetEnglishNameTask.ResponseParams responseParams) throws Exception {
                mView.hideDialog();
                mView.getEnglishNameList(responseParams);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.hideDialog();
                mView.getEnglishNameList(null);
            }
        }).run();
    }

    @Override
    public void setView(SelectNameContract.View view) {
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
        setView(null);
        if (task != null) {
            task.cancelUseCase();
            task = null;
        }
    }
}
