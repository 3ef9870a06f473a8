/*
 * Runs the SDK's startup sequence and forwards account and payment calls to PlugManager. initSDk
 * stores the activity and picks a path: channels starting with "31" go straight to configuration,
 * and the rest first show the privacy dialog if it has not been accepted, then request
 * permissions. afterRequestPermission starts configuration, and its result code comes back through
 * onConfigSDK. onConfigSDK either finishes init, notifying observers and the init callback, or
 * blocks the app and kills the process. The same object is passed to the services as both
 * Observable and CallBackService.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.service.DownloadHtmlManager;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;

import java.util.Observable;

/**
 * 雷霆SDK相关的回调接口
 */
public class PritatixCommon extends Observable implements CallBackService {

    /**
     * Null until initSDk runs, so afterRequestPermission, onConfigSDK and savePreConfig must not
     * be called before it.
     */
    private Activity mActivity;

    /**
     * Receives the init result (true on result 1, false on result 2) and may be null, so each use
     * is null-checked.
     */
    private Callable<Boolean> mCallback;

    public PritatixCommon(Callable<Boolean> mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * 初始化
     * @param activity 游戏的 activity
     */
    public void initSDk(Activity activity) {
        mActivity = activity;
        // A channel number starting with "31" skips both the privacy dialog and the permission
        // request.
        if (SdkConfigManager.getInstanse().getChannelNo().startsWith("31")) {
            this.afterRequestPermission();
        } else {
            String game = SdkConfigManager.getInstanse().getGame();
            String appPre = "lt";
            // The prefix passed to the dialog is "jys" when PreCheck.isNum accepts the game value,
            // and "lt" otherwise.
            if (PreCheck.isNum(game)) {
                appPre = "jys";
            } // 其他就算lt前缀
            if (!SdkConfigManager.getInstanse().isPrivacyPolicyExist(activity, SdkConstant.POLICY_EXIST_FILE, SdkConstant.POLICY_EXIST_KEY)) {
                PrivacyPolicyIndexDialog privacyPolicyDialog = new PrivacyPolicyIndexDialog(activity, appPre);
                privacyPolicyDialog.setOnClickBottomListener(new PrivacyPolicyIndexDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // 只有同意才会添加，不同意就每次都会弹出来
                        SdkConfigManager.getInstanse().addAgreePrivacyPolicy(activity,
                                SdkConstant.POLICY_EXIST_FILE, SdkConstant.POLICY_EXIST_KEY);
                        // Both grant and denial call afterRequestPermission, so configuration goes
                        // ahead even if the user refuses.
                        PermissionUtil.requestPermission(
                                PritatixCommon.this.mActivity, 260,
                                ResUtil.getString(PritatixCommon.this.mActivity, "lt_request_permission_msg"),
                                0, new PermissionUtil.PermissionGrant() {
                                    @Override
                                    public void onPermissionGranted(int requestCode) {
                                        PritatixCommon.this.afterRequestPermission();
                                    }
                                }, new PermissionUtil.PermissionDenied() {
                                    @Override
                                    public boolean onPermissionDenied(int requestCode) {
                                        PritatixCommon.this.afterRequestPermission();
                                        return true;
                                    }
                                });
                    }
                });
                privacyPolicyDialog.show();
            } else {
                // With the policy already accepted, the same permission request is made directly,
                // differing only in the fourth argument (1 here, 0 after the dialog).
                PermissionUtil.requestPermission(mActivity, 260,
                        ResUtil.getString(mActivity, "lt_request_permission_msg"),
                        1, new PermissionUtil.PermissionGrant() {

                            @Override
                            public void onPermissionGranted(int requestCode) {

                                PritatixCommon.this.afterRequestPermission();

                            }
                        },
                        new PermissionUtil.PermissionDenied() {
                            @Override
                            public boolean onPermissionDenied(int requestCode) {

                                PritatixCommon.this.afterRequestPermission();
                                return true;
                            }
                        });
            }
        }
    }

    private void afterRequestPermission() {
        // savePreConfig and the HTML update check are not placed inside this callback, so they do
        // not wait for or depend on the config result.
        SdkConfigManager.getInstanse().initConfig(mActivity, new Callable<Integer>() {

            @Override
            public void call(Integer integer) {
                PritatixCommon.this.onConfigSDK(integer);

            }
        });

        this.savePreConfig();
        DownloadHtmlManager.getInstance().checkHtmlUpdate(mActivity);
    }

    /**
     * 1：初始化完成
     * 2：安装包异常，提示后退出进程
     */
    public void onConfigSDK(final int result) {

        // Posted to the UI thread because this work builds an AlertDialog and initializes plugins
        // on the activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 1) {
                    PlugManager.getInstance().initOnActivity(mActivity);
                    // Without setChanged, Observable.notifyObservers returns without notifying
                    // anyone.
                    setChanged();
                    notifyObservers();
                    // The shared flag is set before the callback runs, so code that reads
                    // PritatixSDK.mInitFinnish from the callback sees the new value.
                    PritatixSDK.mInitFinnish = true;
                    if (mCallback != null) {
                        mCallback.call(PritatixSDK.mInitFinnish);
                    }
                } else if (result == 2) {
                    // Result codes other than 1 and 2 match neither branch, so the flag keeps its
                    // old value and the callback is not called.
                    PritatixSDK.mInitFinnish = false;
                    if (mCallback != null) {
                        mCallback.call(PritatixSDK.mInitFinnish);
                    }
                    // The dialog cannot be cancelled, and its only button ends the process.
                    new AlertDialog.Builder(mActivity).setTitle(ResUtil.getString(mActivity, "lt_package_abnormal_text")).setMessage(ResUtil.getString(mActivity, "lt_package_abnormal_msg"))
                            .setCancelable(false)
                            .setPositiveButton(ResUtil.getString(mActivity, "lt_confirm_text"), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {

                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    }
                            ).show();
                }
            }
        });

    }

    public void savePreConfig() {
        // Stores the device language under key "language" in the "preConfig" preferences.
        PreferencesUtil.savePreferences(mActivity, "preConfig", "language", PhoneUtil.getLanguage(mActivity));
    }

    @Override
    public void registerCallBack(String param, IPritaTixCallback callBack) {
        // The callBack argument is unused here and in the login, pay and logout handlers, which
        // pass only param on to PlugManager.
        PlugManager.getInstance().register(param);
    }

    @Override
    public void loginCallBack(String param, IPritaTixCallback callBack) {
        PlugManager.getInstance().login(param);
    }

    /**
     * Cancel and quit do nothing here.
     */
    @Override
    public void cancelCallBack(String param, IPritaTixCallback callBack) {

    }

    @Override
    public void payCallBack(String param, IPritaTixCallback callBack) {
        PlugManager.getInstance().pay(param);
    }

    @Override
    public void logoutCallBack(String param, IPritaTixCallback callBack) {
        PlugManager.getInstance().logout(param);
    }

    @Override
    public void quitCallBack(String param, IPritaTixCallback callBack) {

    }

}
