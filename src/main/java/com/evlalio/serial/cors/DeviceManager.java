/*
 * Keeps one shared serial-device link, fans its connection status and parsed GNSS fixes out to
 * registered listeners, and bridges it to an NTRIP connection. connect() wires a
 * SerialPortConnection to a CommonAnalysisImpl whose fixes land in gnssInfoReceiver and then in
 * currGnssInfo. autoConnect() adds a one-shot listener that, on device success, auto-connects
 * NTRIP; NTRIP success calls regNtripConnect(). From then on, correction bytes from NTRIP are
 * written to the serial port, and SendNtripThread sends the latest GGA sentence upstream every
 * five seconds. currGnssInfo is written by the parser callback and read by that thread.
 */
package com.evlalio.serial.cors;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evlalio.serial.satellite.data.GnssInfo;

import java.util.concurrent.CopyOnWriteArraySet;

/*
 *  @描述：    链接设备管理类
 */
public class DeviceManager {
    /**
     * Copy-on-write sets ignore duplicate adds and iterate over a snapshot, so a listener may
     * unregister itself during a callback.
     */
    protected CopyOnWriteArraySet<DeviceConnectListener> delegateListeners = new CopyOnWriteArraySet<>();
    protected CopyOnWriteArraySet<GnssInfoReceiver> delegateReceiver = new CopyOnWriteArraySet<>();
    private static final String TAG = "DeviceManager";
    private DeviceConnection deviceConnection;
    private DataAnalysis dataAnalysis;
    private GnssInfo currGnssInfo;//当前GNSS信息
    private SendNtripThread sendNtripDataTimer;
    private NtripConnect ntripConnect;

    /**
     * Holder idiom: INSTANCE is built when getInstance() first touches this class, and the JVM
     * makes that class initialization thread-safe.
     */
    private static class LazyHoder {
        private static DeviceManager INSTANCE = new DeviceManager();
    }

    public static DeviceManager getInstance() {
        return LazyHoder.INSTANCE;
    }

    private DeviceManager() {
    }


    /**
     * Null is rejected with IllegalArgumentException; registering the same listener twice keeps
     * one entry.
     */
    public void regConnectionListener(DeviceConnectListener delegate) {
        if (delegate == null)
            throw new IllegalArgumentException("invalid DeviceConnectListener: " + delegate);
        delegateListeners.add(delegate);
    }

    public void unregConnectionListener(DeviceConnectListener delegate) {
        if (delegate == null)
            throw new IllegalArgumentException("invalid DeviceConnectListener: " + delegate);
        delegateListeners.remove(delegate);
    }

    public void regGnssInfoReceiver(GnssInfoReceiver delegate) {
        if (delegate == null)
            throw new IllegalArgumentException("invalid GnssInfoReceiver: " + delegate);
        delegateReceiver.add(delegate);
    }

    public void unregGnssInfoReceiver(GnssInfoReceiver delegate) {
        if (delegate == null)
            throw new IllegalArgumentException("invalid GnssInfoReceiver: " + delegate);
        delegateReceiver.remove(delegate);
    }

    /**
     * Stores the connection, but hooks the correction-data callback and the GGA thread only if it
     * is already connected. The thread is created lazily and started only when not flagged
     * running, so repeated calls start no second loop.
     */
    public void regNtripConnect(NtripConnect delegate) {
        if (delegate == null)
            throw new IllegalArgumentException("invalid NtripConnect: " + delegate);
        this.ntripConnect = delegate;
        if (ntripConnect.isConnected()) {
            ntripConnect.regDataReceived(ntripReceived);
            if (sendNtripDataTimer == null) {
                sendNtripDataTimer = new SendNtripThread();
            }
            if (!sendNtripDataTimer.getRuning()) {
                sendNtripDataTimer.setRuning(true);
                sendNtripDataTimer.start();
            }
        }
    }

    /**
     * Stops the GGA loop and detaches the status listener, but leaves the NTRIP session open;
     * disConnect() and destroy() log it out.
     */
    public void unregNtripConnect() {
        if (sendNtripDataTimer != null) {
            if (sendNtripDataTimer.getRuning()) {
                sendNtripDataTimer.setRuning(false);
            }
            sendNtripDataTimer = null;
        }
        if (ntripConnect != null) {
            ntripConnect.regNtripConnectListener(null);
            ntripConnect = null;
        }
    }

    public NtripConnect getNtripConnectInfo() {
        return ntripConnect;
    }

