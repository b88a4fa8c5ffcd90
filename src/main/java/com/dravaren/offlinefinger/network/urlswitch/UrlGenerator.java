/*
 * Builds service base URLs from a tag and a process-wide host index that cycles through 1, 2 and
 * 3. HostSelectionInterceptor advances the index with switchHost after a host fails to resolve,
 * then asks getServiceHost for the next URL.
 */
package com.dravaren.offlinefinger.network.urlswitch;

import android.annotation.SuppressLint;
import android.text.TextUtils;

public class UrlGenerator {

	public static final int SERVER_NORMAL = 0;
	public static final int SERVER_QA = 1;

	private static final String NORMAL_HOST_FORMAT = "https://%s-api%d.service.example/api-%s/";
	private static final String NORMAL_SIMPALE_HOST_FORMAT = "https://%s-api%d.service.example/";
	private static final String QA_HOST_FORMAT = "http://%s-api%d.qa-service.example/api-%s/";
	private static final String QA_SIMPALE_HOST_FORMAT = "http://%s-api%d.qa-service.example/";
	public static final String TAG = "UrlGenerator";

	private static int currentIndex = 1;

	public static int getCurrentIndex() {
		return currentIndex;
	}

	public static int getIndex(String baseUrl) {
		if (TextUtils.isEmpty(baseUrl)) {
			return 1;
		}
		for (int index = 0; index < baseUrl.length(); index++) {
			char field = baseUrl.charAt(index);
			if (field > '/' && field < ':') {
				return Integer.parseInt(String.valueOf(field));
			}
		}
		return 1;
	}

	@SuppressLint("DefaultLocale")
	public static String getServiceHost(String tag) {
		String url;
		if ("client_brs".equals(tag)) {
			url = String.format(NORMAL_SIMPALE_HOST_FORMAT, "client", currentIndex);
		} else {
			url = String.format(NORMAL_HOST_FORMAT, tag, currentIndex, tag);
		}
		return url;
	}

	public static void setIndex() {
		currentIndex = 3;
	}

	public static synchronized void switchHost() {
		if (currentIndex < 3) {
			currentIndex += 1;
		} else {
			currentIndex = 1;
		}
	}

}
