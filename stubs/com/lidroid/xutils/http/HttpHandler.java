// Stand-in for xUtils 2's HttpHandler: the handle HttpUtils_2.send returns. No caller keeps or uses it,
// so it carries nothing.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
