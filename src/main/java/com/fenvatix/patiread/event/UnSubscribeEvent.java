package com.fenvatix.patiread.event;

//取消主题订阅
public class UnSubscribeEvent {
}
