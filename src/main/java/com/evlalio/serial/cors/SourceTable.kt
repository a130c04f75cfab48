/*
 * Parses a source table that arrives in arbitrary chunks, buffering any partial line until its
 * CRLF arrives. Each complete line is trimmed and classified. A "SOURCETABLE 200 OK" header
 * triggers onStart, and each line beginning with STR reports its second semicolon-separated field
 * as a mount point. A line containing ENDSOURCETABLE triggers onStop. With no listener registered,
 * lines are consumed silently.
 */
package com.evlalio.serial.cors

import java.util.Locale

class SourceTable {

    companion object {
        private const val NMEA_EOS = "\r\n" //行分隔符
    }

    private val sourceStream = StringBuffer() //读取的Source流缓冲对象

    /**
     * 解析Source数据；
     *
     * @param sourceTableStream 从流里接收的Source数据；
     */
    fun Parse(sourceTableStream: String) {

        // 将新读取的Source数据写入到读取的数据缓冲面里；
        sourceStream.append(sourceTableStream)
        var mountPoint = detectSentence()

        while (mountPoint != null) {
            // 按语句类型通知监听器：开始、挂载点、结束；

            if (mountPoint.uppercase(Locale.US).startsWith("SOURCETABLE 200 OK")) {
                mListener?.onStart()
            } else
                if (mountPoint.uppercase(Locale.US).startsWith("STR")) {
                    // Matching is case-insensitive; for "STR;ABC;RTCM" the split yields STR, ABC
                    // and RTCM, and "ABC" is reported.
                    val temp = mountPoint.trim { it <= ' ' }.split(";".toRegex())
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                    val point = temp[1]
                    mListener?.addMoundPoint(point)
                } else {
                    if (mountPoint.uppercase(Locale.US).contains("ENDSOURCETABLE")) {
                        mListener?.onStop()
                    }
                }
            mountPoint = detectSentence()
        }
    }

    /**
     * 从读取的数据缓冲区中取出一条完整的语句，如果
     * 当前数据缓冲区时没有完整语句，直接返回null;
     */
    private fun detectSentence(): String? {
        // For a buffer of "STR;A;B", CR LF, "STR;C", this returns "STR;A;B" and leaves "STR;C"
        // buffered for the next chunk.
        var pos = sourceStream.indexOf(NMEA_EOS) // 查找行分隔字符串的位置；
        if (pos > -1) {
            val sentence = sourceStream.substring(0, pos).trim { it <= ' ' } // 取得当前报文语句；
            sourceStream.delete(0, pos + NMEA_EOS.length) // 将读取的数据缓冲里去掉当前检测的语句；
            return sentence
        }
        return null
    }

    fun clear(){
        // Discards any buffered partial line.
        sourceStream.setLength(0)
    }

    private var mListener : MoundPointListener? = null
    fun regOnMoundPointListener( moundPointListener: MoundPointListener){
        this.mListener = moundPointListener
    }
}
