/*
 * Shared base for device links that moves bytes between a subclass-supplied input and output
 * stream pair and a pluggable decoder. A subclass sets inStream and outStream and then calls
 * connect, which starts a reader thread and a parser thread. The reader appends incoming bytes as
 * text to a shared buffer, and the parser cuts CRLF-terminated sentences off its front and hands
 * them to the registered DataAnalysis. Writes go straight to outStream on the caller's thread.
 * disConnect stops both threads by clearing their flags, then closes and drops the streams.
 */
package com.evlalio.serial.cors

import android.os.SystemClock
import android.util.Log
import com.evlalio.until.Utils
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

abstract class AbsDeviceConnection : DeviceConnection {

    companion object {
        private const val TAG = "AbsDeviceConnection"
    }

    protected var inStream: InputStream? = null
    protected var outStream: OutputStream? = null
    /**
     * Shared by ReadThread, which appends, and ResolveSentence, which consumes from the front;
     * StringBuffer's synchronized methods keep each single append, search or delete atomic.
     */
    private val dataBuffer = StringBuffer() //接收的用户数据缓冲对象

    protected var connectionListener: DeviceConnectListener? = null

    protected var dataAnalysis: DataAnalysis? = null

    override fun registConnectionListener(listener: DeviceConnectListener) {
        this.connectionListener = listener
    }

    override fun unregistConnectionListener() {
        this.connectionListener = null
    }

    override fun registDataAnalysis(dataAnalysis: DataAnalysis) {
        this.dataAnalysis = dataAnalysis
    }

    override fun unregistDataAnalysis() {
        this.dataAnalysis = null
    }

    private var isDevConnected = false

    //设备连接接口
    override fun isConnected(): Boolean {
        return isDevConnected
    }

    override fun connect() {
        isDevConnected = true

        //启动数据读取线程
        if (readThread == null) {
            //初始化并启动数据读取线程
            readThread = ReadThread()
        }

        // A Thread can be started only once, so disConnect nulls both threads and a later connect
        // builds fresh ones; this flag check keeps a repeated connect from starting a running
        // thread again.
        if (!readThread!!.isReading) {
            readThread!!.isReading = true
            // Arms the one-time startup command that the reader sends after data first arrives.
            readThread!!.isFirstSendGST = true
            readThread!!.start()
        }

        //启动数据解析线程
        if (resolveSentence == null) {
            resolveSentence = ResolveSentence()
        }
        if (!resolveSentence!!.isResolve) {
            resolveSentence!!.isResolve = true
            resolveSentence!!.start()
        }
    }

    override fun initDevice(bytes: ByteArray?) {
        bytes?.let {
            writeData(it, 0, it.size)
        }
    }

    override fun disConnect() {
        isDevConnected = false

        //终止数据读取线程
        if (readThread != null) {
            // Only the loop flags are cleared: each thread finishes its current pass and exits on
            // its own, and is not joined.
            readThread!!.isReading = false
            readThread!!.isFirstSendGST = false
            readThread = null
        }

        //终止数据解析线程
        if (resolveSentence != null) {
            resolveSentence!!.isResolve = false
            resolveSentence = null
        }

        //关闭数据流
        try {
            inStream?.close()
            outStream?.close()
        } catch (e: IOException) {
            Log.e(TAG, "关闭输入输出流失败！", e)
        }
        inStream = null
        outStream = null
    }

    override fun writeData(command: String): Boolean {
        Log.i(TAG, "writeData: $command")
        // A command is a hex string; if Utils.hexStringToBytes returns null, the write is refused
        // with false.
        val bytes = Utils.hexStringToBytes(command) ?: return false
        return writeData(bytes, 0, bytes.size)
    }

    override fun writeData(bytes: ByteArray, start: Int, size: Int): Boolean {
        // Returns false without writing when there is nothing to send or no stream is open, and
        // also when write or flush throws IOException.
        if (size <= 0 || outStream == null) return false

        return try {
            outStream!!.write(bytes, start, size)
            outStream!!.flush()
            true
        } catch (e: IOException) {
            Log.e(TAG, "写入数据出错！", e)
            false
        }
    }

