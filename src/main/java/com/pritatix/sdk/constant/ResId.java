/*
 * String constants grouped in nested classes: fully qualified service class names for reflective
 * loading and a resource name looked up at run time.
 */
package com.pritatix.sdk.constant;

/**
 * 反射用的类名和按名称查找的资源名
 */
public class ResId {

    public static class clazz {
        // 雷霆账号服务，本渠道包不带
        public static final String pritatix_service = "com.pritatix.sdk.pritatix.PritatixService";
        public static final String channel_service = "com.pritatix.sdk.channel.ChannelService";
    }

    public static class id {
        public static final String lt_common_dialog_style = "lt_common_dialog_style";
    }
}
