/*
 * Shows short tips through HHTipUtils from any thread, behind a global on/off switch. When the
 * current thread is named "main", each show method calls straight through. Otherwise it posts to
 * the activity's UI thread when the context is an AppCompatActivity, and failing that to the
 * handler from AppContext. BuilderToast holds a Toast only weakly, so the cached instance does not
 * keep it alive.
 */
package com.evlalio.until;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evlalio.until.application.AppContext;
import com.weldalia.common.utils.HHTipUtils;

import java.lang.ref.WeakReference;

public class ToastUtils {
    private ToastUtils() {
        // Throwing here means that even reflection cannot produce an instance.
        throw new UnsupportedOperationException("can not new ");
    }


    /**
     * All show methods and cancelToast check this switch; when it is false they do nothing.
     */
    private static boolean isShow = true;
    //单例  唯一Toast
    private static BuilderToast mToast;

    public static void controlShow(boolean isShow) {
        ToastUtils.isShow = isShow;
    }

    public void cancelToast() {
        if (isShow) {
            if (mToast != null && mToast.get() != null) {
                mToast.get().cancel();
                mToast = null;
            }
        }
    }

    public static final class BuilderToast {
        private WeakReference<Toast> mToast = null;

        public BuilderToast(WeakReference<Toast> toast) {
            mToast = toast;
        }

        public Toast get() {
            // Returns null both when no reference was given and when the Toast has been collected,
            // so callers must check for null before use.
            if (mToast == null) {
                return null;
            } else {
                if (mToast.get() == null) {
                    return null;
                } else {
                    return mToast.get();
                }
            }
        }
    }

    public static void showShort(final Context context, final CharSequence str) {
        if (isShow) {
            // The UI thread is recognised by its name only. On Android the main thread is named
            // "main".
            if ("main".equals(Thread.currentThread().getName())) {
                createToastMsgAndShow(context, str, Toast.LENGTH_SHORT);
            } else {
                // runOnUiThread runs the action at once if it is already on the UI thread, and
                // otherwise posts it.
                if (context instanceof AppCompatActivity) {
                    AppCompatActivity activity = (AppCompatActivity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createToastMsgAndShow(context, str, Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    try {
                        // Any exception from getting or posting to the handler is printed and the
                        // tip is dropped.
                        AppContext.getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                createToastMsgAndShow(context, str, Toast.LENGTH_SHORT);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void showShort(final Context context, final int resId) {
        if (isShow) {
            if ("main".equals(Thread.currentThread().getName())) {
                createResToastMsgAndShow(context, resId, Toast.LENGTH_SHORT);
            } else {
                if (context instanceof AppCompatActivity) {
                    AppCompatActivity activity = (AppCompatActivity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createResToastMsgAndShow(context, resId, Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    try {
                        AppContext.getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                createResToastMsgAndShow(context, resId, Toast.LENGTH_SHORT);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static void createToastMsgAndShow(Context context, CharSequence str, int duration) {
        // The CharSequence is turned into a String before it is handed to HHTipUtils, so str must
        // not be null.
        HHTipUtils.getInstance().showToast(context, str.toString());
    }

    private static void createResToastMsgAndShow(Context context, int resId, int duration) {
        HHTipUtils.getInstance().showToast(context, resId);
    }

    public static void show(final Context context, final int resId, final int duration) {
        if (isShow) {
            // Routes to the UI thread in the same way as the showShort overloads, but shows a
            // resource id.
            if ("main".equals(Thread.currentThread().getName())) {
                createResToastMsgAndShow(context, resId, duration);
            } else {
                if (context instanceof AppCompatActivity) {
                    AppCompatActivity activity = (AppCompatActivity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createResToastMsgAndShow(context, resId, duration);
                        }
                    });
                } else {
                    try {
                        AppContext.getHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                createResToastMsgAndShow(context, resId, Toast.LENGTH_SHORT);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
