package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * SDK初始化
 */
public class PritatixSDK {

    // 是否已初始化SDK
    public static boolean mInitFinnish = false;
    /**
     * Lets initSDK skip the application-stage setup when it has already run.
     */
    private static boolean initFromApplication = false;
    private static boolean initFlag = false;

    // 服务
    private static BaseService mPritatixService = null;
    private static BaseService mChannelService = null;

    /**
     * Default service: the pritatix service if it was created, else the channel service.
     * getInstance(String) can reassign it.
     */
    private static IChannelService _instance = null;

    /**
     * @deprecated 已废弃，请使用{@link #initSDK(Activity, IPritaTixCallback)} 代替
     */
    @Deprecated
    public synchronized static void initSDK(Activity activity) {
        initSDK(activity, null);
    }

    /**
     * 获取oaid
     * @param context Context
     */
    private static void setOaid(final Context context) {
        // OAID is fetched only on API 29 and above. Otherwise moaid is not set here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            PhoneUtil.getOAID(context, new Callable<Object>() {
                @Override
                public void call(Object objOAID) {
                    // A null result becomes the string "null".
                    String oAID = String.valueOf(objOAID);
                    SdkConfigManager.getInstanse().setOaid(oAID);
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取oaid为：" + oAID);
                }
            });
        }
    }

    public synchronized static void initPlugAndConfigOnApplication(Context context) {
        PropertiesUtil.defaultProperties(context);
        SdkConfigManager.getInstanse().loadLocalSdkConfig(context);
        PlugManager.getInstance().initOnApplication(context);
        // 设置 oaid
        setOaid(context);
        // Set last, so if an earlier step throws, the next initSDK repeats this setup.
        initFromApplication = true;
    }

    public synchronized static void initSDK(final Activity activity, final IPritaTixCallback callback) {
        // An empty listener, so callers who pass none receive no init result.
        initSDK(activity, callback, new Callable<Boolean>() {
            @Override
            public void call(Boolean b) {

            }
        });
    }

    public synchronized static void initSDK(final Activity activity, final IPritaTixCallback callback, final IPritaTixInitCallback initCallback) {
        initSDK(activity, callback, new Callable<Boolean>() {
            @Override
            public void call(Boolean b) {
                // initCallback is used without a null check when the result arrives.
                initCallback.initCommplete(b);
            }
        });
    }

    /**
     * 游戏初始化该sdk调用这个方法
     * @param activity 游戏的activity
     * @param callback 多渠道配置
     * @param initCallback 雷霆sdk初始化成功失败回调
     */
    public synchronized static void initSDK(final Activity activity, final IPritaTixCallback callback, final Callable<Boolean> initCallback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 initSDK 接口");
        if (!initFromApplication) {
            // With no call from Application, the activity serves as the context for the same
            // setup.
            PritatixSDK.initPlugAndConfigOnApplication(activity);
        }
        PritatixSDK.initEnv(activity);
        PritatixSDK.initService(activity, callback, initCallback);
    }

    /**
     * 通过反射创建雷霆服务和渠道服务，并依次初始化
     *
     * @param activity game activity
     * @param callback 传给各服务的回调
     * @param initCallback 初始化sdk成功与否回调
     */
    private static void initService(final Activity activity, IPritaTixCallback callback, final Callable<Boolean> initCallback) {
        PritatixCommon common = new PritatixCommon(initCallback);
        String channels = PropertiesUtil.getPropertiesValue("channels").trim();

        // Services are created once per process. A reused service keeps the PritatixCommon from the
        // first call, not this one.
        if (mPritatixService == null) {
            try {
                // A failed reflection leaves mPritatixService null, and setup continues with the
                // channel service only.
                mPritatixService = (BaseService) Class.forName(ResId.clazz.pritatix_service).getConstructor(Observable.class, CallBackService.class).newInstance(common, common);
            } catch (Exception e) {
                // silent
            }
        }

        // Example: "pritatix,abc" becomes ",abc", which splits to ["", "abc"]. "pritatix" alone
        // leaves channelList null.
        channels = channels.replace("pritatix", "");

        String[] channelList = null;

        if (!TextUtils.isEmpty(channels)) {
            channelList = channels.split(",");
        }

        if (mChannelService == null) {
            try {
                mChannelService = (BaseService) Class.forName(ResId.clazz.channel_service).getConstructor(String[].class, Observable.class, CallBackService.class)
                        .newInstance(channelList, common, common);
            } catch (Exception e) {
                // silent
            }
        }
        // Common init starts before either service's initSDK.
        common.initSDk(activity);

        if (mPritatixService != null) {
            mPritatixService.initSDK(activity, callback);
        }
        if (mChannelService != null) {
            mChannelService.initSDK(activity, callback);
        }

        _instance = mPritatixService != null ? mPritatixService : mChannelService;
        // Set even when both services are null. getInitFlag also checks _instance.
        initFlag = true;
    }

    private static Map<String, String> mSdkEnv;

    private static void initEnv(Context context) {
        // 目前只获取这两个
        mSdkEnv = new HashMap<String, String>();
        mSdkEnv.put(SdkConstant.ENV_FILE_DIR, context.getFilesDir().getAbsolutePath());
        mSdkEnv.put(SdkConstant.ENV_HOTFIX_VERSION, PropertiesUtil.getPropertiesValue("hotfixVersion"));
    }

    /**
     * 获取sdk集合中的一些数据
     */
    public static String getEnv(String key) {
        if (mSdkEnv != null) {
            return mSdkEnv.get(key);
        }
        return null;
    }

    public static Boolean getInitFlag() {
        // True only after initService ran, a default service exists, and that service reports
        // init.
        return initFlag && null != _instance && _instance.isInit();
    }

    /**
     * 获取SDK统一实例
     * @return 接口类实例
     */
    public static IChannelService getInstance() {
        return _instance;
    }

    /**
     * @return 接口类实例
     */
    public static IChannelService getInstance(String pritatixSdk) {
        // "pritatix" makes the pritatix service the default. "channel" returns the channel service
        // without changing the default. Any other value is set as the channel name and makes the
        // channel service the default.
        if ("pritatix".equals(pritatixSdk)) {
            return (_instance = mPritatixService);
        } else if ("channel".equals(pritatixSdk)) {
            return mChannelService;
        } else {
            mChannelService.setChannel(pritatixSdk);
            return (_instance = mChannelService);
        }
    }

    /**
     * SDK做销毁处理
     */
    public synchronized static void destroy() {
        // Only the default service is destroyed. The static service fields stay set, so a later
        // initSDK reuses them.
        if (null != _instance) {
            _instance.destroy();
            _instance = null;
        }
    }

}
