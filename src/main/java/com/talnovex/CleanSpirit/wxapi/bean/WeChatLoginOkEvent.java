package com.talnovex.CleanSpirit.wxapi.bean;

/**
 * 功能:微信登录完成（OPEN_ID 已保存）
 */
public class WeChatLoginOkEvent {
}
