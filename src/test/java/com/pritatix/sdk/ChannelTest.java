/*
 * Robolectric tests for the UC channel reached through PritatixSDK. A GameActivity records each
 * callback's JSON result by kind. The system properties ucsdk.account and ucsdk.pay choose how
 * UCGameSdk answers login and pay, and both are cleared after every test. Effects on the server
 * side are checked by counting the requests the local server saw, such as POST /login and the
 * TouTiao monitor events.
 */
package com.pritatix.sdk;

import android.os.Environment;

import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.example.GameActivity;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.junit.After;
import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

import cn.uc.gamesdk.UCGameSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChannelTest extends SdkTestBase {

    /**
     * %s fills roleLevel, so the tests can send both a numeric level and a non-numeric one.
     */
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":\"%s\","
            + "\"roleCTime\":1700000000,\"zoneId\":\"1\",\"zoneName\":\"zone1\"}";

    private GameActivity game;

    /**
     * Starts the game after agreeAndGrantEarlier and waits until the game holds an init result,
     * whether it is a success or a failure.
     */
    private IChannelService startReady() throws Exception {
        agreeAndGrantEarlier();
        game = startGame();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.initResult != null;
            }
        });
        return PritatixSDK.getInstance();
    }

    /** Runs the main looper until the game's callback got a result of that kind, and gives it. */
    private Map<String, Object> result(final String kind) throws Exception {
        // The old entry is removed first, so the wait sees only the answer to this call and not
        // one left over from an earlier call of the same kind.
        game.results.remove(kind);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.results.containsKey(kind);
            }
        });
        return JsonUtil.fromJson(game.results.get(kind));
    }

    private Map<String, Object> login(IChannelService sdk, String account) throws Exception {
        // Set before login because it chooses the account the UC login answers with; for example,
        // player1 yields the sid ucsid_player1.
        System.setProperty("ucsdk.account", account);
        sdk.login(null);
        return result("login");
    }

    /**
     * Clears both properties so that one test's account or pay mode does not carry over to the
     * next.
     */
    @After
    public void signInDefault() {
        System.clearProperty("ucsdk.account");
        System.clearProperty("ucsdk.pay");
    }

    @Test
    public void loginVerifiesTheUcSidAndReportsANewAccount() throws Exception {
        Map<String, Object> login = login(startReady(), "player1");
        assertEquals("1", login.get("status"));
        assertEquals("10001", login.get("userId"));
        assertEquals("ucsid_player1", login.get("sid"));
        assertEquals("120001", login.get("channelNo"));
        assertEquals(1, requests("POST /login params="));
        waitFor(monitorEvents("login", 1));
        waitFor(monitorEvents("register", 1));
        assertEquals(1, requests("POST /monitor/TouTiao event=activate"));

        // The same account a second time raises the login event count to 2, while register is
        // still sent only once.
        login(PritatixSDK.getInstance(), "player1");
        waitFor(monitorEvents("login", 2));
        assertEquals(1, requests("POST /monitor/TouTiao event=register"));
    }

    @Test
    public void loginFailures() throws Exception {
        // Replacing the wd setting with an unparseable value and reloading the local config makes
        // init fail, so login answers -6 with the not-ready memo.
        PritatixSDK.initPlugAndConfigOnApplication(app);
        setProperty("wd", "not a config");
        SdkConfigManager.getInstanse().loadLocalSdkConfig(app);
        Map<String, Object> notInit = login(startReady(), "player1");
        assertEquals("-6", notInit.get("status"));
        assertEquals("初始化未完成，请稍后再试~", notInit.get("memo"));

        // With a fresh SDK, an empty account answers -1 and the account stranger answers -2.
        resetSdk();
        IChannelService sdk = startReady();
        assertEquals("-1", login(sdk, "").get("status"));
        assertEquals("-2", login(sdk, "stranger").get("status"));
    }

    @Test
    public void wdjAccountGetsChannel120002AndTheGiftOnce() throws Exception {
        IChannelService sdk = startReady();
        assertEquals("120002", login(sdk, "wdjfan").get("channelNo"));
        // Polls until the gift key in .ltuc/temp.properties on external storage holds "1".
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String path = Environment.getExternalStorageDirectory() + "/.ltuc";
                return "1".equals(PropertiesUtil.loadConfig(path, "temp.properties").getProperty("12000210002"));
            }
        });
        login(sdk, "wdjfan");
        assertEquals(1, requests("POST /report sid=12000210002&gift=165"));
    }

    @Test
    public void payMakesAnOrderAndPaysThroughUc() throws Exception {
        IChannelService sdk = startReady();
        // A valid order answers status 1 with an order number starting with PT and emits one pay
        // monitor event.
        sdk.pay("{\"amount\":600,\"extInfo\":\"gem60\",\"roleId\":\"r1\",\"userId\":\"10001\"}", null);
        Map<String, Object> pay = result("pay");
        assertEquals("1", pay.get("status"));
        assertTrue(pay.get("pritatixNo").toString().startsWith("PT"));
        waitFor(monitorEvents("pay", 1));

        // An empty userId, a zero amount and the exit pay mode each answer status 2. The final
        // count shows POST /pay was requested for all four attempts, including the three that
        // fail.
        sdk.pay("{\"amount\":600,\"extInfo\":\"gem60\",\"roleId\":\"r1\",\"userId\":\"\"}", null);
        assertEquals("2", result("pay").get("status"));
        sdk.pay("{\"amount\":0,\"extInfo\":\"gem60\",\"roleId\":\"r1\",\"userId\":\"10001\"}", null);
        assertEquals("2", result("pay").get("status"));
        System.setProperty("ucsdk.pay", "exit");
        sdk.pay("{\"amount\":600,\"extInfo\":\"gem60\",\"roleId\":\"r1\",\"userId\":\"10001\"}", null);
        assertEquals("2", result("pay").get("status"));
        assertEquals(4, requests("POST /pay"));
    }

    @Test
    public void logoutQuitRoleReportsAndDestroy() throws Exception {
        IChannelService sdk = startReady();
        // The first logout answers 1. A second one right after answers 2 with the retry memo.
        login(sdk, "player1");
        sdk.logout(null);
        assertEquals("1", result("logout").get("status"));
        waitFor(monitorEvents("logout", 1));
        sdk.logout(null);
        Map<String, Object> failed = result("logout");
        assertEquals("2", failed.get("status"));
        assertEquals("注销失败，请重试", failed.get("memo"));
        sdk.quit(null);
        assertEquals("1", result("quit").get("status"));

        // Counts the role data submitted to UC before the reports. loginReport adds one entry
        // whose roleLevel is stored as the long 1, and levelUpReport with level high adds none.
        int submitted = UCGameSdk.defaultSdk().getSubmittedRoleData().size();
        sdk.loginReport(String.format(ROLE, "1"));
        sdk.levelUpReport(String.format(ROLE, "high"));
        assertEquals(submitted + 1, UCGameSdk.defaultSdk().getSubmittedRoleData().size());
        assertEquals(1L, UCGameSdk.defaultSdk().getSubmittedRoleData().get(submitted).get("roleLevel"));

        // After destroy, a UC login no longer reaches the game's callback, and the init flag is
        // false.
        controller.destroy();
        game.results.clear();
        UCGameSdk.defaultSdk().login(game, null);
        idle();
        assertNull(game.results.get("login"));
        assertFalse(PritatixSDK.getInitFlag());
    }

    /**
     * A condition for waitFor that becomes true once exactly count TouTiao monitor requests for
     * the event have been seen.
     */
    private Callable<Boolean> monitorEvents(final String event, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests("POST /monitor/TouTiao event=" + event) == count;
            }
        };
    }
}
