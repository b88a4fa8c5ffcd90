/*
 * Pairs the coin screen with its presenter, which fetches the coin balance and the coin change
 * records and hands each result to the matching View callback. In CoinPresenter, null means the
 * request failed.
 */
package bell.ai.cloud.english.http.contract;

import bell.ai.cloud.english.base.mvp.BasePresenter;
import bell.ai.cloud.english.base.mvp.BaseView;
import bell.ai.cloud.english.http.task.GetCoinChangeDetailTask;
import bell.ai.cloud.english.http.task.GetUserCoinInfoTask;

public class CoinContract {

    public interface View extends BaseView {
        void getUserCoinInfoResponse(GetUserCoinInfoTask.ResponseParams responseParam);
        void getCoinChangeDetailResponse(GetCoinChangeDetailTask.ResponseParams responseParam);
    }

    public interface Presenter extends BasePresenter<View> {
        void getUserCoinInfo();
        void getCoinChangeDetail(GetCoinChangeDetailTask.RequestParams requestParams);
    }
}
