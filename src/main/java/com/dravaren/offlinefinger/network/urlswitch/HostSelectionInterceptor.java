/*
 * Sends each request and, when the host cannot be resolved, retries on other hosts taken from
 * UrlGenerator's shared rotating index. doRequest turns only UnknownHostException into a null
 * response; other IOExceptions propagate at once. Each retry advances UrlGenerator and builds the
 * base URL for this interceptor's service tag. It then swaps that URL's scheme, host and port into
 * the request, keeping the path and query.
 */
package com.dravaren.offlinefinger.network.urlswitch;

import android.text.TextUtils;

import com.dravaren.offlinefinger.utils.LogUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostSelectionInterceptor implements Interceptor {

	private static final String TAG = HostSelectionInterceptor.class.getSimpleName();
	/**
	 * A value of 0 still allows one retry, because the loop tests tryCount <= retryCount; a
	 * negative value allows none.
	 */
	private int retryCount = 3;
	private volatile String tag;

	public HostSelectionInterceptor(String tag) {
		this.tag = tag;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Response response = doRequest(chain, request);
		int tryCount = 0;
		// With retryCount 3 this allows four retries after the first attempt, five calls in all.
		// An UnknownHostException is thrown if every call fails.
		while (response == null && tryCount <= retryCount) {
			boolean switchResult = true;

			request = switchHost(switchResult, request);
			response = doRequest(chain, request);
			tryCount++;
		}
		if (response == null) {
			throw new UnknownHostException("Unable to resolve host: " + request.url().host());
		}
		return response;
	}

	private Response doRequest(Chain chain, Request request) throws IOException {
		try {
			return chain.proceed(request);
		} catch (UnknownHostException e) {
			LogUtils.e(TAG, e.getLocalizedMessage());
			return null;
		}
	}

	private Request switchHost(boolean switchResult, Request request) {
		if (switchResult) {
			UrlGenerator.switchHost();
		}
		request.url().host();
		String newHost = UrlGenerator.getServiceHost(tag);
		if (!TextUtils.isEmpty(newHost)) {
			// If newHost does not parse, newBaseUrl is null, the resulting exception is caught
			// below, and the request goes out unchanged.
			HttpUrl newBaseUrl = HttpUrl.parse(newHost);
			try {
				HttpUrl newFullUrl = request.url()
						.newBuilder()
						.scheme(newBaseUrl.scheme())
						.host(newBaseUrl.host())
						.port(newBaseUrl.port())
						.build();
				return request.newBuilder()
						.url(newFullUrl)
						.build();
			} catch (Exception e) {
				return request;
			}
		}
		return request;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

}
