package com.fenvatix.patiread.event;

//完全主题订阅
public class AddSubscribeEvent {
}
