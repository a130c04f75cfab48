/*
 * Describes a construction record (coordinates, creation time, name, user id) that Android can
 * pass between components as a Parcelable.
 */
package com.evlalio.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class ConstructRecordBean(
    val FID: Int,
    var PID: Int = 0,
    var X: Double = 0.0,
    var Y: Double = 0.0,
    val createTime: String? = null,
    val name: String? = null,
    val uid: Int = 0,
) : Parcelable {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it and parceling drops it.
     */
    var itemJson: JSONObject? = null

    /**
     * Reads back only the Int that writeToParcel writes; all other properties fall to defaults,
     * e.g. X 0.0 and name null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(FID)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConstructRecordBean> {
        override fun createFromParcel(parcel: Parcel): ConstructRecordBean {
            return ConstructRecordBean(parcel)
        }

        override fun newArray(size: Int): Array<ConstructRecordBean?> {
            return arrayOfNulls(size)
        }
    }

}
