// Stand-in for xUtils 2's HttpException: the failure handed to RequestCallBack.onFailure (an I/O error or
// an HTTP status of 300 and above).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
