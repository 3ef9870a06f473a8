/*
 * Shared string constants for the SDK. They cover shared-preference file and key names for privacy
 * consent, its secondary confirmation and activation-report flags, names of environment entries,
 * and fixed lists of game codes and monitoring plugin names.
 */
package com.pritatix.sdk;

public class SdkConstant {
     public static final String SOCIAL_PLUG_WX = "WXShare";
     public static final String SOCIAL_PLUG_QQ = "QQShare";

    //new privacy policy
    public static final String POLICY_EXIST_FILE="policy_exist_file";
    public static final String POLICY_EXIST_KEY="policy_exist_type";

    //Secondary Confirmation of Privacy Policy
    public static final String PROTOCOL_EXIST_FILE="protocol_exist_file";
    public static final String PROTOCOL_EXIST_KEY="protocol_exist_type";

    //Activated report records if they have been reported
    public static final String ACTIVATE_REPORT_FILE="activate_report_file";
    /**
     * Separate file and key pairs keep each activation report's flag apart, so one report being
     * recorded does not mark the others as done.
     */
    public static final String ACTIVATE_REPORT_FILE_ADJUST="activate_report_file_adjust";
    public static final String ACTIVATE_REPORT_FILE_FIREBASE="activate_report_file_firebase";
    public static final String ACTIVATE_REPORT_KEY="activate_reported_type";
    public static final String ACTIVATE_REPORT_KEY_ADJUST="activate_reported_type_adjust";
    public static final String ACTIVATE_REPORT_KEY_FIREBASE="activate_reported_type_firebase";

    public static final String ENV_HOTFIX_VERSION = "HotfixVersion";
    public static final String ENV_EXTERNAL_DIR = "ExternalDir";
    public static final String ENV_FILE_DIR = "FilesDir";

    public static final String[] NEW_MAC_GAMES = new String[]{
            "csj"
    };
    //Monitors the plugins needed
     public static final String[] MONITOR_PLUGS = new String[]{
             "TouTiao"
             ,"GdtLog"
             ,"Ksmonitor"
             , "UcToutiao"
     };
}
