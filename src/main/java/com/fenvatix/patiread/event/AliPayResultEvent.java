/*
 * The value is set once in the constructor and has no setter.
 */
package com.fenvatix.patiread.event;

// 支付宝支付结果事件，result 为 PayTask.pay 返回的原始字符串
public class AliPayResultEvent {
    private String result;

    public AliPayResultEvent(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
