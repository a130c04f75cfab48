/*
 * Shows short toasts and one shared loading dialog through a single lazily created instance.
 * showToast cancels the previous toast before showing a new one, so messages replace each other
 * instead of queueing. showProgressDialog and dismissProgressDialog share mProgressDialog, which
 * is null whenever no dialog is held, so callers can pair them in any order.
 */
package com.weldalia.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示工具：Toast 与加载框
 */
public class HHTipUtils {

    /**
     * volatile lets the double-checked locking in getInstance work: no thread can see a reference
     * to a partly built instance.
     */
    private static volatile HHTipUtils instance;

    /**
     * Kept only so the next showToast can cancel it.
     */
    private Toast mToast;
    private ProgressDialog mProgressDialog;

    private HHTipUtils() {
    }

    public static HHTipUtils getInstance() {
        if (instance == null) {
            synchronized (HHTipUtils.class) {
                if (instance == null) {
                    instance = new HHTipUtils();
                }
            }
        }
        return instance;
    }

    public void showToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context is used so the toast holds no reference to a possibly
        // short-lived Activity.
        mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId));
    }

    /**
     * 显示加载框；已在显示时只更新文字
     */
    public void showProgressDialog(Context context, String msg) {
        if (context == null) {
            return;
        }
        // A dialog cannot be attached to the window of an Activity that is finishing, so nothing
        // is shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // When a dialog is already up, only its text changes, even if a different context is
        // passed; the dialog stays tied to its first context.
        if (mProgressDialog != null && mProgressDialog.isShowing()
                && mProgressDialog.getContext() != null) {
            mProgressDialog.setMessage(msg);
            return;
        }
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(msg);
        try {
            mProgressDialog.show();
        } catch (Exception e) {
            // If show throws, the field is cleared so no unshown dialog is kept.
            mProgressDialog = null;
        }
    }

    /**
     * 关闭加载框；没有显示时什么也不做
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception ignored) {
                // 所在界面已销毁
            }
            // Cleared even when dismiss threw, so the next showProgressDialog builds a new dialog.
            mProgressDialog = null;
        }
    }
}
