/*
 * Turns an OkGo HTTP response into a typed result by parsing the body as a BaseResponseJsonBean
 * wrapper whose data field has the runtime type mClazz. convertResponse checks the HTTP status,
 * parses with the type built by getResponseType, then reads the wrapper's code. A code of zero
 * yields the data, or the whole wrapper. Any other code becomes a ServicesApiException carrying
 * the server code and a message.
 */
package bell.ai.cloud.english.base.http.convert;

import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.base.http.entity.ResponseBase;
import bell.ai.cloud.english.base.http.exception.ServicesApiException;
import bell.ai.cloud.english.utils.GsonUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.exception.HttpException;

import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class JsonConvert<T> implements Converter<T> {
    /**
     * Element type of the wrapper's data; it also decides whether the caller gets the data alone
     * or the whole wrapper.
     */
    private Class<T> mClazz;

    public JsonConvert(Class<T> clazz) {
        this.mClazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        // Any status other than 200, e.g. 404, skips parsing and ends in HttpException.
        if (response.code() == 200) {
            ResponseBody body = response.body();
            if (body == null) {
                return null;
            }
            JsonReader jsonReader = new JsonReader(body.charStream());
            Type type = getResponseType();
            BaseResponseJsonBean<T> baseResponseJsonBean = GsonUtil.fromJson(jsonReader, type);
            // Closed only after Gson has consumed the char stream, because the reader pulls from
            // the live body.
            response.close();
            Logger.d("heping", "convertResponse##reponse：" + GsonUtil.toJsonString(baseResponseJsonBean));
            // The code is a string; parseInt throws NumberFormatException if it is not numeric,
            // and that propagates to the caller.
            if (Integer.parseInt(baseResponseJsonBean.getCode()) == 0) {
                // When mClazz is BaseResponseJsonBean itself, this branch is skipped and the full
                // wrapper is returned below.
                if (mClazz == null || mClazz != BaseResponseJsonBean.class) {
                    return baseResponseJsonBean.getData();
                }
            } else {
                T resultData = baseResponseJsonBean.getData();
                String tag = "resultData.getClass().getSimpleName()";
                String msg;
                // Message choice: a ResponseBase payload supplies its own message; otherwise the
                // wrapper's message is used, then a fixed fallback text when that is empty.
                if (resultData instanceof ResponseBase) {
                    msg = ((ResponseBase)resultData).getMessage();
                } else {
                    if (!StringUtils.isEmpty(baseResponseJsonBean.getMessage())) {
                        msg = baseResponseJsonBean.getMessage();
                    } else {
                        msg = "未知系统错误";
                    }
                }
                throw new ServicesApiException(tag, msg, baseResponseJsonBean.getCode());
            }
            return (T) baseResponseJsonBean;

        } else {
            throw new HttpException("responseCode != 200 code=" + response.code());
        }
    }

    /**
     * 获取RuntimeType
     */
    private Type getResponseType() {
        // Builds BaseResponseJsonBean<mClazz>, e.g. BaseResponseJsonBean<User> for User.class, so
        // Gson can type the data field despite erasure.
        Type type = TypeToken.getParameterized(BaseResponseJsonBean.class, mClazz).getType();
        return type;
    }

}
