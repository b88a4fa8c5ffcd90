// Stand-in for OkGo 3's com.lzy.okgo.exception.HttpException, written for this app: an HTTP
// failure (a status the caller does not accept).
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {

    public HttpException(String message) {
        super(message);
    }
}
