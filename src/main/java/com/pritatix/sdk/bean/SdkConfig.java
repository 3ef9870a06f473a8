/*
 * Plain holder of SDK settings: server addresses, a token and several name/value lists, where each
 * list entry is a Config pair. Only token can be changed after creation; every other field is
 * exposed through a getter alone.
 */
package com.pritatix.sdk.bean;

/**
 * SDK配置，由Gson从解密后的JSON生成
 */
public class SdkConfig {
    private String token;
    private String payUrl;
    private String loginUrl;
    private String accountUrl;
    private String kernelUrl;
    private String logUrl;
    private String helpUrl;
    private String bbsUrl;
    private String recordBattery;
    /**
     * No field is initialised here, so a getter returns null for anything the source JSON left
     * out, arrays included.
     */
    private Config[] urlApis;
    private Config[] channels;
    private Config[] plugs;
    private Config[] payWays;
    private Config[] resValues;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public String getKernelUrl() {
        return kernelUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public String getRecordBattery() {
        return recordBattery;
    }

    public Config[] getUrlApis() {
        return urlApis;
    }

    public Config[] getChannels() {
        return channels;
    }

    public Config[] getPlugs() {
        return plugs;
    }

    public Config[] getPayWays() {
        return payWays;
    }

    public Config[] getResValues() {
        return resValues;
    }

    /**
     * Both parts are strings, so numbers or flags in any list come back as text that callers must
     * parse.
     */
    public static class Config {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
