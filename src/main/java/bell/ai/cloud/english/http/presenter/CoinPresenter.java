/*
 * Carries out the coin screen's two requests by driving one reusable task per request and
 * forwarding each result to the attached View. Each call shows a loading dialog before running its
 * task, and both the success and the error consumer hide it before calling back; the error path
 * passes null. setView must come before either request, because mView is dereferenced directly.
 * destroy detaches the view and cancels both tasks.
 */
package bell.ai.cloud.english.http.presenter;

import bell.ai.cloud.english.http.contract.CoinContract;
import bell.ai.cloud.english.http.task.GetCoinChangeDetailTask;
import bell.ai.cloud.english.http.task.GetUserCoinInfoTask;

import io.reactivex.functions.Consumer;

public class CoinPresenter implements CoinContract.Presenter {

    private CoinContract.View mView;
    private GetUserCoinInfoTask getUserCoinInfoTask;
    private GetCoinChangeDetailTask getCoinChangeDetailTask;

    @Override
    public void setView(CoinContract.View view) {
        this.mView = view;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    /**
     * Each task is nulled after cancelling, so a later request builds a fresh task instead of
     * reusing a cancelled one.
     */
    @Override
    public void destroy() {
        setView(null);
        if (getCoinChangeDetailTask != null) {
            getCoinChangeDetailTask.cancelUseCase();
            getCoinChangeDetailTask = null;
        }

        if (getUserCoinInfoTask != null) {
            getUserCoinInfoTask.cancelUseCase();
            getUserCoinInfoTask = null;
        }
    }

    @Override
    public void getUserCoinInfo() {
        // The task is created lazily and then reused; each call installs new consumers on the same
        // instance before run().
        if (getUserCoinInfoTask == null) {
            getUserCoinInfoTask = new GetUserCoinInfoTask();
        }

        mView.showDialog("");
        getUserCoinInfoTask.setConsumer(new Consumer<GetUserCoinInfoTask.ResponseParams>() {
            @Override
            public void accept(GetUserCoinInfoTask.ResponseParams responseParam) throws Exception {
                mView.hideDialog();
                mView.getUserCoinInfoResponse(responseParam);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mView.hideDialog();
                // Null tells the view the request failed; the Throwable itself is not passed on.
                mView.getUserCoinInfoResponse(null);
            }
        }).run();
    }

    @Override
    public void getCoinChangeDetail(GetCoinChangeDetailTask.RequestParams requestParams) {
        if (getCoinChangeDetailTask == null) {
            getCoinChangeDetailTask = new GetCoinChangeDetailTask();
        }

        mView.showDialog("");
        // The request params are set on the shared task before the consumers, so this run uses the
        // caller's latest params.
        getCoinChangeDetailTask.setRequestParams(requestParams)
                .setConsumer(new Consumer<GetCoinChangeDetailTask.ResponseParams>() {
                    @Override
                    public void accept(GetCoinChangeDetailTask.ResponseParams responseParam) throws Exception {
                        mView.hideDialog();
                        mView.getCoinChangeDetailResponse(responseParam);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.hideDialog();
                        mView.getCoinChangeDetailResponse(null);
                    }
                }).run();
    }
}
