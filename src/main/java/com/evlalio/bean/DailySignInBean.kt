/*
 * Holds a daily sign-in entry with its coordinates, time, attachments, address and remark, and
 * makes it Parcelable so that all seven constructor values survive being passed between Android
 * components.
 */
package com.evlalio.bean

import android.os.Parcel
import android.os.Parcelable

data class DailySignInBean(
    val FID: Int,
    var X: Double = 0.0,
    var Y: Double = 0.0,
    val createTime: String? = null,
    val attaches: String? = null,
    val address: String? = null,
    val remark: String? = null,
) : Parcelable {
    /**
     * Reads the values in exactly the order writeToParcel writes them; reordering either side
     * would put, say, the address string into remark.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()

    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(FID)
        parcel.writeDouble(X)
        parcel.writeDouble(Y)
        parcel.writeString(createTime)
        parcel.writeString(attaches)
        parcel.writeString(address)
        parcel.writeString(remark)
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DailySignInBean> {
        override fun createFromParcel(parcel: Parcel): DailySignInBean {
            return DailySignInBean(parcel)
        }

        override fun newArray(size: Int): Array<DailySignInBean?> {
            return arrayOfNulls(size)
        }
    }
}
