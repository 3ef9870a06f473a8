/*
 * Connects the game's channel layer to UCGameSdk: init registers an annotated event receiver and
 * starts the SDK, and the SDK reports outcomes back through that receiver rather than through
 * return values. Login, logout, pay and exit calls store the caller's callback and invoke the SDK,
 * and results reach the game as mHandler messages or through the inherited loginVerify and
 * generateOrder. Payment takes two steps: doSdkPay has generateOrder build a signed order, then
 * doChannelPay hands it to the SDK. isInit, set by the receiver, gates login, and onDestroy
 * unregisters the receiver unless init ended early.
 */
package com.pritatix.sdk.channel.uc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCLogLevel;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.NetUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class UcSdkUser extends ChannelSdkBase {
	
	/**
	 * Folder and file on external storage that record which sids have already been reported by
	 * reportMoveUserData.
	 */
	private static String FOLDER = ".ltuc"; 
	private static String FILE_NAME = "temp.properties"; 
	/**
	 * Set when init finishes a brought-to-front activity before registering the receiver, so
	 * onDestroy knows there is nothing to unregister.
	 */
	public boolean mRepeatCreate = false;
	/**
	 * Becomes true only in the event 1 handler; the event 2 handler and the exception path in init
	 * reset it to false.
	 */
	private boolean isInit = false;
	
	private UCGameSdk ucGameSdk;
	private Map<String, Object> configMap;
	
	@SuppressWarnings("unused")
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() { 
        @Subscribe(event = 1)
        private void onInitSucc() {
        	isInit = true;
        }
        @Subscribe(event = 2)
        private void onInitFailed(String paramString) {
        	isInit = false;
        	Toast.makeText(mActivity, "初始化失败:"+paramString, Toast.LENGTH_SHORT).show();
        }
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
        	// The SDK-provided sid and the configured appId, sent as gameId, are added to the
        	// common verify parameters before loginFormat and loginVerify send them.
        	Map param = getVerifyParams();
        	param.put("sid", sid);
        	param.put("gameId", configMap.get("appId"));
        	loginVerify(loginFormat(param), new IChannelLoginData() {
				@Override
				public Bundle onLoginVerify(Map<String, String> loginData) {
					Bundle userData = new Bundle();
					String userId = loginData.get("accountId");
					if (TextUtils.isEmpty(userId)) {
						userId = loginData.get("userId");
					}
					userData.putString("userId", userId);
					
					String creator = loginData.get("creator");
					if (!TextUtils.isEmpty(creator)) {
						// For creator "WDJ" the channel number is replaced for the rest of the
						// session, and only when the game is "wd" is the gift report sent.
						if ("WDJ".equals(creator)) {//豌豆夹注册用户,登录之后自动赠送特权包
							mChannelNo = "120002";
							if ("wd".equals(mGame)) {
								reportMoveUserData(userId, mChannelNo);
							}
						}
					}
					return userData;
				}});  
        }
        @Subscribe(event = 5)
        private void onLoginFailed(String paramString) {
        	loginFailNotify(-1, paramString);
        }
        @Subscribe(event = 13)
        private void onLogoutSucc() {
        	// Success sends MSG_LOGOUT with no data; the failure handler below sends the same
        	// message type carrying status "2" and a memo.
        	mHandler.sendEmptyMessage(MSG_LOGOUT);
        }
        @Subscribe(event = 14)
        private void onLogoutFailed() {
        	Message msg = mHandler.obtainMessage();
			Bundle mBundle = new Bundle();
			mBundle.putString("status", "2");
			mBundle.putString("memo", "注销失败，请重试");
			msg.setData(mBundle);
			msg.what = MSG_LOGOUT;
			mHandler.sendMessage(msg);
        }
        @Subscribe(event = 15)
        private void onExitSucc() {
        	mHandler.sendEmptyMessage(MSG_QUIT);
        }
        @Subscribe(event = 7)
        private void onPaySucc(OrderInfo paramOrderInfo) {
        	mHandler.sendEmptyMessage(MSG_PAY_SUCCESS);
        }
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo paramOrderInfo) {
        	// Paying is flagged off here on user exit; the success handler leaves isPaying
        	// unchanged.
        	isPaying = false;
        	mHandler.sendEmptyMessage(MSG_PAY_FAIL);
        }
        @Subscribe(event = 16)
        private void onExitCanceled() {
        }
    };
	
	public UcSdkUser(Activity activity, String game) {
		super(activity, game);
	}
	
	@Override
	public void init() {
		try {
			String mode;
			configMap = SdkConfigManager.getInstanse().getChannelConfig("uc");
			
			Intent intent = mActivity.getIntent();
			// A relaunch that only brings an existing task to the front finishes this activity and
			// returns before the receiver is registered.
			if ((Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT & intent.getFlags()) != 0) {
				Toast.makeText(mActivity, "请重新打开游戏（onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT）", Toast.LENGTH_SHORT).show();
				mRepeatCreate = true;
				mActivity.finish();
				return;
			}
			ucGameSdk = UCGameSdk.defaultSdk();
			// 注册监听函数
			ucGameSdk.registerSDKEventReceiver(eventReceiver);
			ParamInfo mParamInfo = new ParamInfo();
			// appId must be a numeric string; otherwise the exception is caught below, which shows
			// a toast and leaves isInit false.
			mParamInfo.setGameId(Integer.valueOf(String.valueOf(configMap.get("appId"))));
			mParamInfo.setEnablePayHistory(true);  
			mParamInfo.setEnableUserChange(true);
			String screenOrientation = PropertiesUtil.getPropertiesValue("screenOrientation");
			
			// "0" selects landscape; any other value, including a missing one, selects portrait.
			if ("0".equals(screenOrientation)) {
				mParamInfo.setOrientation(UCOrientation.LANDSCAPE);//游戏强制横屏
			} else {
				mParamInfo.setOrientation(UCOrientation.PORTRAIT);//游戏强制竖屏
			}

			SDKParams mSDKParams = new SDKParams();
			mSDKParams.put("pullup_info", intent.getDataString());
			mSDKParams.put("logLevel", UCLogLevel.DEBUG);
			mode = PropertiesUtil.getPropertiesValue("mode");
			boolean isDebugMode = false;
			// Debug mode is on only when mode is exactly "1".
			if (mode != null && "1".equals(mode)) {
				isDebugMode = true;
			}
			mSDKParams.put("debugMode", isDebugMode);
			mSDKParams.put("gameParams", mParamInfo);
			// initSdk does not report its outcome here; isInit changes only when the receiver gets
			// event 1 or 2.
			ucGameSdk.initSdk(mActivity, mSDKParams);
		} catch (Exception e) {
			isInit = false;
			Toast.makeText(mActivity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 豌豆夹注册的用户,登录之后自动赠送特权包
	 * 
	 * @param accountId 用户Id
	 */
	private void reportMoveUserData(final String accountId, final String channelNo) {	
		try {
			String path = Environment.getExternalStorageDirectory() + File.separator + FOLDER;
			File mdir = new File(path);
			if (!mdir.exists()) {
				mdir.mkdirs();
			}
			// Same key for the file and the request, e.g. channel "120002" and account "abc" give
			// "120002abc".
			final String sid = channelNo + accountId;
			final Properties prop = PropertiesUtil.loadConfig(path, FILE_NAME);
			String temp = prop.getProperty(sid);
			// The request is sent unless the file already holds "1" for this sid.
			if (TextUtils.isEmpty(temp) || !"1".equals(temp)) {
				// The HTTP call and the file write run on a new background thread.
				new Thread(new Runnable() {  
                    @Override  
                    public void run() {  
                        try {  
                        	String requestUrl = SdkConfigManager.getInstanse().getUrlApi("report");
                            String gift = "165";//大礼包id
                            String expirationDate = "20371231235959"; //过期时间ymdhis
                            String ip = NetUtil.getIp(mActivity);//玩家ip
                            // MD5 over sid, gift id, IP and the key concatenated in that order,
                            // lowercased to hex.
                            String sign = MD5Util.getMD5(sid + gift + ip + "YOUR_GIFT_SIGN_KEY").toLowerCase();//签名
                            String params = "sid=" + sid + "&gift=" + gift + "&ip=" + ip + "&sign=" + sign + "&usedEndDate=" + expirationDate + "&channelNo=" + channelNo;//拼接请求参数
                            String result = HttpUtil.httpPost(requestUrl, params, 5000);//发起POST请求，并获取服务器返回的字串
                            JSONObject object = new JSONObject(result);
                            int res = object.getInt("result");
                            // Only results 0 or 1 mark the sid as done; any other result or an
                            // exception leaves it unmarked, so the next login sends it again.
                            if (res == 0 || res == 1) {
                            	prop.setProperty(sid, "1");
                            	PropertiesUtil.saveConfig(path, FILE_NAME, prop);
							}
                        } catch (Exception e) {  
                            e.printStackTrace();
                        }
                    }  
                }).start();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void doSdkLogin(IPritaTixCallback pritaTixCallback) {
		mIPritaTixCallback = pritaTixCallback;
		// Login fails immediately with code -6 until event 1 has arrived.
		if (!isInit) {
			loginFailNotify(-6, "初始化未完成，请稍后再试~");
			return;
		}
		try {
			// The outcome arrives later through event 4 (sid, then verification) or event 5.
			ucGameSdk.login(mActivity, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doSdkLogout(IPritaTixCallback pritaTixCallback) {
		mIPritaTixCallback = pritaTixCallback;
		try {
			ucGameSdk.logout(mActivity, null);
		} catch (Exception e) {
			// An exception from logout is reported the same way as the event 14 failure.
			Message msg = mHandler.obtainMessage();
			Bundle mBundle = new Bundle();
			mBundle.putString("status", "2");//注销异常，请重试
			mBundle.putString("memo", "注销异常，请重试");
			msg.setData(mBundle);
			msg.what = MSG_LOGOUT;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void doSdkPay(String payBundle, IPritaTixCallback pritaTixCallback) {
		mIPritaTixCallback = pritaTixCallback;
		
		Map<String, Object> payParam = getPayParams(payBundle);
		
		// Values are copied into finals for use in the callback; String.valueOf turns a missing
		// key into "null", which makes Float.valueOf throw before any order is generated.
		final float  amount = Float.valueOf(String.valueOf(payParam.get("amount")));		
		final String extInfo = String.valueOf(payParam.get("extInfo"));		
		final String roleId  = String.valueOf(payParam.get("roleId"));		
		final String userId  = String.valueOf(payParam.get("userId"));

		generateOrder(payFormat(payParam),new IChannelPayData() {
			
			@Override
			public Bundle onGenerateOrder(Map<String, String> map) {
				Bundle b = new Bundle();
				
				b.putFloat  ("amount",     amount);
				b.putString ("extInfo",    extInfo);
				b.putString ("roleId",     roleId);
				b.putString ("userId",     userId);				
				b.putString ("signType",   map.get("signType"));			
				b.putString ("sign",       map.get("sign"));			
				b.putString ("notifyUrl",  map.get("notifyUrl"));						
				
				return b;
			}
		});
	}

	@SuppressLint("NewApi") @Override
	public void doChannelPay(Bundle bundle) {
		String userId    = bundle.getString("userId");
		String roleId    = bundle.getString("roleId");
		String pritatixNo = bundle.getString("pritatixNo");
		// signType defaults to "MD5"; an empty notifyUrl is left out of the SDK parameters below.
		String signType  = bundle.getString("signType", "MD5");		
		String sign      = bundle.getString("sign");			
		String notifyUrl = bundle.getString("notifyUrl", "");	
		float amount     = bundle.getFloat ("amount");
		
		// The amount is divided by 100 and formatted with at most two decimals, e.g. 650 gives
		// "6.5", 1000 gives "10" and 1999 gives "19.99".
		amount /= 100;
		
		DecimalFormat df = new DecimalFormat("#.##");
		String realAmount = df.format(amount);
		
		SDKParams mSDKParams = new SDKParams();
		mSDKParams.put("roleId",      roleId);//角色id
		mSDKParams.put("amount",      realAmount);//订单金额
		mSDKParams.put("cpOrderId",   pritatixNo);//订单id
		mSDKParams.put("accountId",   userId);//用户id
		mSDKParams.put("signType",    signType);
		mSDKParams.put("sign",        sign);
		if (!TextUtils.isEmpty(notifyUrl)) {
			mSDKParams.put("notifyUrl",   notifyUrl);
		}
		try {
			// Results come back through event 7 or 8; only a thrown exception sends MSG_PAY_FAIL
			// directly.
			ucGameSdk.pay(mActivity, mSDKParams);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(MSG_PAY_FAIL);
		}
	}

	
	@Override
	public void doSdkQuit(IPritaTixCallback pritaTixCallback) {
		mIPritaTixCallback = pritaTixCallback;
		try {
			// Completion is reported through event 15, which posts MSG_QUIT.
			ucGameSdk.exit(mActivity, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loginReport(String data) {
		// Login and level-up reports both send the same role data to the SDK.
		submitRoleData(data);
	}

	@Override
	public void levelUpReport(String data) {
		submitRoleData(data);
	}
	
	private void submitRoleData(String data) {
		try {
			JSONObject mJSONObject = new JSONObject(data);
			String roleId = mJSONObject.optString("roleId");
			String roleName = mJSONObject.optString("roleName");
			String roleLevel = mJSONObject.optString("roleLevel");
			String zoneId = mJSONObject.optString("zoneId");
			String zoneName = mJSONObject.optString("zoneName");
			long createTime = mJSONObject.optLong("roleCTime");
			// An empty roleName is replaced with a default name; an absent roleCTime becomes 0.
			if (TextUtils.isEmpty(roleName)) {
				roleName = "默认用户";
			}
			SDKParams mSDKParams = new SDKParams();
			mSDKParams.put("roleId", roleId);
			mSDKParams.put("roleName", roleName);
			// roleLevel must parse as a long; an empty or non-numeric value throws, so nothing is
			// submitted and only the message is logged.
			mSDKParams.put("roleLevel", Long.parseLong(roleLevel));
			mSDKParams.put("roleCTime", createTime);
			mSDKParams.put("zoneId", zoneId);
			mSDKParams.put("zoneName", zoneName);
			ucGameSdk.submitRoleData(mActivity, mSDKParams);
		} catch (Exception e) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		// After an early finish in init the receiver was never registered, so unregistering is
		// skipped.
		if (mRepeatCreate) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "onDestroy is repeat activity!");
			return;
		}
		try {
			//注销监听函数。
			ucGameSdk.unregisterSDKEventReceiver(eventReceiver);
		} catch (Exception e) {
		}
	}
}
