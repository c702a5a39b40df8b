// Stand-in for xUtils 2's ResponseInfo: callers read only result (the body text of a request, or
// the File of a download).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
