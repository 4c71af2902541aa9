/*
 * Event carrying whether a WeChat payment succeeded; CloudPayActivity closes itself when it is
 * true.
 */
package com.talnovex.CleanSpirit.module.PayReward.bean;

/**
 * 功能:微信支付结果
 */
public class PayResultEvent {
    public boolean isOk;

    public PayResultEvent(boolean isOk) {
        this.isOk = isOk;
    }
}
