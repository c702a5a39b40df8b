// Stand-in for xUtils 2's HttpRequest: callers only name its HttpMethod (POST for API calls; GET is what
// downloads use).
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
