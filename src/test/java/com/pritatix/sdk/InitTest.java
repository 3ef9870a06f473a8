/*
 * Robolectric tests for SDK start-up in GameActivity: the privacy dialog on first start, the
 * permission request, channel init, and fetching the SDK config from the local server with its
 * fallbacks. Each test starts the game, clicks through dialogs found with ShadowDialog, answers
 * the recorded permission request by hand, and polls until the game holds an init result.
 */
package com.pritatix.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.pritatix.sdk.channel.ChannelService;
import com.pritatix.sdk.example.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.uc.gamesdk.UCGameSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InitTest extends SdkTestBase {

    /**
     * A condition for waitFor: init has answered, with success or failure.
     */
    private Callable<Boolean> initDone(final GameActivity game) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.initResult != null;
            }
        };
    }

    /**
     * Answers the Activity's last permission request with all results granted or all denied. Code
     * 260 must match the code the game asked with, or PermissionUtil ignores the result.
     */
    private void grantRequested(GameActivity game, boolean granted) {
        String[] permissions = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        game.onRequestPermissionsResult(260, permissions, results);
    }

    @Test
    public void firstStartAgreeAsksPermissionsAndInitsUc() throws Exception {
        GameActivity game = startGame();
        // On a first start the index dialog is showing before any permission has been requested.
        Dialog index = ShadowDialog.getLatestDialog();
        assertTrue(index.isShowing());
        assertNull(shadowOf(game).getLastRequestedPermission());

        // Agreeing closes the dialog, stores the policy flag and leads to the permission request
        // that is answered below.
        index.findViewById(R.id.btn_agree).performClick();
        idle();
        assertFalse(index.isShowing());
        assertTrue(SdkConfigManager.getInstanse().isPrivacyPolicyExist(game, "policy_exist_file", "policy_exist_type"));
        grantRequested(game, true);
        waitFor(initDone(game));

        assertTrue(game.initResult);
        assertTrue(PritatixSDK.getInitFlag());
        assertTrue(UCGameSdk.defaultSdk().isInitialized());
        // The config is fetched exactly once, from GET /config/wd/1.0.0.
        assertEquals(1, requests("GET /config/wd/1.0.0"));
    }

    @Test
    public void firstStartDisagreeStoresNothingAndFinishes() {
        GameActivity game = startGame();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertFalse(SdkConfigManager.getInstanse().isPrivacyPolicyExist(game, "policy_exist_file", "policy_exist_type"));
        assertNull(game.initResult);
    }

    @Test
    public void laterStartExplainsThenAsksAndInitsEvenWhenDenied() throws Exception {
        agreeEarlier();
        GameActivity game = startGame();
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(shadowOf(game).getLastRequestedPermission());
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        grantRequested(game, false);
        waitFor(initDone(game));
        assertTrue(game.initResult);
    }

    @Test
    public void channel31GoesStraightToTheConfig() throws Exception {
        // With channel 310001 there is neither a privacy dialog nor a permission request, yet init
        // still succeeds.
        setField(SdkConfigManager.getInstanse(), "mChannelNo", "310001");
        GameActivity game = startGame();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(game).getLastRequestedPermission());
        waitFor(initDone(game));
        assertTrue(game.initResult);
    }

    @Test
    public void configServerDownBadTokenOrErrorAnswerUsesTheLocalConfig() throws Exception {
        agreeAndGrantEarlier();
        PritatixSDK.initPlugAndConfigOnApplication(app);
        setProperty("sdkConfigUrl", "http://127.0.0.1:1/config");
        GameActivity game = startGame();
        waitFor(initDone(game));
        assertTrue(game.initResult);
        // Port 1 on localhost refuses the connection, so no config request reaches the server.
        assertEquals(0, requests("GET /config/"));

        resetSdk();
        server.secret = "another secret";
        game = startGame();
        waitFor(initDone(game));
        assertTrue(game.initResult);
        assertTrue(requests("GET /config/") > 0);
        assertEquals("http://127.0.0.1:18765/login", SdkConfigManager.getInstanse().getLoginUrl());

        resetSdk();
        PritatixSDK.initPlugAndConfigOnApplication(app);
        setProperty("sdkConfigUrl", "http://127.0.0.1:18765/monitor");
        game = startGame();
        waitFor(initDone(game));
        assertTrue(game.initResult);
        assertTrue(requests("GET /monitor/wd/1.0.0") > 0);
    }

    @Test
    public void noValidConfigFailsInitAndShowsTheAbnormalPackageDialog() throws Exception {
        agreeAndGrantEarlier();
        PritatixSDK.initPlugAndConfigOnApplication(app);
        setProperty("wd", "not a config");
        SdkConfigManager.getInstanse().loadLocalSdkConfig(app);
        GameActivity game = startGame();
        waitFor(initDone(game));
        assertFalse(game.initResult);
        assertFalse(PritatixSDK.getInitFlag());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("安装包异常", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void afterInitTheSdkAnswersAndDestroys() throws Exception {
        agreeAndGrantEarlier();
        GameActivity game = startGame();
        waitFor(initDone(game));

        assertEquals(game.getFilesDir().getAbsolutePath(), PritatixSDK.getEnv("FilesDir"));
        assertEquals("1", PritatixSDK.getEnv("HotfixVersion"));
        assertEquals("en", app.getSharedPreferences("preConfig", 0).getString("language", null));
        String oaid = SdkConfigManager.getInstanse().getOaid();
        assertEquals(oaid, app.getSharedPreferences("msa_oaid", 0).getString("oaid", null));
        assertNotNull(oaid);

        assertTrue(PritatixSDK.getInstance() instanceof ChannelService);
        // getInstance("uc") returns the same object as getInstance(), and after destroy
        // getInstance returns null.
        assertSame(PritatixSDK.getInstance(), PritatixSDK.getInstance("uc"));
        PritatixSDK.destroy();
        assertNull(PritatixSDK.getInstance());
    }
}
