/*
 * Robolectric tests for the privacy policy dialogs and for SystemBaseDialog window sizing. The
 * PrivacyPolicyDialog is found through the fragment manager under the tag lt_privacy_policy or
 * jys_privacy_policy. Its WebView's last loaded URL shows which page was chosen, and the callback
 * log notes whether the dialog was already gone. The game and channelType properties choose the
 * page set and title, and a downloaded page under filesDir/html wins over the asset.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.service.DownloadHtmlManager;
import com.pritatix.sdk.util.FileUtil;
import com.pritatix.sdk.view.PrivacyPolicyDialog;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;
import com.pritatix.sdk.view.SystemBaseDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PolicyDialogTest extends SdkTestBase {

    private Activity activity;
    /**
     * Each entry is the callback argument as text, with " after dismiss" appended if the dialog
     * was no longer attached at call time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shows the dialog and gives its root view (null once it is closed). */
    private View show(boolean showBtn, int type) {
        new PrivacyPolicyDialog(activity).show(showBtn, type, new Callable() {
            @Override
            public void call(Object o) {
                calls.add(o + (view() == null ? " after dismiss" : ""));
            }
        });
        // idle lets the fragment transaction run, so the view exists when it is returned.
        idle();
        return view();
    }

    /**
     * Tries the lt tag first, then jys. A fragment that is no longer added counts as closed.
     */
    private View view() {
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("lt_privacy_policy");
        dialog = dialog != null ? dialog : activity.getFragmentManager().findFragmentByTag("jys_privacy_policy");
        return dialog == null || !dialog.isAdded() ? null : dialog.getView();
    }

    private String url(View view) {
        return shadowOf((android.webkit.WebView) view.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void pageAndTitleFollowTypeGameAndChannel() throws Exception {
        // Each row holds game, channelType, type, expected page and expected title. For example,
        // wd with 110001 and type 1 gives privacy.html, wd with 120001 and type 2 gives
        // channelProtocol.html, and game 1234 selects the jys pages with 云栖坊 titles.
        String[][] cases = {
                {"wd", "110001", "1", "privacy.html", "星岚用户隐私协议"},
                {"wd", "120001", "2", "channelProtocol.html", "星岚通行证服务条款"},
                {"wd", "110001", "3", "userLicense.html", "星岚游戏使用许可及用户协议"},
                {"1234", "110001", "2", "jysProtocol.html", "云栖坊通行证服务条款"},
                {"1234", "120001", "1", "jysChannelPrivacy.html", "云栖坊用户隐私协议"},
                {"1234", "120001", "3", "jysChannelUserLicense.html", "云栖坊用户协议"},
        };
        for (String[] c : cases) {
            setProperty("game", c[0]);
            setProperty("channelType", c[1]);
            // A new Activity for each case, so view() cannot find a dialog left from the previous
            // case under the same tag.
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            View view = show(true, Integer.parseInt(c[2]));
            assertEquals("file:///android_asset/html/" + c[3], url(view));
            assertEquals(c[4], ((TextView) view.findViewById(R.id.title_text)).getText().toString());
        }
    }

    @Test
    public void aDownloadedPageOverridesTheAsset() throws Exception {
        FileUtil.saveData("<html></html>", activity.getFilesDir() + "/html", "privacy.html");
        setProperty("channelType", "110001");
        assertEquals("file://" + new File(activity.getFilesDir(), "html/privacy.html").getAbsolutePath(), url(show(true, 1)));
    }

    @Test
    public void buttonsCancelKeepOrAgree() {
        View view = show(true, 1);
        // Cancel opens a confirm alert. Its positive button keeps the dialog and calls nothing,
        // while its negative button reports cancel while the dialog is still attached.
        view.findViewById(R.id.btn_negative).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(calls.isEmpty());
        view.findViewById(R.id.btn_negative).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("[cancel]", calls.toString());

        // Positive is reported only after the dialog has been dismissed, hence the suffix.
        view.findViewById(R.id.btn_positive).performClick();
        assertEquals("[cancel, positive after dismiss]", calls.toString());
    }

    @Test
    public void withoutButtonsTheBackImageCloses() {
        // Without buttons the button panel is gone, and the back image closes the dialog without
        // any callback.
        View view = show(false, 3);
        assertEquals(View.GONE, view.findViewById(R.id.button_panel).getVisibility());
        view.findViewById(R.id.back_image).performClick();
        assertNull(view());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void indexDialogLinksOpenTheAgreementAndThePolicy() {
        // The index dialog's user license link opens a PrivacyPolicyDialog on
        // channelUserLicense.html.
        PrivacyPolicyIndexDialog index = new PrivacyPolicyIndexDialog(activity, "lt");
        index.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.user_license_link).performClick();
        idle();
        assertTrue(url(view()).endsWith("/channelUserLicense.html"));
    }

    @Test
    public void windowSizeFollowsOrientationAndRatio() {
        // Portrait width is (int)(320 * 0.9f) = 288 and the height wraps content. With
        // setLayoutRatio(0.5f, 0, 0.5f, 0, 2) the height becomes 320 * 0.5 / 2 = 80.
        int[] portrait = windowSize(0);
        assertEquals((int) (320 * 0.9f), portrait[0]);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, portrait[1]);
        assertEquals((int) (320 * 0.5f / 2), windowSize(2)[1]);

        // +land switches the configuration to landscape, and a new Activity is built so it picks
        // that up. Both sides then take 0.7 of 470 and 320.
        RuntimeEnvironment.setQualifiers("+land");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] landscape = windowSize(0);
        assertEquals((int) (470 * 0.7f), landscape[0]);
        assertEquals((int) (320 * 0.7f), landscape[1]);
    }

    private int[] windowSize(float ratio) {
        SystemBaseDialog dialog = new SystemBaseDialog.Builder(activity).setContentView("lt_privacy_policy", false).build();
        // A ratio of 0 skips setLayoutRatio and keeps the dialog's default sizing.
        if (ratio > 0) {
            dialog.setLayoutRatio(0.5f, 0, 0.5f, 0, ratio);
        }
        dialog.show();
        idle();
        // Read after idle so the size applied on show is in place, and before dismiss closes the
        // window.
        WindowManager.LayoutParams params = dialog.getDialog().getWindow().getAttributes();
        dialog.dismiss();
        return new int[]{params.width, params.height};
    }

    @Test
    public void htmlUpdateDownloadsEachVersionOnce() throws Exception {
        SdkConfigManager.getInstanse().loadLocalSdkConfig(app);
        DownloadHtmlManager.getInstance().checkHtmlUpdate(activity);
        final File page = new File(activity.getFilesDir(), "html/privacy.html");
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(app.getSharedPreferences("html_version_file", 0).getString("html_version", null));
            }
        });
        assertTrue(page.exists());
        setProperty("channelType", "110001");
        assertEquals("file://" + page.getAbsolutePath(), url(show(true, 1)));
        DownloadHtmlManager.getInstance().checkHtmlUpdate(activity);
        assertEquals(1, requests("GET /html.zip"));
        assertFalse(new File(activity.getFilesDir(), "html/protocol.html").exists());
    }
}
