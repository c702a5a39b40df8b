// Stand-in for xUtils 2's RequestParams: body parameters (text, or files, which make the body
// multipart/form-data) and request headers, kept in the order they were added. A name added twice keeps
// its last value.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> bodyParams = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, String> mimeTypes = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        files.put(name, file);
        mimeTypes.put(name, mimeType);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    // Read by HttpUtils_2 when it builds the request.

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public String getMimeType(String name) {
        String type = mimeTypes.get(name);
        return type == null ? "application/octet-stream" : type;
    }

    /** The text parameters as name=value&amp;... in UTF-8 (null values become empty). */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : bodyParams.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
