/*
 * Runs one TCP session to an NTRIP caster and switches its behaviour by MountMode. connect() opens
 * the socket on a background thread, starts ReadThread and sends the request header that
 * getToken() builds from the mode and credentials. ReadThread polls the stream every 500 ms and
 * passes each chunk to onDataReceive. That method routes the chunk by mode: source-table parsing,
 * auto-connect credential lookup, login check, or forwarding to the registered NtripDataReceived.
 * Connection fields and mode are written from the caller's thread, the connect thread and the
 * reader thread, and results reach the caller through NtripConnectListener codes.
 */
package com.evlalio.serial.cors;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evlalio.until.application.AppContext;
import com.evlalio.until.log.YLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NtripConnect {

    private static final String TAG = "NtripConnect";

    private Socket mSocket;                          //客户端
    /**
     * Counted only in UserInfoMountPoint mode: failures 1 to 3 reconnect, and the fourth reports
     * AUTO_CONNECT_STATUS_FAILURE.
     */
    private int mountPointAttempts = 0;                //挂载点连接尝试次数
    /**
     * Reset to 0 whenever any bytes arrive and raised once per three-minute silence; it is a field
     * rather than ReadThread state, so the count survives the reader thread being replaced on each
     * reconnect.
     */
    private int mAutoConAttempts = 0;                 //重连尝试次数
    private ReadThread readThread;
    private InputStream inputStream;
    private OutputStream outputStream;

    private NtripDataReceived mDataReceived;
    private NtripConnectListener mListener;
    private MountMode mode = MountMode.Login;       //工作模式，默认为登录模式
    /**
     * onStart clears the collected names, addMoundPoint appends each non-empty name, and onStop
     * closes the socket and reports UPDATE_POINT_SUCCESS through updatedPoint.
     */
    private MoundPointListener moundPointListener = new MoundPointListener() {
        @Override
        public void onStart() {
            moundPointList.clear();
        }

        @Override
        public void onStop() {
            updatedPoint();
        }

        @Override
        public void addMoundPoint(String point) {
            if (moundPointList == null)
                moundPointList = new ArrayList<>();
            if (!TextUtils.isEmpty(point))
                moundPointList.add(point);
        }
    };

    private SourceTable table = new SourceTable();
    private ArrayList<String> moundPointList = new ArrayList<>();

    private boolean isConnect;  //是否连接成功
    private boolean isAutoConnect;//是否自动连接
    private boolean isHostNetwork; //该手机是否是热点
    private String connectionType;//热点传过来的链接类型
    private String sn;
    private String gga;
    private String ip;
    private String port;
    private String user;
    private String password;
    private String mountPoint;


    /**
     * 登录模式
     */
    public NtripConnect() {
        // Every constructor runs this registration, so source-table callbacks always reach
        // moundPointList.
        table.regOnMoundPointListener(moundPointListener);
    }

    /**
     * 挂载点模式
     */
    public NtripConnect(String ip, String port, String user, String password) {
        this();
        this.ip = ip;
        this.port = port;
        this.user = user;
        this.password = password;
        // In this mode getToken requests "GET /", and the reply is handed to the SourceTable
        // parser.
        mode = MountMode.MountPoint;
    }

    /**
     * 传输模式
     */
    public NtripConnect(String ip, String port, String user, String password, String mountPoint) {
        this(ip, port, user, password);
        this.mountPoint = mountPoint;
        // The constructor does not connect; loginNtrip resets mode to Login, and this mountPoint
        // is then used in the request line.
        mode = MountMode.Transmite;
    }

    public void regNtripConnectListener(NtripConnectListener mListener) {
        this.mListener = mListener;
    }

    public void autoConnect() {
        // Settings are read from the private "SP" preferences; an empty ip aborts silently, while
        // an empty or non-numeric port fails later in connect and is reported as
        // CONNECT_STATUS_FAILURE.
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences("SP", Context.MODE_PRIVATE);
        ip = sharedPreferences.getString("ip", "");
        port = sharedPreferences.getString("port", "");
        mountPoint = sharedPreferences.getString("mountpoint", "");
        user = sharedPreferences.getString("name", "");
        password = sharedPreferences.getString("password", "");
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        mode = MountMode.Login;
        connect();
    }

    /**
     * 连接客户端
     */
    private void connect() {
        YLog.writeLog("连接客户端开始");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isConnected()) {
                        close();
                    }
                    mSocket = new Socket();
                    mSocket.connect(new InetSocketAddress(ip, Integer.parseInt(port)));
                    inputStream = mSocket.getInputStream();
                    outputStream = mSocket.getOutputStream();
                    // close() nulls readThread, so after a reconnect a fresh thread is created
                    // here; the running check keeps an existing reader from being started twice.
                    if (readThread == null) {
                        readThread = new ReadThread();
                    }
                    if (!readThread.getRuning()) {
                        readThread.setRuning(true);
                        readThread.start();
                    }
                    // The header goes out as soon as the socket is up, and writeData appends a
                    // further CRLF to it.
                    String token = getToken();
                    YLog.writeLog("发送数据是否成功:" + writeData(token));
                    YLog.writeLog("连接客户端成功,等待数据返回...");
                } catch (Exception e) {
                    YLog.writeLog("连接客户端出错" + e);
                    if (mListener != null) {
                        mListener.connListener(NtripConnectListener.Companion.getCONNECT_STATUS_FAILURE(), "连接出错" + ":" + e.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * 关闭客户端
     */
    private void close() {
        // Fields are nulled even if a close throws, and the reader is stopped only by clearing its
        // flag, so it exits after its current iteration.
        YLog.writeLog("关闭客户端开始");
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            YLog.writeLog("关闭客户端出错" + e);
        }
        mSocket = null;
        inputStream = null;
        outputStream = null;
        if (readThread != null) {
            if (readThread.getRuning()) {
                readThread.setRuning(false);
            }
            readThread = null;
        }
        YLog.writeLog("关闭客户端成功");
    }

    /**
     * 数据读取线程
     */
    private class ReadThread extends Thread {
        private volatile boolean isRuning = false;
        public boolean getRuning() {
            return isRuning;
        }
        public void setRuning(boolean runing) {
            isRuning = runing;
        }

        public ReadThread() { }

        @Override
        public void run() {
            super.run();
            byte[] buffer = new byte[2048];
            long lastTime = System.currentTimeMillis();
            // available() is polled instead of a blocking read, so the loop can notice the cleared
            // flag and measure silence.
            while (isRuning) {
                try {
                    long currentTime = System.currentTimeMillis();
                    if (inputStream != null && inputStream.available() > 0) {
                        int read = inputStream.read(buffer);
                        if (read > -1) {
                            Log.i(TAG, "onDataReceive read size:" + read);
                            mAutoConAttempts = 0;
                            lastTime = currentTime;
                            onDataReceive(buffer, 0, read);
                        }
                    }
                    // 1000 * 60 * 3 = 180000 ms. With counts 0, 1 and 2 it closes and logs in
                    // again; close() stops this thread, and the new reader keeps the count. At
                    // count 3 it closes and gives up, and higher counts do nothing. Resetting
                    // lastTime delays the next check by another three minutes.
                    if (currentTime - lastTime > 1000 * 60 * 3) {//三分钟超时为无效连接
                        //重连
                        YLog.writeLog("重连" + mAutoConAttempts + "次");
                        if (mAutoConAttempts < 3) {
                            close();
                            loginNtrip();
                        } else if (mAutoConAttempts == 3) {
                            YLog.writeLog("重连达到上限，关闭连接");
                            close();
                            showNotify();
                        }
                        mAutoConAttempts++;
                        lastTime = currentTime;
                    }
                    Thread.sleep(500);//休眠
                } catch (Exception e) {
                    YLog.writeLog("读取数据错误" + e);
                }
            }
        }
    }

    private void showNotify() {

    }


    /**
     * 获取登录token
     */
    private String getToken() {
        String token;
        if (mode == MountMode.Login && !TextUtils.isEmpty(mountPoint))
            token = "GET /" + mountPoint + " HTTP/1.0\r\n";
        else if (mode == MountMode.UserInfoMountPoint)
            token = "GET /AUTOCONN HTTP/1.0\r\n";
        else
            token = "GET / HTTP/1.0\r\n";
        // The second agent string is sent only in UserInfoMountPoint mode when sn and gga are both
        // non-empty.
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(gga) || mode != MountMode.UserInfoMountPoint)
            token += "User-Agent: NTRIP GNSSInternetRadio/1.4.11\r\n";
        else
            token += "User-Agent: NTRIP CNTEN_SDK\r\n";
        if (!TextUtils.isEmpty(connectionType))
            token += "ConnectionType: " + connectionType + "\r\n";
        token += "Accept: */*\r\n";
        // This branch sends no Authorization and ends after one CRLF; writeData's appended CRLF
        // supplies the blank line that ends the header.
        if (mode == MountMode.UserInfoMountPoint) {
            token += "DeviceSN: " + sn + "\r\n";
            token += "GGA: " + gga + "\r\n";
            token += "Connection: Keep-Alive\r\n";
        } else {
            token += "Connection: close\r\n";
            token += "Authorization: Basic ";
            token += Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP).trim();
            token += "\r\n\r\n";
        }
        return token;
    }

    /**
     * Login Ntrip host
     */
    public void loginNtrip() {
        mode = MountMode.Login;
        connect();
    }

    /**
     * Logout Ntrip
     */
    public void logoutNtrip() {
        close();
        if (mListener != null) {
            mListener.connListener(NtripConnectListener.Companion.getDISCONNECT_STATUS_SUCCESS(), "断开连接");
        }
    }

    /**
     * 更新挂载点
     */
    public void updatePoints() {
        mode = MountMode.MountPoint;
        // The table is cleared before connecting so entries from an earlier request do not mix
        // with the new one.
        table.clear();
        connect();
    }

    /**
     * 发送数据
     */
    public boolean writeData(String data) {
        // Sends nothing unless the socket is connected and data is non-empty; the logged length
        // counts characters, not encoded bytes.
        if (!TextUtils.isEmpty(data) && isConnected()) {
            data += "\r\n";
            Log.i(TAG, "写入数据长度：" + data.length());
            return writeData(data.getBytes(), 0, data.getBytes().length);
        }
        return false;
    }

    public boolean writeData(byte[] buffer, int off, int len) {
        // Relies only on outputStream being set; an IOException is logged and reported as false.
        if (outputStream == null) return false;
        try {
            outputStream.write(buffer, off, len);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            YLog.writeLog("发送数据失败" + e);
        }
        return false;
    }

    /**
     * 接收服务端返回的数据
     */
    private void onDataReceive(byte[] data, int offset, int length) {
        // Each call carries whatever one read returned, up to 2048 bytes, so a reply spread over
        // reads arrives in several calls under the mode current at that moment.
        if (mode == MountMode.MountPoint) {
            table.Parse(new String(data, offset, length));
        } else if (mode == MountMode.UserInfoMountPoint) {
            analyseUserInfoMountPoint(data, offset, length);
        } else if (mode == MountMode.Login) {
            checkLogin(data, offset, length);
        } else if (mode == MountMode.Transmite && mDataReceived != null) {
            mDataReceived.onDataReceive(data, offset, length);
        }
    }

    /**
     * 解析从热点获取回来的数据
     */
    private void analyseUserInfoMountPoint(byte[] buffer, int offset, int length) {
        String data = new String(buffer, offset, length);
        // Success needs both the OK status line and a parsable Data section; a host device reports
        // the credentials directly, and any other device logs in with them.
        if (data.indexOf("ICY 200 OK") >= 0 && resolveUserInfoMountPoint(data)) { // success
            if (isHostNetwork) {
                if (mListener != null) {
                    String msg = ip + "," + port + ","
                            + user + "," + password + "," + mountPoint;
                    mListener.connListener(NtripConnectListener.Companion.getCONNECT_STATUS_SUCCESS(), msg);
                }
            } else {
                mode = MountMode.Login;
                connect();
            }
        } else { //failure, try more three times, if not success stop it.
            mountPointAttempts++;
            if (mountPointAttempts <= 3) {
                mode = MountMode.UserInfoMountPoint;
                connect();
            } else if (mListener != null) {
                mListener.connListener(NtripConnectListener.Companion.getAUTO_CONNECT_STATUS_FAILURE(), data);
            }
        }
    }

    /**
     * 从数据中获取信息
     */
    private boolean resolveUserInfoMountPoint(String data) {
        // Example: "ICY 200 OK\r\nData: u,p,MP\r\n" splits into a tail " u,p,MP\r\n", which trims
        // to user u, password p and mount point MP; text after a second "Data:" is ignored.
        if (!TextUtils.isEmpty(data) && data.indexOf("Data:") != -1) {
            String[] newData = data.split("Data:");
            if (!TextUtils.isEmpty(newData[1])) {
                String[] userInfoArr = newData[1].trim().split(",");
                user = userInfoArr[0];
                password = userInfoArr[1];
                mountPoint = userInfoArr[2];//挂载点
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否登录成功，成功后就变成传输模式
     */
    private void checkLogin(byte[] buffer, int offset, int length) {
        if (buffer == null) return;
        try {
            String data = new String(buffer, offset, length, "UTF-8");
            // Once the status line is seen, mode becomes Transmite, so later chunks go to
            // mDataReceived instead of being checked again.
            if (data.indexOf("ICY 200 OK") >= 0) {
                mode = MountMode.Transmite;
                String msg = ip + "," + port + "," + user + "," + password + "," + mountPoint;
                if (mListener != null)
                    mListener.connListener(NtripConnectListener.Companion.getCONNECT_STATUS_SUCCESS(), msg);
                YLog.writeLog("连接成功");
            } else {
                // Captures text between "ERROR - " and a quote followed by CRLF, so `ERROR - Bad
                // Password"\r\n` yields "Bad Password". Several matches are joined with no
                // separator, and no match yields an empty message.
                Pattern mPattern = Pattern.compile("ERROR - (.*)\"\r\n");
                Matcher mMather = mPattern.matcher(data);
                StringBuilder errstr = new StringBuilder();
                while (mMather.find()) {
                    errstr.append(mMather.group(1));
                }
                if (mListener != null)
                    mListener.connListener(NtripConnectListener.Companion.getCONNECT_STATUS_FAILURE(), errstr.toString());
                close();
                YLog.writeLog("连接失败");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新成功后的操作
     */
    private void updatedPoint() {
        // Reached from the SourceTable's onStop callback, so the socket opened for the update is
        // closed once parsing ends.
        close();
        if (mListener != null) {
            mListener.connListener(NtripConnectListener.Companion.getUPDATE_POINT_SUCCESS(), "更新成功");
        }
    }


    /**
     * register data received listener
     *
     * @param mDataReceived {@link NtripDataReceived}
     */
    public void regDataReceived(NtripDataReceived mDataReceived) {
        this.mDataReceived = mDataReceived;
    }


    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    /**
     * Returns the same list instance that onStart clears, so its contents change under the caller
     * during an update.
     */
    public ArrayList<String> getMoundPointList() {
        return moundPointList;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getGga() {
        return gga;
    }

    public void setGga(String gga) {
        this.gga = gga;
    }

    public boolean isConnected() {
        // Socket.isConnected stays true after the peer disconnects; this turns false only when
        // close() has nulled mSocket.
        return mSocket != null && mSocket.isConnected();
    }

    public boolean isConnect() {
        // Set only through setIsConnect; the methods shown here do not change it on connect or
        // close.
        return isConnect;
    }

    public void setIsConnect(boolean isConnect) {
        this.isConnect = isConnect;
    }

    public boolean isAutoConnect() {
        return isAutoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        isAutoConnect = autoConnect;
    }

    public boolean isHostNetwork() {
        return isHostNetwork;
    }

    public void setHostNetwork(boolean hostNetwork) {
        isHostNetwork = hostNetwork;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        // When non-empty, getToken sends it as a ConnectionType header in every mode.
        this.connectionType = connectionType;
    }
}
