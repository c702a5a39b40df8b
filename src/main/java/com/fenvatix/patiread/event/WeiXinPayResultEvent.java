/*
 * Carries the integer result code, which is fixed at construction and has no setter.
 */
package com.fenvatix.patiread.event;

// 微信支付结果事件，code 为微信返回的 errCode（0 成功，-1 失败，-2 取消）
public class WeiXinPayResultEvent {
    private int code;

    public WeiXinPayResultEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
