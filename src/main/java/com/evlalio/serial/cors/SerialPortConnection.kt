/*
 * Serial-port device link: the address names a node under /dev, and the port number is used as the
 * baud rate. connect opens the port once, hands its streams to the base class, starts the threads
 * and reports success or failure to the connection listener. disConnect stops the base threads and
 * streams before closing the port.
 */
package com.evlalio.serial.cors

import android.text.TextUtils
import com.evlalio.serial.SerialPort
import java.io.File
import java.io.IOException

class SerialPortConnection : AbsDeviceConnection() {

    private var devicePath: String? = null
    private var deviceBaudrate = 0

    override fun setDeviceAddress(address: String, port: Int) {
        this.devicePath = address
        this.deviceBaudrate = port
    }


    private var spDevice: SerialPort? = null

    override fun connect() {
        if (spDevice == null) {
            try {
                // setDeviceAddress must be called first; a null path throws NullPointerException,
                // which this catch does not handle.
                val file = File("/dev/" + devicePath!!)
                spDevice = SerialPort(file, deviceBaudrate, 0)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // On failure the base connect is skipped, so no threads start and the streams stay unset.
        if (spDevice == null || !spDevice!!.connect()) {
            connectionListener?.connListener(DeviceConnectListener.CONNECT_STATUS_FAILURE, "串口连接失败！")
            return
        }
        // Streams are assigned before super.connect so the reader thread and writeData find them.
        inStream = spDevice!!.inputStream
        outStream = spDevice!!.outputStream
        super.connect()
        connectionListener?.connListener(DeviceConnectListener.CONNECT_STATUS_SUCCESS, "串口连接成功！")
    }

    override fun disConnect() {
        super.disConnect()
        if (spDevice != null) {
            spDevice!!.close()
            spDevice = null
        }
    }

    override fun writeData(command: String): Boolean {
        if (TextUtils.isEmpty(command)) return false

        return super.writeData(command)
    }
}
