/*
 * Base for each channel SDK: subclasses drive the channel's own login and payment, while this
 * class verifies logins and creates orders with the server on background threads. Worker threads
 * never call the callbacks themselves; they post Messages or Runnables to mHandler, which builds
 * the result map and hands the same JSON first to mIPritaTixCallback and then to mCallBackService.
 * A payment runs generateOrder, then the subclass's doChannelPay, and ends when MSG_PAY_SUCCESS or
 * MSG_PAY_FAIL reaches mHandler. mIPritaTixCallback and mCallBackService are not set here;
 * ChannelService assigns them after construction.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ObjectUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 渠道SDK的基类。结果在主线程交给游戏的回调和CallBackService
 */
public abstract class ChannelSdkBase {

    /**
     * Message codes handled by mHandler; any other what value falls through to the default branch
     * and is ignored.
     */
    protected static final int MSG_LOGIN = 1;
    protected static final int MSG_PAY_SUCCESS = 5;
    protected static final int MSG_PAY_FAIL = 6;
    protected static final int MSG_LOGOUT = 7;
    protected static final int MSG_QUIT = 8;
    /**
     * Connect and read timeout, in milliseconds, for both server posts.
     */
    private static final int TIMEOUT = 5000;

    protected Activity mActivity;
    protected String mGame;
    protected String mChannelNo;
    protected IPritaTixCallback mIPritaTixCallback;
    /**
     * In this class it is set by generateOrder and cleared only when MSG_PAY_SUCCESS or
     * MSG_PAY_FAIL is handled on the main thread.
     */
    protected boolean isPaying = false;
    /**
     * Package-private so ChannelService can inject it after construction; it is null until then.
     */
    CallBackService mCallBackService;
    /**
     * Server order number of the current payment: cleared when a new order starts, filled from the
     * order reply, and copied into the pay result.
     */
    private String mPritatixNo;

    /**
     * Bound to the main looper, so every result reaches the game on the UI thread whichever worker
     * thread posted it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // peekData returns null for a message sent without a bundle, such as
            // sendEmptyMessage(MSG_PAY_FAIL); the pay and quit branches do not read it.
            Bundle data = msg.peekData();
            switch (msg.what) {
                case MSG_LOGIN:
                    onLoginResult(data);
                    break;
                case MSG_PAY_SUCCESS:
                case MSG_PAY_FAIL:
                    // Cleared before calling out, so isPaying is already false while the callbacks
                    // run.
                    isPaying = false;
                    boolean success = msg.what == MSG_PAY_SUCCESS;
                    // Status "1" means success and "2" failure; the memo for each is fixed text.
                    Map<String, Object> pay = result(success ? "1" : "2", success ? "支付成功" : "支付失败");
                    // Null when the order request failed before an order number arrived, because
                    // generateOrder cleared it.
                    pay.put("pritatixNo", mPritatixNo);
                    String payResult = ObjectUtil.toJson(pay);
                    mIPritaTixCallback.payCallBack(payResult);
                    mCallBackService.payCallBack(payResult, mIPritaTixCallback);
                    break;
                case MSG_LOGOUT:
                    // A logout is reported as failed only when the message carries status "2"; a
                    // missing bundle or any other status gives the fixed success result.
                    String logoutResult = data != null && "2".equals(data.getString("status"))
                            ? ObjectUtil.toJson(result("2", data.getString("memo"))) : ObjectUtil.toJson(result("1", "注销成功"));
                    mIPritaTixCallback.logoutCallBack(logoutResult);
                    mCallBackService.logoutCallBack(logoutResult, mIPritaTixCallback);
                    break;
                case MSG_QUIT:
                    String quitResult = ObjectUtil.toJson(result("1", "退出游戏"));
                    mIPritaTixCallback.quitCallBack(quitResult);
                    mCallBackService.quitCallBack(quitResult, mIPritaTixCallback);
                    break;
                default:
                    break;
            }
        }
    };

    public ChannelSdkBase(Activity activity, String game) {
        mActivity = activity;
        mGame = game;
        // The channel number is read once here and not refreshed afterwards.
        mChannelNo = SdkConfigManager.getInstanse().getChannelNo();
    }

    public abstract void init();

    public abstract void doSdkLogin(IPritaTixCallback pritaTixCallback);

    public abstract void doSdkLogout(IPritaTixCallback pritaTixCallback);

    public abstract void doSdkPay(String payJson, IPritaTixCallback pritaTixCallback);

    /**
     * 下单成功后在主线程调起渠道支付
     *
     * @param bundle onGenerateOrder的结果，另有订单号pritatixNo
     */
    public abstract void doChannelPay(Bundle bundle);

    public abstract void doSdkQuit(IPritaTixCallback pritaTixCallback);

    public abstract void loginReport(String data);

    public abstract void levelUpReport(String data);

    public abstract void onDestroy();

    /**
     * @return 登录验证参数：game和channelNo
     */
    protected Map<String, Object> getVerifyParams() {
        // Returns a new map on each call, so fields a subclass adds do not carry over to later
        // calls.
        Map<String, Object> params = new HashMap<>();
        params.put("game", mGame);
        params.put("channelNo", mChannelNo);
        return params;
    }

    protected String loginFormat(Map<String, Object> params) {
        // Wraps the serialised map in a single form field named params; payFormat does the same
        // and exists so each can be overridden separately.
        return String.format("params=%s", ObjectUtil.toJson(params));
    }

