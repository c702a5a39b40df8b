// Stand-in for iFlytek MSC's SpeechError: a code and a description for the listeners' onError. Codes used
// here: 20001 no usable audio for an evaluation (the screens then count 30 points), 10118 nothing heard
// by the recognizer, 10106 a bad lexicon.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return description;
    }
}
