package com.fenvatix.patiread.event;

//会员购买成功事件
public class VipBuyEvent {
}
