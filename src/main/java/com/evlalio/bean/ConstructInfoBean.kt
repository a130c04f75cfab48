/*
 * Holds one construction-registration record: its id, map coordinates, creation time, name and
 * status, plus check and apply details filled in after creation. statusDes and status_2 turn the
 * status code into an icon resource id and a text label. The record is Parcelable; the Parcel
 * constructor must read values in the same order writeToParcel writes them.
 */
package com.evlalio.bean

import android.os.Parcel
import android.os.Parcelable

import quarelor.system.dlgk.com.arcgis_app.R

import org.json.JSONObject

/**
 * Only these six values take part in the generated equals, hashCode, copy and toString; the body
 * properties do not.
 */
data class ConstructInfoBean(val FID: Int, val X: Double, val Y: Double, //定位坐标
                             val createTime: String?,   // 施工登记时间
                             val reportName: String?,   // 施工登记名称
                             val status: Int // 施工登记状态
) : Parcelable {

    /**
     * Set after construction, so the constructor and copy leave them at their defaults.
     */
    var checkName: String? = null
    var checkUid: String? = null
        /**
         * Only this class can assign checkUid.
         */
        private set
    var checkRemark: String? = null
    var checkTime: String? = null
    var itemJson:JSONObject? = null

    var applyUid: Int = 0
    var applyName: String? = null
    var applyRemark: String? = null
    var applyTime: String? = null

    /**
     * Status 1 and 2 have their own icons, while 0 and any other value fall back to the
     * in-progress icon.
     */
    val statusDes: Int
        get() = when (status) {
            1 -> R.mipmap.ic_construct_status_close
            2 -> R.mipmap.ic_construct_status_check
            else -> R.mipmap.ic_construct_status_handing//处理中状态
        }

    /**
     * Unlike statusDes, an unknown status gives an empty string.
     */
    val status_2: String
        get() = when (status) {
            0 -> "进行中"
            1 -> "已关闭"
            2 -> "待审核"
            else -> ""
        }

    /**
     * Reads the six constructor values, then the three apply strings, mirroring writeToParcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()) {
        applyName = parcel.readString()
        applyRemark = parcel.readString()
        applyTime = parcel.readString()
    }

    /**
     * Of the body properties, only the three apply strings are written, so checkName, checkUid,
     * checkRemark, checkTime, itemJson and applyUid read back at their defaults.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(FID)
        parcel.writeDouble(X)
        parcel.writeDouble(Y)
        parcel.writeString(createTime)
        parcel.writeString(reportName)
        parcel.writeInt(status)
        parcel.writeString(applyName)
        parcel.writeString(applyRemark)
        parcel.writeString(applyTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework finds it as the class's static creator.
     */
    companion object CREATOR : Parcelable.Creator<ConstructInfoBean> {
        override fun createFromParcel(parcel: Parcel): ConstructInfoBean {
            return ConstructInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<ConstructInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
