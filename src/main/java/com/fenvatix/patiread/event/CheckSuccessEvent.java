package com.fenvatix.patiread.event;

// 审核成功事件
public class CheckSuccessEvent {
}
