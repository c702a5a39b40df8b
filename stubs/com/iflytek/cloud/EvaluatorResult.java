// Stand-in for iFlytek MSC's EvaluatorResult: holds the read_chapter XML an evaluation produced.
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String result;

    public EvaluatorResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
