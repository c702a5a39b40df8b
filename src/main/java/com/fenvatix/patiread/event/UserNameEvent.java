/*
 * Carries the new name, which is fixed at construction and has no setter.
 */
package com.fenvatix.patiread.event;

// 用户昵称更新事件（粘性）
public class UserNameEvent {
    private String userName;

    public UserNameEvent(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
