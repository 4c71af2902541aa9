/*
 * Holds just the integer code of a server reply, exposed read-only.
 */
package com.talnovex.CleanSpirit.module.user.bean;

/**
 * 功能:服务器通用应答 {"code":0}
 */
public class BaseRet {
    private int code;

    public int getCode() {
        return code;
    }
}
