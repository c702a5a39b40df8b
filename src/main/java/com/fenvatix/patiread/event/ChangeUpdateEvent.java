package com.fenvatix.patiread.event;

// 切换刷新
public class ChangeUpdateEvent {
}
