/*
 * Static GET calls for the user's coin balance and coin change history; OkHttpUtils parses each
 * reply into the matching task's ResponseParams type.
 */
package bell.ai.cloud.english.http.server;

import bell.ai.cloud.english.base.http.OkHttpUtils;
import bell.ai.cloud.english.http.ServiceAPI;
import bell.ai.cloud.english.http.task.GetCoinChangeDetailTask;
import bell.ai.cloud.english.http.task.GetUserCoinInfoTask;

import io.reactivex.Flowable;

public class CoinServer {

    public static Flowable<GetUserCoinInfoTask.ResponseParams> getUserCoinInfo() {
        return OkHttpUtils.requestGet(ServiceAPI.GET_USER_COIN_URL(), GetUserCoinInfoTask.ResponseParams.class);
    }

    public static Flowable<GetCoinChangeDetailTask.ResponseParams> getCoinChangeDetail(GetCoinChangeDetailTask.RequestParams requestParams) {
        // Query values are joined as they are, so searchType 1, page 2 and size 20 give
        // ?searchType=1&page=2&size=20.
        String requestUrl = ServiceAPI.GET_USER_COIN_CHANGE_URL() + "?searchType=" + requestParams.getSearchType() + "&page=" + requestParams.getPage() + "&size=" + requestParams.getSize();
        return OkHttpUtils.requestGet(requestUrl, GetCoinChangeDetailTask.ResponseParams.class);
    }
}
