/*
 * Holds the parsed order reply: a status code and the values the payment request needs.
 */
package com.talnovex.CleanSpirit.app.bean;

/**
 * 功能:下单应答 {"code":0,"data":{"appid":..,"prepay_id":..,"nonce_str":..}}
 */
public class OrderBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * appid, prepay_id and nonce_str are copied into the PayReq that CloudPayActivity.onOrder
     * builds.
     */
    public static class DataBean {
        private String appid;
        private String prepay_id;
        private String nonce_str;

        public String getAppid() {
            return appid;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getNonce_str() {
            return nonce_str;
        }
    }
}
