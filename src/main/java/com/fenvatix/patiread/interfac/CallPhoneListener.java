/*
 * Callback a recording screen implements so that an incoming call stops the recording.
 */
package com.fenvatix.patiread.interfac;

/**
 * 录音界面实现：来电时调用 cancel() 结束录音。
 */
public interface CallPhoneListener {
	void cancel();
}
