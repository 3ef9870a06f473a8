/*
 * Loads, verifies and exposes the SDK's remote configuration, falling back to a copy cached in app
 * storage or to a value packaged in the properties. initConfig runs on a worker thread. It loads
 * the local config, fetches a fresh one over HTTP with retries, and applies the result to the URL
 * fields and name/value maps through parseSdkConfig. It then rewrites the disk cache when the
 * fetched token differs. Network and cached payloads both pass through verifyAndGetConfig before
 * use. The other methods read those fields and maps, manage privacy-consent flags and encrypted
 * per-game consent records, and report consent decisions to a log endpoint.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.SdkConfig;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton reached through getInstanse. Its fields are written on initConfig's
 * worker thread and read from other threads, so the scalar config fields are volatile and the maps
 * are synchronized wrappers.
 */
public class SdkConfigManager {

    /**
     * Values passed to initConfig's callback. STATUS_INVALID means neither the cached nor the
     * packaged config could be read; every other completed run reports STATUS_SUCCESS.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 0;
    public static final int STATUS_INVALID = 2;

    /**
     * Holds the raw HTTP response text, not the decrypted config, so getLocalSdkConfig can re-run
     * the same token check when it loads the file.
     */
    public static final String SDKCONFIG_SAVE_FILE = "sdkconfig.txt";


    /**
     * Used both as the first request's timeout and as the elapsed-time budget in milliseconds
     * after which the local config is applied.
     */
    public static final int TIMEOUT_DEFAULT = 3000;                                     //default time out

    /**
     * Its token is compared with the fetched config's token to decide whether the disk cache must
     * be rewritten.
     */
    private volatile SdkConfig mLocalSdkConfig;
    private String mOaid = "";
    private String mGame;                                                               //game code
    private String mChannelNo;                                                          //channel type
    private String mMedia;                                                              //package media
    private String mPlatform;
    /**
     * Entries in these maps accumulate over every parseSdkConfig call and are never cleared, so a
     * later config only overwrites names it repeats.
     */
    private Map<String, String> mUrlApiMap = Collections.synchronizedMap(new HashMap<String, String>());                                //api configuration
    private Map<String, String> mPlugConfigMap = Collections.synchronizedMap(new HashMap<String, String>());                            //plug-in configuration
    private Map<String, String> mChannelConfigMap = Collections.synchronizedMap(new HashMap<String, String>());                         //Channel configuration
    private Map<String, String> mPayConfigMap = Collections.synchronizedMap(new HashMap<String, String>());                             //Payment configuration
    private Map<String, String> mValueConfigMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Stays null until the initConfig worker thread finishes.
     */
    private volatile String mApkSign;

    private volatile String payUrl;
    private volatile String loginUrl;
    private volatile String accountUrl;
    private volatile String kernelUrl;
    private volatile String logUrl;
    private volatile String helpUrl;
    private volatile String bbsUrl;
    private volatile String recordBattery;

