/*
 * Stand-in for the UC game SDK (served by no registry here). Events go on the main thread to the
 * registered receivers' @Subscribe(event = N) methods: initSdk 1 (2 without a game id), login 4
 * with a sid for the signed-in account (5 when none is set), logout 13 (14 when not signed in),
 * exit 15, pay 7. Its own settings: the system property "ucsdk.account" names the account that
 * signs in (default "player1"; empty means login fails), and "ucsdk.pay" set to "exit" has the user
 * close the pay screen without paying (event 8).
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

/**
 * One shared instance keeps the receivers, the role data and the signed-in account for the whole
 * process. Each event is posted to the main looper, so receivers run after the call returns. Each
 * event is found by reflection among each receiver's own declared methods, and the call's
 * arguments are passed as they are. A receiver that throws makes the main thread throw. pay and
 * submitRoleData throw at once on bad parameters and send nothing.
 */
public class UCGameSdk {

    private static final UCGameSdk INSTANCE = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private final List<SDKParams> roleData = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String signedIn;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public List<SDKParams> getSubmittedRoleData() {
        return roleData;
    }

    public void initSdk(Activity activity, SDKParams params) {
        ParamInfo info = (ParamInfo) params.get("gameParams");
        initialized = info != null && info.getGameId() != 0;
        if (initialized) {
            send(1);
        } else {
            send(2, "gameParams has no game id");
        }
    }

    public void login(Activity activity, String pullupInfo) {
        String account = System.getProperty("ucsdk.account", "player1");
        if (account.isEmpty()) {
            send(5, "no account signed in");
            return;
        }
        signedIn = account;
        send(4, "ucsid_" + account);
    }

    public void logout(Activity activity, String pullupInfo) {
        if (signedIn == null) {
            send(14);
        } else {
            signedIn = null;
            send(13);
        }
    }

    public void exit(Activity activity, String pullupInfo) {
        send(15);
    }

    public void pay(Activity activity, SDKParams params) {
        for (String key : new String[]{"amount", "cpOrderId", "accountId", "sign"}) {
            Object value = params.get(key);
            if (value == null || value.toString().isEmpty()) {
                throw new IllegalArgumentException("pay: " + key + " is missing");
            }
        }
        send("exit".equals(System.getProperty("ucsdk.pay")) ? 8 : 7, new OrderInfo((String) params.get("cpOrderId"), (String) params.get("amount")));
    }

    public void submitRoleData(Context context, SDKParams params) {
        for (String key : new String[]{"roleId", "roleName", "zoneId", "zoneName"}) {
            if (!(params.get(key) instanceof String)) {
                throw new IllegalArgumentException("submitRoleData: " + key + " is missing");
            }
        }
        for (String key : new String[]{"roleLevel", "roleCTime"}) {
            if (!(params.get(key) instanceof Long)) {
                throw new IllegalArgumentException("submitRoleData: " + key + " is not a long");
            }
        }
        roleData.add(params);
    }

    private void send(final int event, final Object... args) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
                    for (Method method : receiver.getClass().getDeclaredMethods()) {
                        Subscribe subscribe = method.getAnnotation(Subscribe.class);
                        if (subscribe == null || subscribe.event() != event) {
                            continue;
                        }
                        try {
                            method.setAccessible(true);
                            method.invoke(receiver, method.getParameterTypes().length == 0 ? new Object[0] : args);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }
}
