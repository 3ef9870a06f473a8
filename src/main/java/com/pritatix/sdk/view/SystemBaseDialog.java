/*
 * A CustomScaleDialog that is configured through its Builder and tied to the Activity it shows on.
 * build copies the builder's choices onto a new dialog: the no-frame style with the style named by
 * ResId.id.lt_common_dialog_style, the content layout name (also used as the dialog name),
 * cancelability and the view-creation listener. show() with no arguments displays it on the
 * builder's Activity.
 */
package com.pritatix.sdk.view;

import android.app.Activity;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.ResUtil;

/**
 * 在游戏Activity上显示的SDK对话框
 */
public class SystemBaseDialog extends CustomScaleDialog {

    private Activity mActivity;

    /**
     * Adds nothing to the parent listener, but setOnCreateViewListener on the builder accepts only
     * this subtype.
     */
    public interface IOnCreateViewListener extends CustomScaleDialog.IOnCreateViewListener {
    }

    public void show() {
        show(mActivity);
    }

    public static class Builder {
        private final Activity mActivity;
        private String mContentViewName;
        private boolean mAutoAdaptLayout;
        /**
         * Dialogs can be cancelled unless setCanceled(false) is called.
         */
        private boolean mCanceled = true;
        private IOnCreateViewListener mListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        /**
         * @param autoAdaptLayout false时按横竖屏加载name_portrait或name_landscape
         */
        public Builder setContentView(String name, boolean autoAdaptLayout) {
            mContentViewName = name;
            mAutoAdaptLayout = autoAdaptLayout;
            return this;
        }

        public Builder setCanceled(boolean canceled) {
            mCanceled = canceled;
            return this;
        }

        public Builder setOnCreateViewListener(IOnCreateViewListener listener) {
            mListener = listener;
            return this;
        }

        public SystemBaseDialog build() {
            // mActivity is assigned here because the class has only the default constructor, and
            // show() relies on it.
            SystemBaseDialog dialog = new SystemBaseDialog();
            dialog.mActivity = mActivity;
            dialog.setStyle(STYLE_NO_FRAME, ResUtil.getResId(mActivity, "style", ResId.id.lt_common_dialog_style));
            dialog.setContentView(mContentViewName, mAutoAdaptLayout);
            dialog.setDialogName(mContentViewName);
            dialog.setCancelable(mCanceled);
            dialog.setOnCreateViewListener(mListener);
            return dialog;
        }
    }
}
