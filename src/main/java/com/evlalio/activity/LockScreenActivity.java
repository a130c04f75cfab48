/*
 * Shows a lock-screen page over the keyguard with the date, the stored user name, and patrol time
 * and distance. It closes on a swipe-back gesture, on an in-app USER_PRESENT broadcast, or on a
 * successful fingerprint match. The broadcast receiver is registered in onResume and removed in
 * onPause, so time and distance updates only arrive while the screen is in front. Fingerprint
 * listening starts in onCreate and is cancelled in onDestroy through the shared
 * CancellationSignal.
 */
package com.evlalio.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.until.log.YLog;
import com.evlalio.until.shimmer.ShimmerFrameLayout;
import com.evlalio.until.view.SwipeBackLayout;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LockScreenActivity extends BaseActivity {
    private final static String TAG = LockScreenActivity.class.getName();
    private NewMsgReceiver receiver;
    private CancellationSignal cancellationSignal;
    /**
     * 锁屏后下拉返回实现底层
     */
    private SwipeBackLayout swipeback;
    private TextView lock_date, patrol_time, patrol_user, patrol_distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this window appear on top of the lock screen and asks the system to dismiss a
        // non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.lock_screen);
        ShimmerFrameLayout container = (ShimmerFrameLayout) findViewById(R.id.shimmerContent);
        container.startShimmer();
        //初始化控件
        patrol_time = (TextView) findViewById(R.id.tv_patrol_time);
        patrol_user = (TextView) findViewById(R.id.tv_patrol_user);
        patrol_distance = (TextView) findViewById(R.id.tv_patrol_distance);
        lock_date = (TextView) findViewById(R.id.lock_date);
        swipeback = (SwipeBackLayout) findViewById(R.id.swipeback);
        swipeback.setSwipeBackListener(new SwipeBackLayout.SwipeBackFinishActivityListener(this));
        // The pattern gives month and day with Chinese unit characters, then the weekday name in
        // the device locale.
        lock_date.setText(timelongTOdate(System.currentTimeMillis(), "MM月dd日/EE"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startFingerPrintListener();
        }
        //用户名
        SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
        // An empty string is shown when no name was saved under the "login" preferences.
        String userName = sp.getString("name", "");
        patrol_user.setText(userName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegistReceivers();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the pending fingerprint authentication, so its callback cannot finish
        // an activity that is already being destroyed.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        super.onDestroy();
    }

    /**
     * 时间戳转换成字符串
     *
     * @param time    时间戳
     * @param pattern 需要转换的时间格式
     * @return
     */
    public static String timelongTOdate(Long time, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // A Long works because DateFormat formats a Number as epoch milliseconds. A new formatter
        // per call avoids sharing a SimpleDateFormat across threads.
        return sdf.format(time);
    }

    /**
     * 设置隐藏虚拟导航栏。
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The system clears hidden navigation when the user touches the screen. Reapplying the
        // flags each time focus returns keeps it hidden, and sticky immersive mode needs API 19.
        if (hasFocus && getWindow() != null && Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private void registReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("quarelor.system.dlgk.com.arcgis_app.USER_PRESENT");
        filter.addAction("quarelor.system.dlgk.com.arcgis_app.LOCK_SCREEN_UPDATE");
        // A fresh receiver is made on each resume; the previous one was unregistered in onPause.
        receiver = new NewMsgReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                filter);
    }

    /**
     * 通过BroadCastReceiver新消息处理
     */
    class NewMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "quarelor.system.dlgk.com.arcgis_app.USER_PRESENT":
                    // The system unlock has already happened, so the overlay is no longer needed.
                    if (!LockScreenActivity.this.isFinishing()) {
                        finish();
                    }
                    break;
                case "quarelor.system.dlgk.com.arcgis_app.LOCK_SCREEN_UPDATE":
                    //生命周期范围内才处理Activity
                    if (!LockScreenActivity.this.isFinishing() && patrol_distance != null && patrol_time != null) {
                        patrol_time.setText(intent.getStringExtra("time"));
                        patrol_distance.setText(intent.getStringExtra("distance"));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void unRegistReceivers() {
        if (receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private void startFingerPrintListener() {
        if (!isFingerPrintAuthAvailable())
            return;
        // The permission is checked again here because authenticate requires it.
        if (checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            FingerprintManager fingerprintManager = (FingerprintManager) getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
            cancellationSignal = new CancellationSignal();
            FingerprintManager.CryptoObject crypto = null;
            // No crypto object is used, so this only checks the finger. A null handler delivers
            // callbacks on the main thread.
            fingerprintManager.authenticate(crypto, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Errors and failed matches are not acted on, so a wrong finger leaves the
                    // screen up.
                    super.onAuthenticationError(errorCode, errString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    YLog.writeLog("指纹识别成功后关闭Activity");
                    if (!LockScreenActivity.this.isFinishing()) {
                        LockScreenActivity.this.finish();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                }
            }, null);
        }
    }

    private boolean isFingerPrintAuthAvailable() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            // Without a secure lock (PIN, pattern or password), fingerprint unlock is treated as
            // unavailable.
            if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
                return false;
            }
            if (checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                FingerprintManager fingerprintManager = (FingerprintManager) getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
                // All three must hold: the permission, the sensor hardware and at least one
                // enrolled finger.
                if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                    result = true;
                }
            }
        }
        return result;
    }
}
