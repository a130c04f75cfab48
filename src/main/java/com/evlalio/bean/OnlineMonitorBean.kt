/*
 * Describes one monitored device with its group, name, status, channel data, coordinates and last
 * upload time, and can be written to and rebuilt from an Android Parcel. The nine constructor
 * strings are written and read back in one fixed order, so the secondary Parcel constructor and
 * writeToParcel must change together. isOffLine compares a server time with updatetime to judge
 * how stale the device is. StatusType maps status codes to enum values and falls back to NULL.
 */
package com.evlalio.bean

import android.os.Parcel
import android.os.Parcelable
import com.evlalio.until.DateUtils

/*
device	devGroup	分组名称
device	id	设备id
device	noteName	设备名称
warningtip	status	报警信息
channel	arrdevDatas	通道集合
 */
data class OnlineMonitorBean(
        val devGroup: String?,
        val id: String?,
        val noteName: String?,
        val status: String?,
        val arrdevDatas: String?,
        val updatetime: String?,
        val freq2: String?,
        val devX: String?,
        val devY: String?
) : Parcelable
{
    var channelDataList: MutableList<channelDataListItem>? = null
    var statusType : StatusType? = null

    var isOffLine : Boolean ? =null //如果4次都没有上传真，则判定为离线

    //判断当前设备是否离线
    fun isOffLine(serverTime:String?):Boolean{
        try {
            freq2?.apply {
                val freq=Integer.parseInt(this)
                // The two times use different patterns: serverTime has dashes and colons, while
                // updatetime is compact digits.
                val datetime=  DateUtils.string2Millis(serverTime,"yyyy-MM-dd HH:mm:ss")
                val FreqNumb= DateUtils.string2Millis(updatetime,"yyyyMMddHHmmss")
                val TotalTimes=Math.ceil((24*60*60*1000/freq).toDouble())
                val truthDatatimes=datetime - FreqNumb

                // Counts as stale when more than four such intervals have passed; with 900000 ms,
                // that means over 3600000 ms since updatetime.
                var offLine=if (truthDatatimes/TotalTimes>4){
                    true
                }else{
                    false
                }
                return offLine
            }
            // A null freq2 counts as offline.
            return true
        } catch (e:Exception) {
            e.printStackTrace()
        }
        // Parse failures, or a freq of 0 (division by zero), also end here and count as offline.
        return true
    }
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    // The field order here must match the nine readString calls in the Parcel constructor.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(devGroup)
        dest.writeString(id)
        dest.writeString(noteName)
        dest.writeString(status)
        dest.writeString(arrdevDatas)
        dest.writeString(updatetime)
        dest.writeString(freq2)
        dest.writeString(devX)
        dest.writeString(devY)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OnlineMonitorBean> {
        override fun createFromParcel(parcel: Parcel): OnlineMonitorBean {
            return OnlineMonitorBean(parcel)
        }

        override fun newArray(size: Int): Array<OnlineMonitorBean?> {
            return arrayOfNulls(size)
        }
    }


    data class channelDataListItem(
            val channel: String, //通道类型
            val value: String,   //值
            val status: String,  //状态
            val time: String?,
            val name: String?,
            val selfCheck: String?
    )





    /**
     * 设备状态类型
     */
    enum class StatusType(val typeName: String, val lable: String, val code: String) {
        NULL("NULL","NULL","NULL"),
        WARNING("预警", "预警", "warning"),
        NORMAL("正常", "正常", "normal"),
        ALARM("报警", "报警", "alarm");
        companion object {
            /**获取单个对象*/
            fun getStateTypesByCode(code: String?): StatusType {
                // Matches the code case-insensitively, so "ALARM" yields ALARM; a null or unknown
                // code yields NULL.
                code?.let {
                    for (value in StatusType.values()) {
                        if (value.code.equals(it, ignoreCase = true)) {
                            return value
                        }
                    }
                }
                return NULL
            }
        }
    }
}
