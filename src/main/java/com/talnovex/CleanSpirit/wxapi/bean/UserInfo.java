/*
 * Holds a user's profile reply with getters only, so its fields are set when the reply is parsed.
 * Sex keeps the reply's numeric value.
 */
package com.talnovex.CleanSpirit.wxapi.bean;

/**
 * 功能:微信用户信息
 */
public class UserInfo {
    private String openid;
    private String nickname;
    private int sex;
    private String city;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
