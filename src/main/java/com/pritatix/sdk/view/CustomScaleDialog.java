/*
 * Sizes and shows a frameless dialog fragment whose content layout is looked up by name when its
 * view is created. onCreateView turns the ratios from setLayoutRatio into a pixel width and
 * height, choosing the landscape or portrait pair by which side of the screen is longer. onStart
 * then applies those sizes to the window, so the ratios must be set before the view is created.
 * The inflated layout is wrapped in a SupportGrayFrameLayout and handed, with the chosen
 * orientation, to an optional listener that wires up its controls. show and dismiss add and remove
 * the fragment with transactions that tolerate state loss.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;

public class CustomScaleDialog extends DialogFragment {
    /**
     * Type codes for newInstance; any value other than DIALOG_TYPE_WITH_LOGO gets the narrower
     * landscape width.
     */
    public static final int DIALOG_TYPE_WITH_LOGO = 0;
    public static final int DIALOG_TYPE_NORMAL = 1;

    /**
     * 用于构建唯一性的dialog名称
     */
    protected String mDialogName = "";
    /**
     * Dialog宽
     */
    private int mWidth;
    /**
     * Dialog高
     */
    private int mHeight;

    /**
     * 布局比例
     */
    private float mPortraitWidthRatio = .9f;
    /**
     * A ratio of 0 or less means wrap content; onCreateView maps each ratio to a size.
     */
    private float mPortraitHeightRatio = 0;
    private float mLandscapeWidthRatio = 0.7f;
    private float mLandscapeHeightRatio = 0.7f;

    /**
     * Width-to-height ratio; when above 0, onCreateView derives a wrapped side from the other,
     * sized side.
     */
    private float mRatio = 0;

    /**
     * 自定义View时，传入的View布局Id
     */
    private String mContentViewName;

    /**
     * Set in onCreateView to ActivityInfo's portrait or landscape constant, and passed on to the
     * listener.
     */
    public int mScreenOrientation;

    private IOnCreateViewListener mOnCreateViewListener;

    private boolean isAutoAdaptLayout = false;//标记是否自动适配，如果设置true,则不进行横竖屏检测，直接加载xml.如果false，则检测横竖屏，根据目录下不同布局xml进行适配

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; this one
     * sets no frame and theme 0, and newInstance replaces that with a style looked up by name.
     */
    public CustomScaleDialog() {
        super();
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    /**
     * Both heights are -1, so onCreateView takes the <=0 branch and uses WRAP_CONTENT; on a
     * 2000x1000 landscape screen, DIALOG_TYPE_WITH_LOGO gives width 1600 and any other type gives
     * 1000.
     */
    public static CustomScaleDialog newInstance(Context cxt, int type) {
        CustomScaleDialog dialog = new CustomScaleDialog();
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, ResUtil.getResId(cxt, "style", ResId.id.lt_common_dialog_style));
        if (type == DIALOG_TYPE_WITH_LOGO) {
            dialog.setLayoutRatio(0.85f, -1, 0.8f, -1);
        } else {
            dialog.setLayoutRatio(0.85f, -1, 0.5f, -1);
        }
        return dialog;
    }

    /**
     * When isAutoAdaptLayout is false, layoutId is a base name and onCreateView appends _portrait
     * or _landscape to it.
     */
    public void setContentView(String layoutId, boolean isAutoAdaptLayout) {
        this.isAutoAdaptLayout = isAutoAdaptLayout;
        mContentViewName = layoutId;
    }

    /**
     * Used as the fragment tag when show adds the dialog.
     */
    public void setDialogName(String dialogName) {
        mDialogName = dialogName;
    }

    /**
     * 横竖屏布局 宽高比，依据实际屏幕宽高百分比换算
     * 传入区间为（0,1）
     */
    public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio) {
        mPortraitWidthRatio = portraitWidthRatio;
        mPortraitHeightRatio = portraitHeightRatio;
        mLandscapeWidthRatio = landscapeWidthRatio;
        mLandscapeHeightRatio = landscapeHeightRatio;
    }

    /**
     * 横竖屏布局 宽高比，依据实际屏幕宽高百分比换算
     * 传入区间为（0,1）
     */
    public void setLayoutRatio(float portraitWidthRatio, float portraitHeightRatio, float landscapeWidthRatio, float landscapeHeightRatio, float ratio) {
        mPortraitWidthRatio = portraitWidthRatio;
        mPortraitHeightRatio = portraitHeightRatio;
        mLandscapeWidthRatio = landscapeWidthRatio;
        mLandscapeHeightRatio = landscapeHeightRatio;
        // Only this five-argument form sets mRatio; the four-argument form leaves any earlier
        // ratio in place.
        mRatio = ratio;
    }


    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog != null) {
            final Window window = dialog.getWindow();
            // mWidth and mHeight come from onCreateView, which runs before onStart, so the window
            // gets either a pixel size or the WRAP_CONTENT or MATCH_PARENT constant.
            window.setLayout(mWidth, mHeight);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the hosting activity to DialogStack each time the dialog resumes.
        DialogStack.getInstance().onStart(getActivity());
    }

    /**
     * 显示
     */
    public void display() {
        // Does nothing until the fragment has created its Dialog; hide keeps that dialog object,
        // so display can show it again.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Landscape is chosen only when the width is strictly greater than the height; a square
        // screen takes the portrait branch.
        if (dm.widthPixels > dm.heightPixels) {
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            // A width ratio at or below 0 wraps, above 1 matches the parent, and exactly 1 still
            // takes the pixel branch; for example, 0.7 on a 2000-pixel width gives 1400.
            if (mLandscapeWidthRatio <= 0) {
                mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (mLandscapeWidthRatio > 1) {
                mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                mWidth = (int) (dm.widthPixels * mLandscapeWidthRatio);
            }

            // Height compares with >= 1, so a height ratio of exactly 1 gives MATCH_PARENT, not a
            // pixel count.
            if (mLandscapeHeightRatio <= 0) {
                mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (mLandscapeHeightRatio >= 1) {
                mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                mHeight = (int) (dm.heightPixels * mLandscapeHeightRatio);
            }
        } else {
            mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            if (mPortraitWidthRatio <= 0) {
                mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (mPortraitWidthRatio > 1) {
                mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                mWidth = (int) (dm.widthPixels * mPortraitWidthRatio);
            }

            if (mPortraitHeightRatio <= 0) {
                mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (mPortraitHeightRatio >= 1) {
                mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                mHeight = (int) (dm.heightPixels * mPortraitHeightRatio);
            }
        }

        // Only fills in a WRAP_CONTENT side from a side with a pixel size: width 900 and ratio 1.5
        // give height 600; when both sides are sized, or both wrap, nothing changes.
        if (mRatio > 0) {
            if (mWidth > 0 && mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                mHeight = (int) (mWidth / mRatio);
            } else if (mHeight > 0 && mWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                mWidth = (int) (mHeight * mRatio);
            }
        }


        Activity activity = getActivity();
        // For a base name "dlg" without auto adapt, portrait looks up layout dlg_portrait and
        // landscape looks up dlg_landscape.
        int contentViewId;
        if (isAutoAdaptLayout) {//自适应布局，直接访问layout/xml
            contentViewId = ResUtil.getResId(activity, "layout", mContentViewName);
        } else {//非自适应布局。检测横竖屏，加载不同对应名称的xml
            if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//竖屏
                contentViewId = ResUtil.getResId(activity, "layout", mContentViewName + "_portrait");
            } else {//横屏
                contentViewId = ResUtil.getResId(activity, "layout", mContentViewName + "_landscape");
            }
        }
        // The wrapper fills the width and wraps its height; the window size itself is set later,
        // in onStart.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup rootGroup = new SupportGrayFrameLayout(activity);
        rootGroup.setLayoutParams(layoutParams);
        // Inflating with a null root drops the XML root's layout_ attributes, so addView gives the
        // view the wrapper's default layout params.
        View view = View.inflate(activity, contentViewId, null);
        if (view != null) {
            rootGroup.addView(view);
        }
        // The listener gets the inflated view even when it is null and was not added above, plus
        // the orientation constant.
        if (mOnCreateViewListener != null) {
            mOnCreateViewListener.setViewAction(view, mScreenOrientation);
        }
        return rootGroup;
    }


    /**
     * 处理对View的响应事件
     */

    public void setOnCreateViewListener(IOnCreateViewListener listener) {
        mOnCreateViewListener = listener;
    }

    public interface IOnCreateViewListener {
        /**
         * @param screenOrientation 0:横屏 1:竖屏
         */
        void setViewAction(View view, int screenOrientation);
    }


    public void show(Activity activity) {
        try {
            FragmentManager fragmentManager = activity.getFragmentManager();
            // An already added fragment is just shown again; otherwise any stale copy is removed
            // and the fragment is re-added with mDialogName as its tag. commitAllowingStateLoss
            // keeps calls made after the activity saved its state from throwing, and any exception
            // is only printed.
            if (this.isAdded()) {
                fragmentManager.beginTransaction().show(this).commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
                fragmentManager.beginTransaction().add(this, mDialogName).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        if (isAdded()) {
            // From API 24, removal runs at once through commitNowAllowingStateLoss; older versions
            // use dismissAllowingStateLoss. A fragment that is not added is left alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FragmentTransaction fmt = getFragmentManager().beginTransaction();
                fmt.remove(this);
                fmt.commitNowAllowingStateLoss();
            } else {
                dismissAllowingStateLoss();
            }

        }
    }

    /**
     * Copies only the five layout ratios into the given dialog; content name, dialog name and
     * listener are not copied.
     */
    public void cloneDialog(CustomScaleDialog dialog) {
        if (dialog != null) {
            dialog.setLayoutRatio(mPortraitWidthRatio, mPortraitHeightRatio, mLandscapeWidthRatio, mLandscapeHeightRatio, mRatio);
        }
    }
}
