package com.pritatix.sdk;

import android.app.Application;
import android.os.Looper;

import com.pritatix.sdk.example.GameActivity;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the back-end stand-in and gives each test a fresh PritatixSDK (its statics live on
 * across tests in one Robolectric sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static so that the static helpers can read its request log; a new server replaces it before
     * every test.
     */
    protected static BackendServer server;
    protected Application app;
    protected ActivityController<GameActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Binding fails if 18765 or 18766 is still taken, so the previous test's server must have
        // been stopped.
        server = new BackendServer(18765, "stubs/server/data");
        resetSdk();
    }

    @After
    public void stopServer() throws Exception {
        // Closes the http side, the https side and the proxy socket, freeing both fixed ports for
        // the next test.
        server.stop();
    }

    protected void resetSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before the fields are cleared, while destroy can still reach the old instances.
        PritatixSDK.destroy();
        // Names must match PritatixSDK's declared fields exactly; otherwise getDeclaredField
        // throws and the test fails in setup.
        for (String name : new String[]{"mPritatixService", "mChannelService", "_instance", "mSdkEnv"}) {
            setStatic(PritatixSDK.class, name, null);
        }
        for (String name : new String[]{"mInitFinnish", "initFromApplication", "initFlag"}) {
            setStatic(PritatixSDK.class, name, false);
        }
        // Reloads the default properties, undoing any setProperty from an earlier test.
        PropertiesUtil.defaultProperties(app);
        setField(SdkConfigManager.getInstanse(), "mChannelNo", "120001");
    }

    /** Starts the example game Activity, which calls initSDK. */
    protected GameActivity startGame() {
        // setup drives the Activity through create, start and resume, so initSDK has been called
        // by the time it returns.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        // Runs the tasks initSDK posted to the main looper.
        idle();
        return controller.get();
    }

    /** Consent given and permissions granted earlier, so init goes straight to the config. */
    protected void agreeAndGrantEarlier() {
        agreeEarlier();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Consent given earlier, so no index dialog shows. */
    protected void agreeEarlier() {
        // Mode 0 is private; commit writes synchronously, so the flag is in place before the game
        // starts.
        app.getSharedPreferences("policy_exist_file", 0).edit().putBoolean("policy_exist_type", true).commit();
    }

    /** How many requests the back-end stand-in got that start with the prefix. */
    protected static int requests(String prefix) {
        int count = 0;
        // Copies the list first, because server threads keep appending to it while this loop runs.
        for (String request : server.requests.toArray(new String[0])) {
            count += request.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    protected static void idle() {
        // Runs every task queued on the main looper as of now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round runs the main looper, so callbacks posted there by background threads get
        // delivered. The sleep then gives those threads time to work.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only after 10 s without the condition, and fails with this message.
        assertTrue("condition not reached in time", false);
    }

    protected static void setProperty(String key, String value) throws Exception {
        // Edits the in-memory Properties behind PropertiesUtil, so a change lasts until that
        // object is reloaded.
        Field field = PropertiesUtil.class.getDeclaredField("sProperties");
        field.setAccessible(true);
        ((Properties) field.get(null)).setProperty(key, value);
    }

    /**
     * The target is null, so this works only for static fields declared in the class itself, not
     * in its superclasses.
     */
    protected static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        // Looks the field up on the target's runtime class, so a field declared in a superclass is
        // not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
