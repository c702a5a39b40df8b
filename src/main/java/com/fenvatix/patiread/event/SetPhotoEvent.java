package com.fenvatix.patiread.event;

// 该事件是修改头像的成功事件

public class SetPhotoEvent {
}
