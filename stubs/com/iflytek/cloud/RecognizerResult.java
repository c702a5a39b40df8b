// Stand-in for iFlytek MSC's RecognizerResult: holds one piece of dictation JSON
// ({"sn":..,"ls":..,"ws":[..]}).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String result;

    public RecognizerResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
