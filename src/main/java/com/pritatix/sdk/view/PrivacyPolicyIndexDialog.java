/*
 * Builds a dialog that cannot be cancelled, from the layout appPre_privacy_policy_index, and wires
 * two links plus agree and disagree buttons. Each link opens a PrivacyPolicyDialog without buttons
 * for its document type. Agree closes the dialog and then calls the listener if one is set.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

/**
 * 首次启动的隐私政策对话框：同意后回调onPositiveClick；不同意则不保存，关闭游戏Activity，下次启动再弹出
 */
public class PrivacyPolicyIndexDialog {

    private final Dialog mDialog;
    private OnClickBottomListener mListener;

    public interface OnClickBottomListener {
        void onPositiveClick();
    }

    public PrivacyPolicyIndexDialog(final Activity activity, String appPre) {
        // The style and layout are looked up by name, and the layout name depends on appPre; for
        // example, lt gives lt_privacy_policy_index.
        mDialog = new Dialog(activity, ResUtil.getResId(activity, "style", ResId.id.lt_common_dialog_style));
        mDialog.setCancelable(false);
        View view = View.inflate(activity, ResUtil.getResId(activity, "layout", appPre + "_privacy_policy_index"), null);
        mDialog.setContentView(view);
        link(activity, view, "user_license_link", 3);
        link(activity, view, "privacy_policy_link", 1);
        // Agreeing only dismisses the dialog and notifies the listener; this class stores nothing
        // itself.
        view.findViewById(ResUtil.getResId(activity, "id", "btn_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The listener is read at click time, so setOnClickBottomListener works at any
                // point before the click.
                if (mListener != null) {
                    mListener.onPositiveClick();
                }
            }
        });
        view.findViewById(ResUtil.getResId(activity, "id", "btn_disagree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                activity.finish();
            }
        });
    }

    /**
     * type is the document passed to PrivacyPolicyDialog.show: 3 for the user license link and 1
     * for the privacy policy. false hides that dialog's buttons, and null means no callback.
     */
    private static void link(final Activity activity, View view, String name, final int type) {
        view.findViewById(ResUtil.getResId(activity, "id", name)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PrivacyPolicyDialog(activity).show(false, type, null);
            }
        });
    }

    public void setOnClickBottomListener(OnClickBottomListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }
}
