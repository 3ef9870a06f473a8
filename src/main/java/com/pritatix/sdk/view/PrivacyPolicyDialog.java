/*
 * Shows one of three agreement pages (privacy policy, pass service terms or user license) in a web
 * view inside a SystemBaseDialog built in the constructor. show stores the button mode, type and
 * callback, then shows the dialog, whose create-view listener calls initViewAction to bind views,
 * choose the title and HTML file, and wire the buttons. The file name depends on the type, on
 * whether the GAME property is numeric, and on the channel property. A copy in the app's private
 * html folder is loaded in place of the bundled asset. The callback receives "positive" on
 * acceptance and "cancel" when the user confirms declining.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.io.File;

/**
 * 隐私政策对话框
 */

public class PrivacyPolicyDialog {
    private LWebView mWebView;
    private TextView title;
    private ImageView backBtn;
    private LinearLayout buttonPanel;
    private Callable mCallback;
    private SystemBaseDialog mDialog;
    /**
     * When true, the accept and decline buttons show and the back arrow is hidden; when false,
     * only the back arrow is active.
     */
    private boolean mshowBtn = false;
    //显示类型,1：隐私政策；2：通行证服务条款；其他：用户协议
    private int mType = 1;
    /**
     * channelNo and game are both read from properties once, in the constructor.
     */
    private String channelNo;
    private Activity mActivity;
    private String game;
    public PrivacyPolicyDialog(Activity activity) {
        mActivity = activity;
        channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        // A numeric GAME property selects the layout with the jys prefix; any other value uses lt.
        String prefix = PreCheck.isNum(game) ? "jys" : "lt";
        // The dialog is built once here, so later show calls reuse it and differ only in the
        // fields show sets.
        mDialog = new SystemBaseDialog.Builder(activity)
                .setContentView(prefix+"_privacy_policy", false)
                .setCanceled(false)
                .setOnCreateViewListener(new SystemBaseDialog.IOnCreateViewListener() {
                    @Override
                    public void setViewAction(View view, int screenOrientation) {
                        initViewAction(view, screenOrientation);
                    }
                }).build();
    }

    /**
     * The fields are set before mDialog.show() because initViewAction, run from the dialog's
     * create-view listener, reads mType and mshowBtn.
     */
    public void show(boolean showBtn, int type, Callable callable) {
        mCallback = callable;
        mshowBtn = showBtn;
        mType = type;
        mDialog.show();
    }

