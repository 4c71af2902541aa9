/*
 * Parsed reward-count reply; only its status code is read here.
 */
package com.talnovex.CleanSpirit.module.PayReward.bean;

/**
 * 功能:打赏人数应答 {"code":0,"data":人数}
 */
public class PayNumBean {
    private int code;

    public int getCode() {
        return code;
    }
}
