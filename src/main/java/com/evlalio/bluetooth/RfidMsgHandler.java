package com.evlalio.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evlalio.component.web.WebActivity;
import com.evlalio.until.ToastUtils;
import com.evlalio.until.log.YLog;

import java.lang.ref.WeakReference;

/**
 * 处理蓝牙探测仪消息, 把读数交给 WebActivity。
 * A reading line is "id" or "id,depth" (comma, semicolon or whitespace separated); it is passed on
 * as type {@link #TYPE_DETECTOR} with the depth (0 when missing or not a number).
 */
public class RfidMsgHandler extends Handler {

    /** icon type the page gets for a detector reading (a scanned code uses 1) */
    public static final int TYPE_DETECTOR = 0;

    private final WeakReference<WebActivity> activityRef;

    public RfidMsgHandler(WebActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        WebActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case BluetoothService.MESSAGE_STATE_CHANGE:
                if (msg.arg1 == BluetoothService.STATE_CONNECTED) {
                    ToastUtils.showShort(activity, "蓝牙已连接");
                }
                break;
            case BluetoothService.MESSAGE_TOAST:
                if (msg.obj != null) {
                    ToastUtils.showShort(activity, msg.obj.toString());
                }
                break;
            case BluetoothService.MESSAGE_READ:
                if (msg.obj == null) {
                    return;
                }
                String line = msg.obj.toString().trim();
                String[] parts = line.split("[,;\\s]+");
                String id = parts[0];
                double depth = 0;
                if (parts.length > 1) {
                    try {
                        depth = Double.parseDouble(parts[1]);
                    } catch (NumberFormatException ignored) {
                    }
                }
                YLog.writeLog("蓝牙读数: " + line);
                activity.onRecieveRFID(TYPE_DETECTOR, id, depth);
                break;
            default:
                break;
        }
    }
}
