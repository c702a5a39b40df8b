/*
 * Pulls two fields out of a payment result string with plain text search. No field is ever null,
 * since missing or malformed parts become empty strings.
 */
package com.fenvatix.patiread.pay.alipay;

/**
 * 解析 PayTask.pay 返回的字符串：resultStatus={9000};memo={...};result={...}
 * 只取 resultStatus 和 result，缺少的项为空串。
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /**
     * 取 key={...} 花括号中的内容，直到下一项的 "};" 或最后一个 "}"。
     */
    private static String getValue(String raw, String key) {
        String prefix = key + "={";
        int start = raw.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        int end = raw.indexOf("};", start);
        if (end < 0) {
            end = raw.lastIndexOf("}");
        }
        // Example: for resultStatus={9000};memo={};result={ok} the status stops at the first };
        // and gives 9000. result has no later }; so it runs to the last } and gives ok.
        return end < start ? "" : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
