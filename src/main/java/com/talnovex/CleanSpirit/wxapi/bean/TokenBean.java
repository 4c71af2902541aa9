/*
 * Holds the token reply's access token and openid. It has getters only, so a parser must fill the
 * fields.
 */
package com.talnovex.CleanSpirit.wxapi.bean;

/**
 * 功能:微信 access_token 应答
 */
public class TokenBean {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
