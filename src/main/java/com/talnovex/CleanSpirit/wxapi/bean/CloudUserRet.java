/*
 * Holds the parsed login reply. Only data.openId is mapped, and both stay null unless the parser
 * fills them.
 */
package com.talnovex.CleanSpirit.wxapi.bean;

/**
 * 功能:云备份登录应答 {"code":0,"data":{"openId":..}}
 */
public class CloudUserRet {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String openId;

        public String getOpenId() {
            return openId;
        }
    }
}