    /**
     * Game, channel and media codes are fixed at construction; mPlatform and mOaid are filled in
     * later through their setters.
     */
    private SdkConfigManager() {
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mChannelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        mMedia = PropertiesUtil.getPropertiesValue("media");
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * only once.
     */
    public static SdkConfigManager getInstanse() {
        return SdkConfigManagerHolder.INSTANCE;
    }

    /**
     * Returns at once; all work, including the single callback call, happens on a new thread.
     */
    public void initConfig(final Context context, final Callable<Integer> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips the disk read when loadLocalSdkConfig has already filled the field.
                if (mLocalSdkConfig == null) {
                    mLocalSdkConfig = getLocalSdkConfig(context);
                }

                // Without a local config there is no fallback and nothing to compare tokens
                // against, so the run reports STATUS_INVALID and makes no request.
                if (mLocalSdkConfig == null) {
                    if (callback != null) {
                        callback.call(STATUS_INVALID);
                    }
                    return;
                }

                String version = PropertiesUtil.getPropertiesValue(mGame + "_version");
                String server =  PropertiesUtil.getPropertiesValue("sdkConfigUrl");
                if(TextUtils.isEmpty(server)){
                    server = "https://cfgsdk.config-service.example";
                }

                StringBuffer url = new StringBuffer();
                url.append(server).append("/").append(mGame).append("/").append(version);

                int timeOut = TIMEOUT_DEFAULT;
                int retry = 3;          // retry count
                long start = new Date().getTime();
                String http_string = null;
                SdkConfig sdkConfig = null;
                boolean leiAfter = false;
                // Trace with every request failing and each taking the full timeout: try 0 fails
                // after 3000 ms, the budget is spent, so the local config is applied, SUCCESS is
                // reported and leiAfter is set; try 1 fails and raises timeOut to 4000; try 2 uses
                // 4000 and fails. A success on a later try still replaces the local settings.
                for (int times = 0; times < retry; times++) {
                    http_string = HttpUtil.httpGet(url.toString(), timeOut);
                    sdkConfig = verifyAndGetConfig(http_string);
                    if (sdkConfig != null) {
                        parseSdkConfig(sdkConfig);
                        // After the local fallback has been reported, a late network success
                        // updates the settings silently, so the callback fires only once.
                        if (!leiAfter && callback != null) {
                            callback.call(STATUS_SUCCESS);
                        }
                        break;
                    } else {
                        if (!leiAfter) {
                            //network timeout, use the local configuration
                            if (times == retry - 1 || new Date().getTime() - start >= TIMEOUT_DEFAULT) {
                                parseSdkConfig(mLocalSdkConfig);
                                if (callback != null) {
                                    callback.call(STATUS_SUCCESS);
                                }
                                leiAfter = true;
                            }
                        } else if (times < retry - 1) {
                            timeOut += 1000;
                        }
                    }
                }

                // Only a verified fetched config is cached. Both tokens are MD5 values over the
                // encrypted body, so an unchanged payload is not rewritten. Because the loop
                // breaks on success, http_string is the text that produced sdkConfig.
                if (sdkConfig != null && !sdkConfig.getToken().equals(mLocalSdkConfig.getToken()) ) {
                    String path = context.getFilesDir().getPath() + "/pritatixSdk";
                    try {
                        FileUtil.saveData(http_string, path, SDKCONFIG_SAVE_FILE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                mApkSign = ApkUtil.getApkFileSign(context);
            }
        }).start();
    }


    /**
     * Expects JSON with "token" and "SdkConfig" fields. The token must equal the MD5 of the
     * SdkConfig string plus a fixed suffix; only then is the string DES-decrypted and parsed, and
     * the token is stored on the result. Null input, a missing field, a token mismatch or a failed
     * decryption all give null.
     */
    private SdkConfig verifyAndGetConfig(String http_string) {
        if (http_string == null) {
            return null;
        }
        Map<?, ?> json = JsonUtil.fromJson(http_string);
        if (json != null && json.get("token") != null && json.get("SdkConfig") != null) {
            String token = json.get("token").toString();
            String sdkConfig = json.get("SdkConfig").toString();
            String tokenLocal = MD5Util.getMD5(sdkConfig + "SDK_SECRET_PLACEHOLDER");
            if (tokenLocal != null && tokenLocal.equals(token)) {
                String decry = DesUtil.decrypt(sdkConfig,"CONFIG_DES_KEY_PLACEHOLDER");
                if (decry != null) {
                    SdkConfig object = JsonUtil.getInstance().fromJson(decry, SdkConfig.class);
                    if (object != null) {
                        object.setToken(token);
                    }
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * The cached file is tried first and checked exactly like a network response; any exception
     * while loading it falls through to the packaged value. The packaged value, keyed by game
     * code, is decrypted without a token check. Its token is then computed the same way, so it
     * matches a network response with the same encrypted body.
     */
    private SdkConfig getLocalSdkConfig(Context context) {
        String path = context.getFilesDir().getPath() + "/pritatixSdk";
        SdkConfig sdkConfig = null;
        try {
            String config = FileUtil.loadData(path, SDKCONFIG_SAVE_FILE);
            sdkConfig = verifyAndGetConfig(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sdkConfig == null) {

            String fileConfig = PropertiesUtil.getPropertiesValue(mGame);
            String decryConfig = DesUtil.decrypt(fileConfig,"CONFIG_DES_KEY_PLACEHOLDER");

            if (decryConfig != null) {
                sdkConfig = JsonUtil.getInstance().fromJson(decryConfig, SdkConfig.class);
                if (sdkConfig != null) {
                    sdkConfig.setToken(MD5Util.getMD5(fileConfig + "SDK_SECRET_PLACEHOLDER"));
                }
            }
        }
        return sdkConfig;
    }

    /**
     * The URL fields are overwritten unconditionally, so a field missing from the config becomes
     * null. Each array is merged into its map by name, and a later duplicate name in the same
     * array wins.
     */
    private void parseSdkConfig(SdkConfig sdkConfig) {
        payUrl = sdkConfig.getPayUrl();
        loginUrl = sdkConfig.getLoginUrl();
        accountUrl = sdkConfig.getAccountUrl();
        kernelUrl = sdkConfig.getKernelUrl();
        logUrl = sdkConfig.getLogUrl();
        helpUrl = sdkConfig.getHelpUrl();
        bbsUrl = sdkConfig.getBbsUrl();
        recordBattery= sdkConfig.getRecordBattery();

        SdkConfig.Config[] apis = sdkConfig.getUrlApis();
        if (apis != null) {
            for (SdkConfig.Config api : apis) {
                mUrlApiMap.put(api.getName(), api.getValue());
            }
        }

        SdkConfig.Config[] channels = sdkConfig.getChannels();
        if (channels != null) {
            for (SdkConfig.Config channel : channels) {
                mChannelConfigMap.put(channel.getName(), channel.getValue());
            }
        }

        SdkConfig.Config[] plugs = sdkConfig.getPlugs();
        if (plugs != null) {
            for (SdkConfig.Config plugin : plugs) {
                mPlugConfigMap.put(plugin.getName(), plugin.getValue());
            }
        }

        SdkConfig.Config[] pays = sdkConfig.getPayWays();
        if (pays != null) {
            for (SdkConfig.Config pay : pays) {
                mPayConfigMap.put(pay.getName(), pay.getValue());
            }
        }

        if (sdkConfig.getResValues() != null) {
            for (SdkConfig.Config value : sdkConfig.getResValues()) {
                mValueConfigMap.put(value.getName(), value.getValue());
            }
        }
    }

    /**
     * Synchronous counterpart to the first half of initConfig. Setting mLocalSdkConfig here makes
     * a later initConfig skip the disk read.
     */
    public void loadLocalSdkConfig(Context context) {
        mLocalSdkConfig = getLocalSdkConfig(context);
        if (mLocalSdkConfig != null) {
            parseSdkConfig(mLocalSdkConfig);
        }
    }

    public String getUrlApi(String key) {
        return mUrlApiMap.get(key);
    }

    public void setUrlApi(String key, String value) {
        mUrlApiMap.put(key, value);
    }

    /**
     * A non-empty value from the server config takes precedence; otherwise the Android string
     * resource with the same name is used.
     */
    public String getResValue(Context context, String key) {
        if (!TextUtils.isEmpty(mValueConfigMap.get(key))) {
            return mValueConfigMap.get(key);
        }
        return ResUtil.getString(context, key);
    }

    /**
     * Map values are stored as JSON text and parsed on every call. A missing or unparsable entry
     * yields a new empty map, so callers never receive null.
     */
    public Map<String, Object> getChannelConfig(String channelNo) {
        Map<String, Object> config = JsonUtil.fromJson(mChannelConfigMap.get(channelNo));
        if (config == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, channelNo + "渠道获取配置参数失败");
            return new HashMap<String, Object>();
        }
        return config;
    }

    public Map<String, Object> getPlugConfig(String plugType) {
        Map<String, Object> config = JsonUtil.fromJson(mPlugConfigMap.get(plugType));
        if (config == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, plugType + "插件获取配置参数失败");
            return new HashMap<String, Object>();
        }
        return config;
    }

    public Map<String, Object> getPayConfig(String payKey) {
        Map<String, Object> config = JsonUtil.fromJson(mPayConfigMap.get(payKey));
        if (config == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, payKey + "支付方式获取配置参数失败");
            return new HashMap<String, Object>();
        }
        return config;
    }
    public void setRecordBattery(String recordBattery){this.recordBattery = recordBattery;}
    public String getRecordBattery(){return  this.recordBattery; }
    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    public String getKernelUrl() {
        return kernelUrl;
    }

    public void setKernelUrl(String kernelUrl) {
        this.kernelUrl = kernelUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }

    public String getGame() {
        return mGame;
    }

    public String getChannelNo() {
        return mChannelNo;
    }

    public String getMedia() {
        return mMedia;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getApkSign() {
        return mApkSign;
    }

    public String getOaid() {
        return mOaid;
    }

    public void setOaid(String oaid) {
        mOaid = oaid;
    }

    //whether the privacy policy has been agreed to
    public boolean isPrivacyPolicyExist(Activity activity, String TypeFile, String TypeKey) {
        // A flag that was never written reads as false.
        return (boolean) SharedPreferencesUtil.get(activity, TypeFile, TypeKey, false);
    }

    /**
     * Returns the stored consent flag only while the app's dangerous-permission list matches the
     * one saved under game_channel. The first call just saves the list. For example, saved
     * ["CAMERA","PHONE"] and current "PHONE,CAMERA" pass, since the lengths match and the
     * intersection has 2 entries. Current "CAMERA,LOCATION" leaves 1 after retainAll, so the new
     * list is saved and false is returned. A null list, the value "STORAGE", or an unreadable
     * saved entry also give false.
     */
    public boolean isPrivacyPolicyExist(Activity activity) {
        try {
            //dangerous permission check
            String dangerousPermissions = PermissionUtil.getDangerousPermissions(activity);
            if (dangerousPermissions == null || dangerousPermissions.equals("STORAGE")) {
                throw new Exception("getDangerousPermissions == STORAGE");
            }
            String[] currentPermissions = dangerousPermissions.split(",");
            String spPermissionStr = (String) SharedPreferencesUtil.get(activity, mGame + "_" + mChannelNo, "");
            if (spPermissionStr == null || spPermissionStr.length() <= 0) {
                SharedPreferencesUtil.put(activity, mGame + "_" + mChannelNo, new Gson().toJson(currentPermissions));
            } else {
                try {
                    String[] savedPermissions = new Gson().fromJson(spPermissionStr, String[].class);
                    if (currentPermissions.length != savedPermissions.length) {
                        throw new Exception("权限不一致");
                    }
                    Set<String> permissionsSet = new HashSet<>(Arrays.asList(currentPermissions));
                    permissionsSet.retainAll(Arrays.asList(savedPermissions));
                    if (permissionsSet.size() < currentPermissions.length) {
                        throw new Exception("权限不一致");
                    }
                } catch (Exception e) {
                    //permissions changed, store the current set
                    SharedPreferencesUtil.put(activity, mGame + "_" + mChannelNo, new Gson().toJson(currentPermissions));
                    return false;
                }
            }
            return (boolean) SharedPreferencesUtil.get(activity, SdkConstant.POLICY_EXIST_FILE, SdkConstant.POLICY_EXIST_KEY, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    public void addAgreePrivacyPolicy(Activity activity, String TypeFile, String TypeKey) {
        // Stores true under the given file and key, which the three-argument isPrivacyPolicyExist
        // then reads.
        SharedPreferencesUtil.put(activity, TypeFile, TypeKey, true);
    }

    public void cancelPrivacyPolicy(Activity activity, String TypeFile, String TypeKey) {
        try {
            SharedPreferencesUtil.remove(activity, TypeFile, TypeKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * whether an agreement record for the current channel exists in the given file
     */
    public boolean isPrivacyPolicyReport(String recordFile) {
        // The file name is the game code, "_" and recordFile. Its decrypted content is a
        // comma-separated list of entries, each a channel type followed by a date. The method
        // returns true when any entry starts with the current channel type. An empty decryption
        // result or any exception deletes the file and yields false.
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        boolean isReport = false;
        String fileName = game + "_" + recordFile;
        try {
           String encrypted= FileUtil.loadPritatixData(fileName);
            if (TextUtils.isEmpty(encrypted)) {
                return isReport;
            }
            String records = DesUtil.decrypt(encrypted,"SDK_SECRET_PLACEHOLDER");
            if (TextUtils.isEmpty(records)) {
                FileUtil.deletePritatixFile(fileName);
            } else {
                String[] split = records.split(",");
                for (String value : split) {
                    if (value.startsWith(channelType)) {
                        isReport = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            FileUtil.deletePritatixFile(fileName);
        }
        return isReport;
    }

    /**
     * records the current channel's agreement, dated two years ahead
     */
    public void addAgreePrivacyPolicyRecord(String recordFile) {
        // Appends an entry made of the channel type and a yyyy-MM-dd date two years ahead. For
        // example, old records "3<date>" with channel "7" become "3<date>,7<date>". If the old
        // file cannot be decrypted to text, it is replaced by the new entry alone. Existing
        // entries for the same channel are kept, so repeated calls add more entries.
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        String fileName = game + "_" + recordFile;
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, 2);
        String expiryDate = DateUtil.getTimeFormat(calendar.getTime(), "yyyy-MM-dd");
        String param = channelType + expiryDate;
        try {

            String encrypted= FileUtil.loadPritatixData(fileName);
            String oldRecords = null;
            if (!TextUtils.isEmpty(encrypted)) {
                 oldRecords = DesUtil.decrypt(encrypted,"SDK_SECRET_PLACEHOLDER");
            }
            if (!TextUtils.isEmpty(oldRecords)) {
                param = oldRecords + "," + param;
            }
            String result = DesUtil.encrypt(param,"SDK_SECRET_PLACEHOLDER");
            FileUtil.savePritatixData(result, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * removes the current channel's agreement record
     */
    public void cancelPrivacyPolicyRecord(String recordFile) {
        // Removes the first entry starting with the channel type and re-saves the file. For
        // example, "A1,B2" with channel "A" becomes ",B2" after the replace and then "B2" after
        // dropping the leading comma. A lone "A1" becomes an empty string that is still encrypted
        // and saved. If no entry matches, the file is left unchanged.
        String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        String fileName = game + "_" + recordFile;
        try {
            String encrypted= FileUtil.loadPritatixData(fileName);
            if (TextUtils.isEmpty(encrypted)) {
                return;
            }
           String records = DesUtil.decrypt(encrypted,"SDK_SECRET_PLACEHOLDER");
            if (TextUtils.isEmpty(records)) {
                FileUtil.deletePritatixFile(fileName);
            } else {
                String[] split = records.split(",");
                for (int i = 0; i < split.length; i++) {
                    if (split[i].startsWith(channelType)) {
                        if (i == 0) {
                            records = records.replace(split[i], "");
                            if (split.length > 1) {
                                records = records.substring(1);
                            }
                        } else {
                            records = records.replace("," + split[i], "");
                        }
                        records = DesUtil.encrypt(records,"SDK_SECRET_PLACEHOLDER");
                        FileUtil.savePritatixData(records, fileName);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reports the user's privacy policy decision
     */
    public void reportPrivacyPolicyPermission(UserBean user, boolean isAgree, String click, String type, final Callable callable) {
        // Sends channel, account, game code and node ("2" for agree, "1" for decline). It also
        // sends extInfo as JSON, plus a sign that is the MD5 of updateTime and a fixed salt, so
        // the server can check it against the same timestamp. The body is form-encoded as
        // params=<json>. The callable receives null after any response, whether it is blank, a
        // success or a failure.
        Map<String, Object> params = new HashMap<>();
        params.put("channel", mChannelNo);
        params.put("account", user.getSid());
        params.put("gameCode", mGame);
        params.put("node", isAgree ? "2" : "1");
        Map<String, Object> extInfo = new HashMap<>();
        extInfo.put("click", click);
        extInfo.put("type", type);
        params.put("extInfo",  JsonUtil.getInstance().toJson(extInfo));
        String reportTime = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
        params.put("updateTime", reportTime);
        params.put("version", "1.0");
        params.put("sign", MD5Util.getMD5(reportTime + "REPORT_SALT_PLACEHOLDER"));

        HttpUtils.asyncPost("https://logmonitor.log-service.example/api/log_report!gdprAgreeLog.action",String.format("params=%s", ObjectUtil.toJson(params))  , new Callable<String>() {
            @Override
            public void call(String s) {
                if (PreCheck.isAnyBlank(s)) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                    if (callable != null) {
                        callable.call(null);
                    }
                    return;
                }
                BaseBean bean = JsonUtil.getInstance().fromJson(s, BaseBean.class);
                if (bean != null && "success".equals(bean.getStatus())) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission success");

                } else {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "reportPrivacyPolicyPermission fail");
                }
                if (callable != null) {
                    callable.call(null);
                }
            }
        });

    }

    /**
     * Initialization-on-demand holder; the JVM's class initialization guarantees that a single
     * INSTANCE is built.
     */
    private static class SdkConfigManagerHolder {
        private static final SdkConfigManager INSTANCE = new SdkConfigManager();
    }

}
