/*
 * Splits a URL or query string into a map of raw key-value strings.
 */
package com.fenvatix.patiread.base.set;

import java.util.HashMap;
import java.util.Map;

/**
 * 解析链接里的参数。
 */
public class CRequest {

    /**
     * 取出 "a=1&b=2" 形式的参数，第一个 "=" 前有 "?" 时只看 "?" 之后；
     * 没有 "=" 的段落被跳过，值不解码（值里可以再有 "?" 和 "="）。
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<>();
        if (url == null)
            return params;
        int q = url.indexOf('?'), firstEq = url.indexOf('=');
        // A "?" counts only if it comes before the first "=". "h/p?a=1&b=2" gives {a=1, b=2},
        // while in "a=1?x=2" the "?" is part of a value, giving {a=1?x=2}.
        String query = q >= 0 && (firstEq < 0 || q < firstEq) ? url.substring(q + 1) : url;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Requiring eq > 0 also skips segments with an empty key such as "=v". For a repeated
            // key, the last value wins.
            if (eq > 0)
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return params;
    }
}
