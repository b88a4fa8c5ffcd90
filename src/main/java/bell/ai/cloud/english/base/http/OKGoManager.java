/*
 * Process-wide singleton that configures the OkGo HTTP library: it builds one OkHttpClient.Builder
 * with fixed timeouts, hands the built client to OkGo in init, and adds or clears headers and
 * parameters that OkGo attaches to every request. init must run with the Application before any
 * request goes through OkGo. The base URL is kept in memory and is also saved to shared
 * preferences.
 */
package bell.ai.cloud.english.base.http;

import android.app.Application;
import android.content.Context;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.utils.SharedPreferencesUtil;
import bell.ai.cloud.english.utils.StringUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OKGoManager {

    private OkHttpClient.Builder mOKHttpClient;
    /**
     * Passed to OkGo as its retry count in init.
     */
    private byte retryCount = 1;
    private int timeoutCount = 8;
    /**
     * Each timeout copies the field above it, so all three are 8 seconds; this relies on fields
     * initialising in declaration order.
     */
    private int connectTimeout = timeoutCount;
    private int readTimeout = connectTimeout;
    private int writeTimeout = readTimeout;
    private String mBaseUrl;

    private OKGoManager() {
        getOKHttpClientBuilder();
    }

    private static class SingletonHolder {
        /**
         * Built when SingletonHolder is first loaded, which is on the first getInstance call, and
         * JVM class initialisation makes this happen once.
         */
        private static final OKGoManager instance = new OKGoManager();
    }

    public static OKGoManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Application application) {
        OkGo.getInstance().init(application)
                .setOkHttpClient(getOKHttpClientBuilder().build())
                .setRetryCount(retryCount);
    }


    public void setBaseUrlByBuildGradle(Context context, String metaDataKey) {
        if (context == null || StringUtils.isEmpty(metaDataKey))
            throw new NullPointerException("OkHttp setBaseUrlByBuildGradle is error!");

    }

    public void setBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
        // Saved to the app_config preferences under base_url, but getBaseUrl reads only the
        // in-memory field, so it returns null in a new process until this is called again.
        SharedPreferencesUtil.saveData(MainApplication.getContext(), "app_config", "base_url", this.mBaseUrl);
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void addCommonHeaders(String key, String value) {
        // Each call adds one header through a fresh HttpHeaders object, which OkGo adds to its
        // common headers.
        HttpHeaders headers = new HttpHeaders();
        headers.put(key, value);
        OkGo.getInstance().addCommonHeaders(headers);
    }

    public void removeAllCommonHeaders() {
        if (OkGo.getInstance().getCommonHeaders() != null) {
            OkGo.getInstance().getCommonHeaders().clear();
        }
    }

    public void addCommonParams(String key, String value) {
        HttpParams params = new HttpParams();
        params.put(key, value);
        OkGo.getInstance().addCommonParams(params);
    }


    public OkHttpClient.Builder getOKHttpClientBuilder() {
        // Created once and reused, so the constructor and init share the same builder and the same
        // timeout settings.
        if (mOKHttpClient == null) {
            mOKHttpClient = new OkHttpClient.Builder();
            mOKHttpClient.connectTimeout(this.connectTimeout, TimeUnit.SECONDS);
            mOKHttpClient.readTimeout(this.readTimeout, TimeUnit.SECONDS);
            mOKHttpClient.writeTimeout(this.writeTimeout, TimeUnit.SECONDS);
            // HTTPS uses the platform's default certificate validation
        }
        return mOKHttpClient;
    }


}
