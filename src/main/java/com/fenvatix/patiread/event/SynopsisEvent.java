/*
 * Carries the new text, which is fixed when the event is created.
 */
package com.fenvatix.patiread.event;

// 修改简介成功事件
public class SynopsisEvent {
    private String content;

    public SynopsisEvent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
