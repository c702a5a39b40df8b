/*
 * Carries the target tab index, which is set once at construction.
 */
package com.fenvatix.patiread.event;

// 切换商城页签事件
public class ChangeIndexEvent {
    private int index;

    public ChangeIndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
