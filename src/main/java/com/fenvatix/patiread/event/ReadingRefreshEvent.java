/*
 * Carries one tab index, which is fixed when the event is created.
 */
package com.fenvatix.patiread.event;

// 作品发布后刷新朗读列表事件，index 为要切换到的页签
public class ReadingRefreshEvent {
    private int index;

    public ReadingRefreshEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
