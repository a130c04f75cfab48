/*
 * Owns one RFCOMM connection and its worker thread, and reports to whichever Handler was set last.
 * connect closes any earlier connection, sends STATE_CONNECTING and starts a thread running run().
 * run opens the socket, sends STATE_CONNECTED on success, and then reads lines until the stream
 * ends or fails. The socket field marks the current attempt: closeConnect or a newer connect
 * replaces it. A worker whose socket has been replaced skips its final cleanup, so it cannot reset
 * the state of a newer connection.
 */
package com.evlalio.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import com.evlalio.until.log.YLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 蓝牙探测仪连接服务 (单例)。
 * Stand-in for the detector's driver: it connects only to a device the system BluetoothAdapter
 * returns (a paired device picked in BluetoothActivity), over the classic serial (SPP) profile, and
 * reads text lines. Every non-empty line is passed to the handler as {@link #MESSAGE_READ}
 * (obj = the line); connection changes are passed as {@link #MESSAGE_STATE_CHANGE} (arg1 = state).
 * Without an adapter or a device nothing ever connects.
 */
public class BluetoothService {

    /**
     * These are the Message.what values sent to the handler; RfidMsgHandler switches on them.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_TOAST = 3;

    /**
     * These values travel as arg1 of a MESSAGE_STATE_CHANGE message.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /** Serial Port Profile */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * The field is volatile so that the double-checked lock in getInstance never hands out a
     * partly built object.
     */
    private static volatile BluetoothService instance;

    private Handler handler;
    /**
     * The field is volatile because the worker thread writes it while callers of isConnected and
     * getState read it on other threads.
     */
    private volatile int state = STATE_NONE;
    private BluetoothSocket socket;
    private Thread workThread;

    private BluetoothService() {
    }

    public static BluetoothService getInstance() {
        if (instance == null) {
            synchronized (BluetoothService.class) {
                if (instance == null) {
                    instance = new BluetoothService();
                }
            }
        }
        return instance;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public int getState() {
        return state;
    }

    /**
     * 连接设备 (后台线程)
     */
    @SuppressLint("MissingPermission")
    public synchronized void connect(final BluetoothDevice device) {
        if (device == null) {
            return;
        }
        // Any earlier socket and thread are ended first, so at most one worker owns the
        // connection.
        closeConnect();
        setState(STATE_CONNECTING);
        workThread = new Thread(() -> run(device), "BluetoothService");
        workThread.start();
    }

    @SuppressLint("MissingPermission")
    private void run(BluetoothDevice device) {
        BluetoothSocket s = null;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // A discovery scan that is still running slows a connection, so the scan is
                // cancelled first.
                adapter.cancelDiscovery();
            }
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // The socket is published before the blocking connect, so closeConnect on another
            // thread can close it, and closing it makes connect throw.
            synchronized (this) {
                socket = s;
            }
            s.connect();
        } catch (IOException | SecurityException e) {
            YLog.writeLog("蓝牙连接失败: " + e);
            synchronized (this) {
                // A different socket means that closeConnect or a newer connect took over. This
                // old attempt must not reset their state or show its own toast.
                if (socket != s) {
                    return;
                }
                closeSocket();
                setState(STATE_NONE);
            }
            sendToast("蓝牙连接失败");
            return;
        }
        setState(STATE_CONNECTED);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // readLine blocks until a line arrives. It returns null at end of stream and throws
            // once the socket is closed, and either case ends the loop. For example, "  12,0.8 "
            // is sent as "12,0.8", and a blank line is not sent at all.
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                Handler h = handler;
                if (h != null) {
                    h.obtainMessage(MESSAGE_READ, line).sendToTarget();
                }
            }
        } catch (IOException e) {
            YLog.writeLog("蓝牙连接断开: " + e);
        }
        synchronized (this) {
            if (socket != s) {
                return;
            }
            closeSocket();
            setState(STATE_NONE);
        }
    }

    /**
     * 断开连接
     */
    public synchronized void closeConnect() {
        // Closing the socket is what unblocks the worker's connect or readLine, because interrupt
        // does not end blocking socket I/O.
        closeSocket();
        if (workThread != null) {
            workThread.interrupt();
            workThread = null;
        }
        // This avoids sending a second STATE_NONE message when the service is already idle.
        if (state != STATE_NONE) {
            setState(STATE_NONE);
        }
    }

    /**
     * This method locks the same monitor as the cleanup blocks in run, which call it while they
     * already hold the lock; the lock can be taken again by the same thread.
     */
    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    private void setState(int newState) {
        state = newState;
        // The handler is read once into a local, so a concurrent setHandler cannot change it
        // between the null check and its use.
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
        }
    }

    private void sendToast(String text) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(MESSAGE_TOAST, text).sendToTarget();
        }
    }
}
