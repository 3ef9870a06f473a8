/*
 * Tests SdkConfigManager through its shared instance: the config that loadLocalSdkConfig builds,
 * with or without a saved signed and DES-encrypted override, and the lookups into it. It also
 * covers the privacy consent flags, including the re-check when the app's requested permissions
 * change, and the per-channel consent records. The last test sends the consent report over HTTPS
 * to the local BackendServer through its CONNECT proxy. Tests that read config values call
 * loadLocalSdkConfig themselves before reading.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdkConfigManagerTest extends SdkTestBase {

    /**
     * The SdkConfigManager instance, fetched fresh before each test; SdkTestBase has already set
     * its channel number.
     */
    private SdkConfigManager config;

    @Before
    public void loadSettings() {
        config = SdkConfigManager.getInstanse();
    }

    /**
     * Writes a {"token","SdkConfig"} file where loadLocalSdkConfig looks for a saved config, then
     * reloads, so the next getter shows what the load made of that file. Both values are pasted
     * into the JSON unescaped, so a quote or backslash in either would break the file.
     */
    private void saveConfig(String sdkConfig, String token) throws Exception {
        FileUtil.saveData("{\"token\":\"" + token + "\",\"SdkConfig\":\"" + sdkConfig + "\"}",
                app.getFilesDir() + "/pritatixSdk", SdkConfigManager.SDKCONFIG_SAVE_FILE);
        config.loadLocalSdkConfig(app);
    }

    @Test
    public void loadsTheLocalConfigAndRefusesABadTokenOrCipher() throws Exception {
        // No saved file is written first, so these are the values expected when no override is in
        // force.
        config.loadLocalSdkConfig(app);
        assertEquals("http://127.0.0.1:18765/login", config.getLoginUrl());
        assertEquals("654321", config.getChannelConfig("uc").get("appId"));

        // A config that sets only loginUrl, encrypted with the key the SDK is expected to decrypt
        // with.
        String saved = DesUtil.encrypt("{\"loginUrl\":\"http://saved/login\"}", "CONFIG_DES_KEY_PLACEHOLDER");
        // The token is the MD5 of the cipher text followed by the secret, the same form
        // BackendServer.config signs with, so this file is accepted and its loginUrl wins.
        saveConfig(saved, MD5Util.getMD5(saved + "SDK_SECRET_PLACEHOLDER"));
        assertEquals("http://saved/login", config.getLoginUrl());

        // Same cipher text, but signed with another secret. The login URL falls back to the
        // default instead of keeping the saved one, so each load starts over rather than keeping
        // what an earlier load set.
        saveConfig(saved, MD5Util.getMD5(saved + "another secret"));
        assertEquals("http://127.0.0.1:18765/login", config.getLoginUrl());

        // Makes the saved URL current again, so the fallback asserted next comes from the
        // following file and not from leftover state.
        saveConfig(saved, MD5Util.getMD5(saved + "SDK_SECRET_PLACEHOLDER"));
        // The token matches this text, but the text does not decrypt to the expected config, so
        // only the cipher check can refuse it.
        saveConfig("AAAAAAAAAAA=", MD5Util.getMD5("AAAAAAAAAAA=" + "SDK_SECRET_PLACEHOLDER"));
        assertEquals("http://127.0.0.1:18765/login", config.getLoginUrl());
    }

    @Test
    public void lookupsGiveTheEntryOrEmpty() {
        config.loadLocalSdkConfig(app);
        // An unknown channel gives an empty map, not null; the plug and pay lookups below behave
        // the same way.
        assertTrue(config.getChannelConfig("none").isEmpty());
        assertEquals("http://127.0.0.1:18765/monitor/TouTiao", config.getPlugConfig("TouTiao").get("url"));
        assertTrue(config.getPlugConfig("GdtLog").isEmpty());
        assertEquals("uc", config.getPayConfig("uc").get("payWay"));
        assertTrue(config.getPayConfig("alipay").isEmpty());
        assertEquals("http://127.0.0.1:18765/report", config.getUrlApi("report"));
        // Unlike the map lookups, an unknown URL name gives null.
        assertNull(config.getUrlApi("none"));
        // Resource strings are looked up by name through the application context.
        assertEquals("提示", config.getResValue(app, "lt_remind_text"));
        assertEquals("确定", config.getResValue(app, "lt_confirm_text"));
    }

    @Test
    public void consentIsKeptAndCancelled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Consent is stored per file and key pair, so any pair starts out absent and is unaffected
        // by other pairs.
        assertFalse(config.isPrivacyPolicyExist(activity, "file", "key"));
        config.addAgreePrivacyPolicy(activity, "file", "key");
        assertTrue(config.isPrivacyPolicyExist(activity, "file", "key"));
        config.cancelPrivacyPolicy(activity, "file", "key");
        assertFalse(config.isPrivacyPolicyExist(activity, "file", "key"));
    }

    @Test
    public void aChangedPermissionSetAsksForConsentAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Consent is stored under the pair that the one-argument isPrivacyPolicyExist reads.
        config.addAgreePrivacyPolicy(activity, SdkConstant.POLICY_EXIST_FILE, SdkConstant.POLICY_EXIST_KEY);
        // Robolectric's live PackageInfo for this app; replacing requestedPermissions changes what
        // later package-manager queries return.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        assertTrue(config.isPrivacyPolicyExist(activity));

        info.requestedPermissions = new String[]{"android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        // A new permission set reports no consent once. The next call with the same set reports
        // consent again, so the first call must have stored the new set.
        assertFalse(config.isPrivacyPolicyExist(activity));
        assertTrue(config.isPrivacyPolicyExist(activity));

        info.requestedPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        // The list is the same length as before but CAMERA is replaced, so the check compares the
        // permissions themselves, not just their count.
        assertFalse(config.isPrivacyPolicyExist(activity));

        info.requestedPermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        // Dropping permissions also counts as a change.
        assertFalse(config.isPrivacyPolicyExist(activity));
    }

    @Test
    public void consentRecordsKeepEachChannel() throws Exception {
        // Recorded under the channelType from the default properties.
        config.addAgreePrivacyPolicyRecord("policy");
        setProperty("channelType", "120002");
        config.addAgreePrivacyPolicyRecord("policy");
        assertTrue(config.isPrivacyPolicyReport("policy"));
        config.cancelPrivacyPolicyRecord("policy");
        // Cancelling removes only the current channel's record, 120002 here.
        assertFalse(config.isPrivacyPolicyReport("policy"));
        setProperty("channelType", "120001");
        // Back on 120001, the record is still reported, so the cancel under 120002 left it in
        // place.
        assertTrue(config.isPrivacyPolicyReport("policy"));

        // Overwrites the record store with text that cannot be read as a record.
        FileUtil.savePritatixData("not encrypted", "wd_policy");
        // An unreadable store reads as no consent rather than failing.
        assertFalse(config.isPrivacyPolicyReport("policy"));
        assertNull(FileUtil.loadPritatixData("wd_policy"));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS, which Robolectric's Conscrypt provider breaks
    public void consentReportReachesTheLogServerOverHttps() throws Exception {
        // Sends the JVM's https connections to port 18766, the server's port plus one. That port
        // answers CONNECT and tunnels the bytes to the https side.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "18766");
        // server.tls trusts its own certificate, so connections opened through the default factory
        // accept the server's key.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls.getSocketFactory());
        try {
            final AtomicBoolean called = new AtomicBoolean();
            UserBean user = JsonUtil.getInstance().fromJson("{\"sid\":\"ucsid_player1\"}", UserBean.class);
            config.reportPrivacyPolicyPermission(user, true, "agree", "1", new Callable() {
                @Override
                public void call(Object o) {
                    called.set(true);
                }
            });
            // The report runs off the main thread; waitFor spins the main looper until the
            // callback fires, or fails after 10 s.
            waitFor(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return called.get();
                }
            });
            // The server logs each request as method, path and body, so this prefix matches a form
            // body of params=<json>. Exactly one such report must have arrived.
            assertEquals(1, requests("POST /api/log_report!gdprAgreeLog.action params={"));
            // Index 0 works because this server was created for this test and the report is its
            // only request. The account field carries the user's sid.
            assertTrue(server.requests.get(0).contains("\"account\":\"ucsid_player1\""));
        } finally {
            // Cleared so later tests in the same JVM do not route https through a proxy whose
            // server has stopped.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
