/*
 * Builds the base URL for a named service from a host format, the service tag and a shared server
 * index, or from a custom host when one is set. switchHost moves the index through servers 1 to 3,
 * so later generated hosts target the next server.
 */
package com.dravaren.basesdk.network.urlswitch;

import android.annotation.SuppressLint;
import android.text.TextUtils;

/**
 * <pre>
 *         desc   : 域名工厂
 *     </pre>
 */
public class UrlGenerator {

    public static final String TAG = "UrlGenerator";

    private static final String NORMAL_HOST_FORMAT = "https://%s-api%d.cloud.example/api-%s/";

    private static final String QA_HOST_FORMAT = "http://%s-api%d.cloud-qa.example/api-%s/";

    private static final String QA_SIMPALE_HOST_FORMAT = "http://%s-api%d.cloud-qa.example/";

    public static final int SERVER_NORMAL = 0;
    public static final int SERVER_QA = 1;

    private static final String NORMAL_SIMPALE_HOST_FORMAT = "https://%s-api%d.cloud.example/";

    private static int currentIndex = SERVER_QA;

    // 自定义服务地址 (e.g. "http://127.0.0.1:8080/"); when set it replaces every generated host
    private static String customHost;

    public static void setCustomHost(String host) {
        customHost = host;
    }

    // 解析出00test中的0，用作第几台服务器
    public static int getIndex(String server) {
        // Returns the first decimal digit found, since chars 48 to 57 are '0' to '9'. For example,
        // "00test" gives 0 and "a7b2" gives 7, while null, empty or digit-free input gives 1.
        if (TextUtils.isEmpty(server)) return 1;
        char[] chars = server.toCharArray();
        char temp;
        for (int i = 0; i < chars.length; i++) {
            temp = chars[i];
            if (temp > 47 && temp < 58) {
                return Integer.parseInt(String.valueOf(temp));
            }
        }
        return 1;
    }

    @SuppressLint("DefaultLocale")
    public static String getServiceHost(String tag) {
        if (!TextUtils.isEmpty(customHost)) {
            // With a custom host, client_brs uses it as is and any other tag gets "api-<tag>/"
            // appended with no separator, so the custom host needs its own trailing slash.
            return "client_brs".equals(tag) ? customHost : customHost + "api-" + tag + "/";
        }
        if ("client_brs".equals(tag)) {
            return String.format(NORMAL_SIMPALE_HOST_FORMAT, "client",currentIndex);
        }
        // The tag fills both the subdomain and the path: tag "abc" at index 2 yields host abc-api2
        // and path api-abc/.
        return String.format(NORMAL_HOST_FORMAT, tag, currentIndex, tag);
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setIndex() {
        currentIndex = 3;
    }

    public static synchronized void switchHost() {
        // The cycle is 1, 2, 3, then back to 1. The starting index 1 and setIndex's 3 both stay in
        // this range, and a stored 0 would advance to 1.
        if (currentIndex < 3) {
            currentIndex++;
        } else {
            currentIndex = 1;
        }
    }

}