    protected String payFormat(Map<String, Object> params) {
        return String.format("params=%s", ObjectUtil.toJson(params));
    }

    /**
     * @return 游戏的支付参数：amount（分）、extInfo、roleId、userId
     */
    protected Map<String, Object> getPayParams(String payJson) {
        // JsonUtil.fromJson returns null for null input or text that is not a JSON object, so bad
        // payJson becomes an empty map rather than an error; numbers arrive as Long or Double,
        // e.g. amount 600 as Long 600.
        Map<String, Object> params = JsonUtil.fromJson(payJson);
        return params == null ? new HashMap<String, Object>() : params;
    }

    /**
     * 子线程提交登录验证，成功时onLoginVerify的结果作为登录结果
     */
    protected void loginVerify(final String body, final IChannelLoginData loginData) {
        // Runs off the main thread because HttpUtil blocks on the network; every outcome goes back
        // through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = post(SdkConfigManager.getInstanse().getLoginUrl(), body);
                // A transport error, a non-200 reply or a status other than "success" all arrive
                // here as null and are reported as code -2.
                if (data == null) {
                    loginFailNotify(-2, "登录验证失败");
                    return;
                }
                // The subclass's bundle must be non-null and is where the result's userId comes
                // from; sid and isNew from the reply are then added and overwrite any same-named
                // keys.
                Bundle bundle = loginData.onLoginVerify(data);
                bundle.putString("sid", data.get("sid"));
                // isNew is true only for the exact text "1"; it makes onLoginResult also send
                // registerCallBack.
                bundle.putBoolean("isNew", "1".equals(data.get("isNew")));
                // No status key is set on this path, so onLoginResult falls back to "1" and treats
                // it as success.
                Message msg = mHandler.obtainMessage(MSG_LOGIN);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 登录失败
     *
     * @param code 失败码
     */
    protected void loginFailNotify(int code, String memo) {
        // Only status and memo are set, so for loginFailNotify(-2, ...) the result has status
        // "-2", no account fields, and no register callback since isNew is absent.
        Bundle bundle = new Bundle();
        bundle.putString("status", String.valueOf(code));
        bundle.putString("memo", memo);
        Message msg = mHandler.obtainMessage(MSG_LOGIN);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * 子线程向服务器下单，成功时onGenerateOrder的结果加上订单号pritatixNo交给doChannelPay
     */
    protected void generateOrder(final String body, final IChannelPayData payData) {
        // Both fields are reset on the calling thread before the worker starts.
        isPaying = true;
        mPritatixNo = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = post(SdkConfigManager.getInstanse().getPayUrl(), body);
                if (data == null) {
                    // No order: the fail branch in mHandler reports status "2" with a null
                    // pritatixNo.
                    mHandler.sendEmptyMessage(MSG_PAY_FAIL);
                    return;
                }
                final Bundle bundle = payData.onGenerateOrder(data);
                // Stored before doChannelPay runs, so the later pay result message can include it.
                mPritatixNo = data.get("pritatixNo");
                bundle.putString("pritatixNo", mPritatixNo);
                // Hands the bundle to doChannelPay on the main thread through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doChannelPay(bundle);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the game's login result from a bundle produced either by loginVerify, which has no
     * status and so counts as success, or by loginFailNotify, whose status is the failure code.
     */
    private void onLoginResult(Bundle data) {
        String status = data.getString("status", "1");
        Map<String, Object> login = result(status, data.getString("memo", "登录成功"));
        // Account fields are added only on success; a failure result holds just status and memo.
        if ("1".equals(status)) {
            login.put("userId", data.getString("userId"));
            login.put("sid", data.getString("sid"));
            login.put("channelNo", mChannelNo);
        }
        String loginResult = ObjectUtil.toJson(login);
        mIPritaTixCallback.loginCallBack(loginResult);
        // For a new account the register event is sent before the login event, both after the game
        // has its result.
        if (data.getBoolean("isNew")) {
            mCallBackService.registerCallBack(loginResult, mIPritaTixCallback);
        }
        mCallBackService.loginCallBack(loginResult, mIPritaTixCallback);
    }

    /**
     * @return 服务器应答{"status":"success","data":{...}}中的data，其他应答为null
     */
    private Map<String, String> post(String url, String body) {
        try {
            // Any exception inside the try, from an unparsable reply or a missing data object,
            // makes the method return null.
            JSONObject json = new JSONObject(HttpUtil.httpPost(url, body, TIMEOUT));
            if (!"success".equals(json.optString("status"))) {
                return null;
            }
            JSONObject data = json.getJSONObject("data");
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value is flattened to text with optString, so the number 12 becomes "12"
                // and a nested object becomes its JSON text.
                map.put(key, data.optString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every result map starts with exactly these two keys; callers add more.
     */
    private static Map<String, Object> result(String status, String memo) {
        Map<String, Object> result = new HashMap<>();
        result.put("status", status);
        result.put("memo", memo);
        return result;
    }

    /**
     * Subclass hook turning the verified login reply into the result bundle; it is called on the
     * worker thread.
     */
    public interface IChannelLoginData {
        Bundle onLoginVerify(Map<String, String> loginData);
    }

    /**
     * Subclass hook turning the order reply into the bundle given to doChannelPay; it is called on
     * the worker thread and its result is used without a null check.
     */
    public interface IChannelPayData {
        Bundle onGenerateOrder(Map<String, String> map);
    }
}