    /**
     * Both steps are null-checked, so calling dismiss before any view was bound only dismisses the
     * dialog.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (mWebView != null) {
            mWebView.clearView();
            mWebView.removeAllViews();

        }
    }

    private void initViewAction(View view, int screenOrientation) {
        final Activity activity = mActivity;
        // Ids are found by name at runtime through ResUtil, and the views are used without null
        // checks, so each prefixed layout needs webview, title_text, back_image and button_panel.
        int webViewId = ResUtil.getResId(activity, "id", "webview");
        int titleId = ResUtil.getResId(activity, "id", "title_text");
        int backId = ResUtil.getResId(activity, "id", "back_image");
        int panelId = ResUtil.getResId(activity, "id", "button_panel");

        title = view.findViewById(titleId);
        backBtn = view.findViewById(backId);
        mWebView = view.findViewById(webViewId);
        buttonPanel = view.findViewById(panelId);

        // In portrait, ll_p gets fixed 160-pixel top and bottom margins; its layout params must be
        // FrameLayout params or the cast throws.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            int llpId = ResUtil.getResId(activity, "id", "ll_p");
            LinearLayout llp = view.findViewById(llpId);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llp.getLayoutParams();
            params.topMargin = 160;
            params.bottomMargin = 160;
            llp.setLayoutParams(params);
        }

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Pages call jsObject.toProtocol or jsObject.toPrivacyPolicy to switch documents; that
        // bridge only works with JavaScript enabled.
        mWebView.addJavascriptInterface(new ProtocolObject(activity), "jsObject");

        String url;
        String html = "";
        // The title and file come from three inputs: the type, whether GAME is numeric, and
        // whether channelNo equals "110001". For example, type 2 with a non-numeric game on any
        // other channel loads channelProtocol.html.
        if (mType == 1) {//隐私政策协议
            if(PreCheck.isNum(game)){
                title.setText("云栖坊用户隐私协议");
                if("110001".equals(channelNo)){
                    html = "jysPrivacy.html";
                }else{
                    html = "jysChannelPrivacy.html";
                }
            }else{
                title.setText("星岚用户隐私协议");
                if("110001".equals(channelNo)){
                    html = "privacy.html";
                }else{
                    html = "channelPrivacy.html";
                }
            }
        } else if (mType == 2) { // 通行证服务条款
            if(PreCheck.isNum(game)){
                title.setText("云栖坊通行证服务条款");
                if("110001".equals(channelNo)){
                    html = "jysProtocol.html";
                }else{
                    html = "jysChannelProtocol.html";
                }
            }else{
                title.setText("星岚通行证服务条款");
                if("110001".equals(channelNo)){
                    html = "protocol.html";
                }else{
                    html = "channelProtocol.html";
                }
            }
        } else {//用户协议
            if(PreCheck.isNum(game)){
                title.setText("云栖坊用户协议");
                if("110001".equals(channelNo)){
                    html = "jysUserLicense.html";
                }else{
                    html = "jysChannelUserLicense.html";
                }
            }else{
                title.setText("星岚游戏使用许可及用户协议");
                if("110001".equals(channelNo)){
                    html = "userLicense.html";
                }else{
                    html = "channelUserLicense.html";
                }
            }
        }

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The asset URI is the default; it is replaced only when a file of the same name exists
        // under the app's private files/html folder.
        url = ResUtil.getAssetFileUri(activity, "html", html, true);
        // 本地已下载的html文件优先于assets中的文件
        File file = activity.getFileStreamPath("html");
        if (file != null && file.exists()) {
            String path = file.getAbsolutePath();
            File temp = new File(path + File.separator + html);
            if (temp.exists()) {
                url = "file://" + temp.getAbsolutePath();
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "使用本地文件");
            }
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "============[PrivacyPolicyDialog]-url: " + url);
        mWebView.loadUrl(url);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);

        // Declining does not close the dialog: it opens a confirmation alert, where the negative
        // button reports "cancel" and the positive button only closes the alert, leaving the
        // agreement open.
        Button btn_negative = view.findViewById(ResUtil.getResId(activity, "id", "btn_negative"));
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String remindTitle = ResUtil.getString(activity, "lt_remind_text");
                String remindMsg = ResUtil.getString(activity, "lt_cancel_privacy_policy_msg");
                String btn1 = ResUtil.getString(activity, "lt_privacy_policy_negative");
                String btn2 = ResUtil.getString(activity, "lt_privacy_policy_positive");
                // For type 3 only the message changes, to the user-license text; the title and
                // both button labels are the strings already loaded.
                if (mType == 3) {
                    remindTitle = ResUtil.getString(activity, "lt_remind_text");
                    remindMsg = ResUtil.getString(activity, "lt_cancel_user_license_msg");
                    btn1 = ResUtil.getString(activity, "lt_privacy_policy_negative");
                    btn2 = ResUtil.getString(activity, "lt_privacy_policy_positive");
                }
                final CustomAlertDialog builder = new CustomAlertDialog(activity);
                builder.setTitle(remindTitle);
                builder.setCancelable(false);
                builder.setMessage(remindMsg);
                builder.setNegativeButton(btn1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        builder.dismiss();
                        if (mCallback != null) {
                            mCallback.call("cancel");
                        }
                    }
                });
                builder.setPositiveButton(btn2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        builder.dismiss();

                    }
                });
                builder.create().show();

            }
        });

        Button btn_positive = view.findViewById(ResUtil.getResId(activity, "id", "btn_positive"));
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs before the callback, so the dialog is closed and the web view
                // cleared before the caller acts on "positive".
                dismiss();
                if (mCallback != null) {
                    mCallback.call("positive");
                }
            }
        });

        if (mshowBtn) {
            backBtn.setVisibility(View.INVISIBLE);
            buttonPanel.setVisibility(View.VISIBLE);
        } else {
            backBtn.setVisibility(View.VISIBLE);
            // With no buttons, the back arrow only dismisses, so the callback is never called in
            // this mode.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            buttonPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Bridge exposed to page JavaScript. Its methods are called off the UI thread, so view changes
     * are posted with runOnUiThread.
     */
    class ProtocolObject {
        private Activity activity;

        public ProtocolObject(Activity act) {
            activity = act;
        }

        /**
         * Loads the unprefixed userLicense.html asset with its matching title, whatever GAME, the
         * channel or a local copy may be, and rebinds the back arrow to dismiss.
         */
        @JavascriptInterface
        public void toProtocol() {
            if (mWebView == null) {
                return;
            }
            final String url = ResUtil.getAssetFileUri(activity, "html", "userLicense.html", true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    title.setText("星岚游戏使用许可及用户协议");
                    mWebView.loadUrl(url);
                    if (backBtn == null) {
                        return;
                    }
                    backBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            });
        }

        /**
         * Same steps as toProtocol, but loads the privacy.html asset with the privacy title.
         */
        @JavascriptInterface
        public void toPrivacyPolicy() {
            if (mWebView == null) {
                return;
            }
            final String url = ResUtil.getAssetFileUri(activity, "html", "privacy.html", true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    title.setText("星岚用户隐私协议");
                    mWebView.loadUrl(url);
                    if (backBtn == null) {
                        return;
                    }
                    backBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            });
        }
    }
}