    /**
     * 当前连接的状态,
     */
    public boolean getConnectStatus() {
        // Without a connection object the device counts as disconnected.
        if (deviceConnection != null) {
            return deviceConnection.isConnected();
        } else {
            return false;
        }
    }

    public void connect() {
        if (dataAnalysis == null) {
            dataAnalysis = new CommonAnalysisImpl();
        }
        if (deviceConnection == null) {
            deviceConnection = new SerialPortConnection();
        }
        // Listeners are attached before connect() so that status and data events raised while
        // opening reach the fan-out.
        dataAnalysis.regGnssChangeisten(gnssInfoReceiver);
        deviceConnection.registConnectionListener(listener);
        deviceConnection.registDataAnalysis(dataAnalysis);
        deviceConnection.setDeviceAddress("ttyS0", 38400);
        deviceConnection.connect();
        deviceConnection.initDevice(null);
        Log.d(TAG, "连接设备开始");
    }

    /**
     * 自动连接
     */
    public void autoConnect(AppCompatActivity topActivity) {
        // autoConnectListener is registered before connect(), so a failure caught below also
        // reaches it through listener; it then removes itself and starts nothing, since the code
        // is not success.
        if (!getConnectStatus()) {
            try {
                regConnectionListener(autoConnectListener);
                connect();
            } catch (IllegalArgumentException e) {
                if (listener != null) {
                    listener.connListener(DeviceConnectListener.Companion.getCONNECT_STATUS_FAILURE(), e.getMessage());
                }
            } catch (SecurityException e) {
                if (listener != null) {
                    listener.connListener(DeviceConnectListener.Companion.getCONNECT_STATUS_FAILURE(), e.getMessage());
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.connListener(DeviceConnectListener.Companion.getCONNECT_STATUS_FAILURE(), e.getMessage());
                }
            }
        }
    }

    /**
     * 重试连接设备
     */
    public void retryConnect() {
        // Does nothing unless connect() has run since the last disConnect(). It reopens the
        // existing object on "ttyMT1", 115200, not the "ttyS0", 38400 pair used by connect(), and
        // reuses the current dataAnalysis.
        if (deviceConnection == null) return;
        deviceConnection.disConnect();
        deviceConnection.registConnectionListener(listener);
        deviceConnection.registDataAnalysis(dataAnalysis);
        deviceConnection.setDeviceAddress("ttyMT1", 115200);
        deviceConnection.connect();
        deviceConnection.initDevice(null);
        Log.d(TAG, "重新连接设备");
    }

    /**
     * 断开连接设备
     */
    public void disConnect() {
        // Unhooks callbacks before closing, so the close produces no events. The final
        // DISCONNECT_STATUS_SUCCESS notice is then sent directly through listener.
        if (deviceConnection != null) {
            deviceConnection.unregistConnectionListener();
            deviceConnection.unregistDataAnalysis();
            deviceConnection.disConnect();
            deviceConnection = null;
        }
        dataAnalysis = null;
        if (sendNtripDataTimer != null) {
            if (sendNtripDataTimer.getRuning()) {
                sendNtripDataTimer.setRuning(false);
            }
            sendNtripDataTimer = null;
        }

        if (ntripConnect != null) {
            ntripConnect.logoutNtrip();
            ntripConnect = null;
        }
        logoutDeviceNtrip();
        if (listener != null) {
            listener.connListener(DeviceConnectListener.Companion.getDISCONNECT_STATUS_SUCCESS(),
                    "设备断开连接！");
        }
        Log.d(TAG, "设备断开连接");
    }

    /**
     * 写入设备指令
     */
    public boolean sendCommand(String command) {
        // Returns false without writing when not connected; otherwise the result comes from the
        // connection's write.
        if (getConnectStatus()) {
            return deviceConnection.writeData(command);
        }
        return false;
    }

    /**
     * 写入设备指令
     */
    public boolean sendCommand(byte[] cmdByte) {
        if (getConnectStatus()) {
            // Sends the whole array, from offset 0 to its length.
            return deviceConnection.writeData(cmdByte, 0, cmdByte.length);
        }
        return false;
    }

    private void logoutDeviceNtrip() {

    }

    /**
     * 销毁所有引用
     */
    public void destroy() {
        // Unlike disConnect(), sends no status notice. The listener sets are cleared only when a
        // connection object exists.
        if (deviceConnection != null) {
            delegateListeners.clear();
            delegateReceiver.clear();
            deviceConnection.unregistConnectionListener();
            deviceConnection.unregistDataAnalysis();
            deviceConnection.disConnect();
            deviceConnection = null;
        }
        dataAnalysis = null;
        if (sendNtripDataTimer != null) {
            if (sendNtripDataTimer.getRuning()) {
                sendNtripDataTimer.setRuning(false);
            }
            sendNtripDataTimer = null;
        }
        if (ntripConnect != null) {
            ntripConnect.logoutNtrip();
            ntripConnect = null;
        }
    }

