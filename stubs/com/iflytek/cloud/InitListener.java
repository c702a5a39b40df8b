// Stand-in for iFlytek MSC's InitListener: told once (code 0) that an engine object is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
