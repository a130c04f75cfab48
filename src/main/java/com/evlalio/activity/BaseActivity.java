/*
 * Provides a shared base for the app's activities. It registers each instance with AppManager and
 * applies a status-bar style. It wraps runtime permission requests behind a
 * PermissionResultCallback. HTTP calls made through HttpHelper come back as a Message to
 * handleMsg, which subclasses override. Two separate pairs of methods manage fragments in a
 * container, and both pairs record the order of fragments in fragmentList. Activity results are
 * passed on to every fragment and, recursively, to their child fragments.
 */
package com.evlalio.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.weldalia.www.runback.R;

import com.evlalio.callback.PermissionResultCallback;
import com.evlalio.until.AppManager;
import com.evlalio.until.ToastUtils;
import com.evlalio.until.http.HttpHelper;
import com.evlalio.until.http.ICallBack;
import com.evlalio.until.log.YLog;
import com.weldalia.common.utils.HHTipUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements ICallBack {
    /**
     * Only read and written through its accessors here; nothing in this class acts on it.
     */
    private boolean allowFullScreen = true;
    public static final int GET = 0;
    public static final int POST = 1;
    private boolean allowDestory = true;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allowFullScreen = true;
        // The cached manager is what addFragment1 uses, so that method does nothing if called
        // before onCreate.
        fragmentManager = getSupportFragmentManager();
        // 添加Activity到堆栈
        AppManager.getInstance().addActivity(this);
        // These two screens keep their own window styling; every other subclass gets the
        // primary-colour status bar.
        if (!this.getClass().equals(SplashActivity.class) && !this.getClass().equals(MediaRecordActivity.class)) {
            setStatesBar();
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is shared through HHTipUtils, so it is closed before the activity
        // goes away.
        dismissDialog();
        super.onDestroy();
        // After this, fragmentList is null, so the add and remove methods no longer track or pop
        // fragments.
        if (fragmentList != null) {
            fragmentList.clear();
            fragmentList = null;
        }
        // 结束Activity&从堆栈中移除
        AppManager.getInstance().finishActivity(this);
    }

    /**
     * Receives both network success and failure via onSuccess/onFailure. The default ignores them,
     * so subclasses that call requestData must override it to see results.
     */
    protected void handleMsg(Message msg) {

    }

    public void set_Title_Text_Center(String content) {

    }

    public boolean isAllowFullScreen() {
        return allowFullScreen;
    }

    public void setAllowFullScreen(boolean allowFullScreen) {
        this.allowFullScreen = allowFullScreen;
    }

    public boolean isAllowDestory() {
        return allowDestory;
    }

    public void setAllowDestory(boolean allowDestory) {
        this.allowDestory = allowDestory;
    }

    /**
     * The view given here receives back-key events in onKeyDown; without it, allowDestory has no
     * effect on the back key.
     */
    public void setAllowDestory(boolean allowDestory, View view) {
        this.allowDestory = allowDestory;
        this.view = view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press goes to the registered view first. When leaving is disabled, returning
        // false skips the activity's default back handling, so the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (view != null) {
                view.onKeyDown(keyCode, event);
                // 不允许退出时拦截返回键
                if (!allowDestory) {
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private PermissionResultCallback resultCallback;
    /**
     * Used both to send the request and to match the reply in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;


    protected void requestPermission(List<String> permissions, PermissionResultCallback callback) {
        // The callback is stored even when the list is null or empty, but in that case neither
        // callback method is called.
        this.resultCallback = callback;
        if (permissions != null && permissions.size() != 0) {
            // Before API 23, permissions are granted at install time, so the callback is told they
            // are granted straight away.
            if (Build.VERSION.SDK_INT >= 23) {
                ArrayList<String> denieds = checkEachSelfPermission(permissions);
                //检查权限
                YLog.writeLog("未授权列表：" + denieds.size());
                // Only the missing permissions are put in the system dialog. For example, if two
                // are asked for and one is already held, the dialog lists one.
                if (denieds.size() > 0) {
                    //申请没有授予权限的权限
                    ActivityCompat.requestPermissions(this, denieds.toArray(new String[denieds.size()]), REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    // 所有权限都已获取，直接执行权限允许后的操作
                    YLog.writeLog("APP所需权限都已获取");
                    if (resultCallback != null) {
                        resultCallback.onPermissionGranted();
                    }
                }
            } else {
                if (resultCallback != null) {
                    resultCallback.onPermissionGranted();
                }
            }
        }
    }


    /**
     * Returns the subset of the given permissions not currently granted, in input order; it is
     * empty when all are held.
     */
    private ArrayList<String> checkEachSelfPermission(List<String> permissions) {
        ArrayList<String> needSubmitPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            //  检查该权限是否已经获取
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 如果没有授予该权限，就去提示用户请求
                needSubmitPermissionList.add(permission);
            }
        }
        return needSubmitPermissionList;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YLog.writeLog("请求弹框的权限个数：" + permissions.length + ",请求弹框的权限状态个数：" + grantResults.length);
        for (int i = 0; i < permissions.length; i++) {
            YLog.writeLog("请求弹框的权限：" + permissions[i] + ",请求弹框的权限状态：" + grantResults[i]);
        }
        //处理权限回调
        switch (requestCode) {
            // Replies with other request codes are only logged here.
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (permissions != null) {
                    boolean isAllGranted;
                    // 判断是否所有的权限都已经授予了
                    isAllGranted = checkEachPermissionsGranted(grantResults);
                    if (isAllGranted) {
                        if (resultCallback != null) {
                            YLog.writeLog("BaseActivity onPermissionGranted");
                            resultCallback.onPermissionGranted();
                        }
                    } else {
                        // Any single denial counts as a refusal: the user is told to enable it in
                        // settings and onPermissionDenied fires.
                        ToastUtils.showShort(this, "您已拒绝权限,系统设置中重新开启");
                        if (resultCallback != null) {
                            YLog.writeLog("BaseActivity onPermissionDenied");
                            resultCallback.onPermissionDenied();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断权限是否都授权，一个未授权就返回false
     *
     * @param grantResults
     * @return
     */
    private boolean checkEachPermissionsGranted(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        if (grantResults.length == 0) {
            // An empty result array, which the system gives when the request is interrupted, is
            // treated as a denial.
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * 设置状态栏背景 android 5.0+支持沉浸式状态栏，实现步骤
     * <p>
     * 1.android:fitsSystemWindows="true":输入框布局监听键盘弹起改变推距离 ，键盘之上方到状态栏之下
     * 或者 android:fitsSystemWindows="false"：输入框布局监听键盘弹起推距离 ，键盘全屏，输入框在键盘最下方
     * 2.android:clipToPadding="true"
     * 当fitsSystemWindows为false时，将clipToPadding设为true：状态栏之下覆盖子布局内容，当fitsSystemWindows为true时，将clipToPadding设为false：状态之下不覆盖子布局内容
     */
    public void setStatesBar() {
        // Below Lollipop, the window is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 取消半透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 由窗口绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏的颜色
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            // 清除系统UI标志
            window.getDecorView().setSystemUiVisibility(0);
            //去除ViewGroup预留的空间
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            // When a subclass calls setContentView after super.onCreate, the content frame has no
            // child yet. Then this is null and only the window flags and colour take effect.
            View mChildView = mContentView.getChildAt(0);
            //注意不是设置ContentView的FitsSystemWindows, 而是设置ContentView的第一个子View . 预留出系统View的空间.
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, false);
                ViewCompat.requestApplyInsets(mChildView);
            }
        }
    }


    /**
     * The what code and this activity are passed to HttpHelper, which reports back through
     * onSuccess/onFailure. A stateType other than GET or POST sends nothing.
     */
    public void requestData(int what, int stateType, String url, Map<String, Object> params) {
        if (stateType == GET)
            HttpHelper.getInstance().get(what, url, params, this);
        else if (stateType == POST)
            HttpHelper.getInstance().post(what, url, params, this);
    }

    public void requestData(int what, int stateType, String url, String json) {
        // Only the value 2 sends the JSON body; GET, POST or any other value makes this overload
        // do nothing.
        if (stateType == 2)
            HttpHelper.getInstance().postJsonStr(what, url, json, this);
    }

    @Override
    public void onSuccess(int what, String json) {
        //联网成功
        Message msg = new Message();
        // Callers tell results apart by msg.what, and success from failure by the "flag" string;
        // both cases put the payload under "json".
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("json", json);
        data.putString("flag", "0");
        msg.setData(data);
        handleMsg(msg);
    }

    @Override
    public void onFailure(int what, String error) {
        //联网失败
        Message msg = new Message();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString("json", error);
        // On failure the "json" entry holds the error text, not a response body.
        data.putString("flag", "-1");
        msg.setData(data);
        handleMsg(msg);
    }

    public void addFragment(Fragment mContent, int containerViewId, String tag) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Replace removes whatever is in the container. Adding to the back stack lets the
            // system back button undo it.
            transaction.replace(containerViewId, mContent, tag);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();//commit递交会引起Can not perform this action after onSaveInstanceState
            // Applies the commit at once, so the new fragment exists when this returns.
            fragmentManager.executePendingTransactions();
            // The list keeps insertion order without duplicates. Adding A then B gives [A, B],
            // which removeFragment relies on.
            if (fragmentList != null && !fragmentList.contains(mContent)) {
                fragmentList.add(mContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //退出Activity页面
    public void removeFragment(final AppCompatActivity activity, int containerViewId) {
        try {
            if (fragmentList != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                final int count = fragmentList.size();
                final int end = count - 1;
                final int before = count - 2;
                // With [A, B], the container is set back to A and the list becomes [A]. With one
                // fragment or none, the passed activity is finished instead.
                if (count >= 2) {
                    Fragment endFragment = fragmentList.get(end);
                    transaction.replace(containerViewId, fragmentList.get(before));
                    fragmentList.remove(endFragment);
                    fragmentManager.executePendingTransactions();
                    transaction.commitAllowingStateLoss();
                } else {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FragmentManager fragmentManager = null;
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    /**
     * Adds the fragment only if no fragment already has this tag, and hides the previous one
     * rather than replacing it. The earlier fragment therefore keeps its state.
     */
    public void addFragment1(Fragment mContent, int containerViewId, String tag) {
        try {
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (fragment == null) {
                    transaction.add(containerViewId, mContent, tag);
                }
                if (fragmentList != null && !fragmentList.contains(mContent)) {
                    fragmentList.add(mContent);
                }
                // After adding C to [A, B], count is 3 and index 1 (B) is hidden, while C is
                // shown.
                final int count = fragmentList.size();
                final int before = count - 2;
                if (count >= 2) {
                    transaction.hide(fragmentList.get(before));
                }
                // Runs even when a fragment with the tag already exists, so calling again with the
                // same fragment and tag just shows it again.
                transaction.show(mContent);
                fragmentManager.executePendingTransactions();
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //退出Activity页面
    public void removeFragment1(final AppCompatActivity activity, int containerViewId) {
        try {
            if (fragmentList != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                final int count = fragmentList.size();
                final int end = count - 1;
                final int before = count - 2;
                // With [A, B], B leaves the list and popBackStackImmediate reverses the last
                // addFragment1 transaction, re-showing A. The committed transaction carries no
                // operations.
                if (count >= 2) {
                    Fragment endFragment = fragmentList.get(end);
                    Fragment beforeFragment = fragmentList.get(before);
                    fragmentList.remove(endFragment);
                    fragmentManager.executePendingTransactions();
                    fragmentManager.popBackStackImmediate();
                    transaction.commitAllowingStateLoss();
                } else {
                    // Finishes the passed activity when one tracked fragment or none remain.
                    activity.finish();
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager(); // 用getSupportFragmentManager
        // Passes each result to every top-level fragment; handleResult then walks down to nested
        // fragments.
        if (fm != null && fm.getFragments().size() > 0)
            for (int i = 0; i < fm.getFragments().size(); i++) {
                Fragment fragment = fm.getFragments().get(i);
                if (fragment != null)
                    handleResult(fragment, requestCode, resultCode, data);
            }
    }

    /**
     * 递归 遍历fragment及其子fragment回调onActivityResult
     *
     * @param fragment
     * @param requestCode
     * @param resultCode
     * @param data
     */
    protected void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        // The parent gets the result before its children, depth first.
        fragment.onActivityResult(requestCode, resultCode, data);
        List<Fragment> childs = fragment.getChildFragmentManager().getFragments();
        if (childs != null)
            for (Fragment f : childs) {
                if (f != null)
                    handleResult(f, requestCode, resultCode, data);
            }
    }

    /**
     * Does the same as showDialog(String); both share the single HHTipUtils progress dialog.
     */
    public void showLoadingDialog(final String hint) {
        HHTipUtils.getInstance().showProgressDialog(this, hint);
    }

    public void dismissLoadingDialog() {
        HHTipUtils.getInstance().dismissProgressDialog();
    }

    // Loading显示一段信息
    public void showDialog() {
        // Uses a default loading hint.
        showDialog("数据加载中，请稍后...");
    }

    public void showDialog(final String hint) {
        HHTipUtils.getInstance().showProgressDialog(this, hint);
    }

    public void dismissDialog() {
        HHTipUtils.getInstance().dismissProgressDialog();
    }
}
