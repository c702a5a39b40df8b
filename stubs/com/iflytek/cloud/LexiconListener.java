// Stand-in for iFlytek MSC's LexiconListener: the answer to SpeechRecognizer.updateLexicon (error null on
// success).
package com.iflytek.cloud;

public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
