/*
 * Starts the SDK from onCreate, passing itself as both the Activity and the IPritaTixCallback, and
 * records what each callback delivers. Permission answers reach PermissionUtil only through the
 * forward in onRequestPermissionsResult. Closing the Activity tears the SDK down.
 */
package com.pritatix.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.util.PermissionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A game's Activity that integrates the SDK. It keeps the last result of each call for the tests.
 */
public class GameActivity extends Activity implements IPritaTixCallback {

    /**
     * Null until the init callback runs, so a test can tell "not finished" apart from a failed
     * init.
     */
    public Boolean initResult;
    /**
     * Keyed by login, pay, logout and quit; a later callback of the same kind overwrites the
     * earlier result.
     */
    public final Map<String, String> results = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PritatixSDK.initSDK(this, this, new IPritaTixInitCallback() {
            @Override
            public void initCommplete(boolean success) {
                initResult = success;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The SDK is destroyed before the Activity finishes its own teardown.
        PritatixSDK.destroy();
        super.onDestroy();
    }

    @Override
    public void loginCallBack(String result) {
        results.put("login", result);
    }

    @Override
    public void payCallBack(String result) {
        results.put("pay", result);
    }

    @Override
    public void logoutCallBack(String result) {
        results.put("logout", result);
    }

    @Override
    public void quitCallBack(String result) {
        results.put("quit", result);
    }
}
