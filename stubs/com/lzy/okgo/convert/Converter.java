// Stand-in for OkGo 3's com.lzy.okgo.convert.Converter, written for this app: turns the raw
// OkHttp response into the body a request emits.
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {

    T convertResponse(Response response) throws Throwable;
}