    protected var readThread: ReadThread? = null
    protected var resolveSentence: ResolveSentence? = null


    /**
     * 从流中读取数据的线程
     */
    inner class ReadThread : Thread() {
        @Volatile
        var isReading = false
        @Volatile
        var isFirstSendGST = false
        override fun run() {
            super.run()
            setName("readThread")
            var lastRead = SystemClock.elapsedRealtime()
            val buffer = ByteArray(2048)
            while (isReading) {
                // Taken before the blocking read, so after a read that returned data lastRead is
                // at or past offset; offset - lastRead <= 0 below therefore means this pass
                // received bytes.
                val offset = SystemClock.elapsedRealtime()
                try {
                    if (inStream != null) {
                        val bytes = inStream!!.read(buffer)
                        if (bytes > 0) {
                            // Keeps the buffer bounded: once it holds more than 8192 chars,
                            // everything not yet parsed is discarded before the new chunk is
                            // added.
                            if (dataBuffer.length > 8192) {
                                dataBuffer.setLength(0)
                            }
                            // ISO-8859-1 maps each byte to exactly one char, so binary data passes
                            // through unchanged and buffer lengths match byte counts.
                            val recStr = String(buffer, 0, bytes, Charsets.ISO_8859_1)
                            dataBuffer.append(recStr)
                            lastRead = SystemClock.elapsedRealtime()
                        }
                    }
                    //超时无数据
                    if (offset - lastRead > 60000) {
                        // More than 60000 ms since the last received data ends this loop and asks
                        // DeviceManager to disconnect the device.
                        isReading = false
                        DeviceManager.getInstance().disConnect()
                    }
                    sleep(1000)
                    // The fixed command is sent only on a pass that received data, and is retried
                    // on later such passes until sendCommand reports success.
                    if (isFirstSendGST) {
                        if (offset - lastRead <= 0L) {
                            val isSend =
                                DeviceManager.getInstance().sendCommand("B56206010300F00701021E")
                            if (isSend) {
                                isFirstSendGST = false
                                Log.i("shengye1", "run: 发送成功GST")
                            } else {
                                Log.i("shengye1", "run: 发送成功失败")
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "读取数据错误！", e)
                }
            }
        }
    }


    /**
     * 解析接收到的数据，得到各种语句
     */
    inner class ResolveSentence : Thread() {

        /**
         * Equals a carriage return followed by a line feed (codes 13 and 10), the terminator at
         * which sentences are cut.
         */
        private val STANDARD_NMEA_EOS =
            String(charArrayOf(Char('\r'.code.toByte().toUShort()), Char('\n'.code.toByte().toUShort())))

        @Volatile
        var isResolve = false
        private val nmea_eos = STANDARD_NMEA_EOS
        override fun run() {
            super.run()
            setName("resolveNmeaSentence")
            var sentence: String? = null
            while (isResolve) {
                try {
                    // Waits for the reader while no whole sentence is buffered, instead of spinning.
                    if (dataBuffer.indexOf(nmea_eos) < 0) sleep(20)
                    if (dataBuffer.isNotEmpty()) {
                        val pos = dataBuffer.indexOf(nmea_eos)
                        Log.i(TAG, "receive data 回传:$sentence")
                        if (pos >= 0) {
                            // The sentence keeps its CR LF; for a buffer holding "$A*1", CR LF,
                            // "$B", pos is 4, so the first six chars are decoded and "$B" waits
                            // for more data.
                            sentence = dataBuffer.substring(0, pos + nmea_eos.length)
                            dataBuffer.delete(0, pos + nmea_eos.length)
                            // Without a registered decoder the sentence is still removed from the
                            // buffer and dropped.
                            if (dataAnalysis == null) continue
                            dataAnalysis!!.decode(sentence)
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions from decode are logged and the loop goes on with the next
                    // sentence.
                    Log.e(TAG, "获取语句错误！", e)
                }
            }
        }
    }

}