    private class SendNtripThread extends Thread {
        /**
         * Volatile, so a setRuning(false) from another thread is seen by the loop on its next
         * check.
         */
        private volatile boolean isRuning = false;

        public SendNtripThread() {

        }

        public boolean getRuning() {
            return isRuning;
        }

        public void setRuning(boolean tag) {
            this.isRuning = tag;
        }

        @Override
        public void run() {
            super.run();
            // Since the sleep is 5000 ms, a stop request can take up to five seconds to end the
            // loop. Exceptions are logged and the loop continues.
            while (isRuning) {
                try {
                    //发送数据
                    GnssInfo gnssInfo = currGnssInfo;
                    // The field is read once into a local, so a new fix arriving mid-check cannot
                    // mix two objects. Sending needs a connected NTRIP link and a non-empty GGA
                    // string.
                    if (ntripConnect != null && ntripConnect.isConnected() && gnssInfo != null && !TextUtils.isEmpty(gnssInfo.getGgaSource())) {
                        boolean isBool = ntripConnect.writeData(gnssInfo.getGgaSource());
                        Log.i(TAG, "上报GGA:" + gnssInfo.getGgaSource() + "\n 结果:" + isBool);
                        // Clearing the sentence after sending means a fix is sent at most once;
                        // the next send waits for a fresh GGA from the parser.
                        gnssInfo.setGgaSource(null);
                    }
                    Thread.sleep(5000);
                } catch (Exception e) {
                    Log.e(TAG, "发送数据数据错误", e);
                }
            }
        }
    }

    /**
     * 连接状态拦截
     */
    private DeviceConnectListener autoConnectListener = new DeviceConnectListener() {
        @Override
        public void connListener(int code, @Nullable Object msg) {
            // One-shot: removes itself on the first status, success or not. This is safe inside
            // listener's loop because of the snapshot iteration.
            unregConnectionListener(this);
            if (code == Companion.getCONNECT_STATUS_SUCCESS()) {
                if (ntripConnect == null) {
                    ntripConnect = new NtripConnect();
                }
                ntripConnect.regNtripConnectListener(autoNtripConnectListener);
                ntripConnect.autoConnect();
            }
        }
    };


    /**
     * ntrip连接状态拦截
     */
    private NtripConnectListener autoNtripConnectListener = new NtripConnectListener() {
        @Override
        public void connListener(int code, @Nullable String msg) {
            // Only a successful NTRIP connect starts correction forwarding and GGA upload; other
            // codes are ignored.
            if (code == NtripConnectListener.Companion.getCONNECT_STATUS_SUCCESS()) {
                regNtripConnect(ntripConnect);
            }
        }
    };

    /**
     * 连接状态
     */
    private DeviceConnectListener listener = new DeviceConnectListener() {
        @Override
        public void connListener(int code, @Nullable Object msg) {
            // Null entries are skipped; with no registered listeners, events are dropped.
            if (delegateListeners.size() > 0) {
                for (DeviceConnectListener obj : delegateListeners) {
                    if (obj != null) obj.connListener(code, msg);
                }
            }
        }
    };

    /**
     * GNSS数据变更监听
     */
    private GnssInfoReceiver gnssInfoReceiver = new GnssInfoReceiver() {
        @Override
        public void onGnssReceive(@NonNull GnssInfo info) {
            // The fix is stored before the fan-out, so the GGA thread sees the newest one even if
            // a receiver is slow.
            currGnssInfo = info;
            if (delegateReceiver.size() > 0) {
                for (GnssInfoReceiver obj : delegateReceiver) {
                    if (obj != null) obj.onGnssReceive(info);
                }
            }
        }
    };

    /**
     * Ntrip差分数据拦截
     */
    private NtripDataReceived ntripReceived = new NtripDataReceived() {
        @Override
        public void onDataReceive(byte[] datas, int position, int count) {
            // Correction bytes that arrive while the serial link is down are discarded, not
            // buffered.
            if (datas != null && getConnectStatus()) {
                boolean res = deviceConnection.writeData(datas, position, count);
                Log.i(TAG, "差分数据写入串口是否成功：" + res);
            }
        }
    };

}
