/*
 * Holds one record and lets Android pass it between components as a Parcelable. writeToParcel
 * flattens the thirteen constructor values in a fixed order, and CREATOR rebuilds the object
 * through the Parcel constructor, which reads them back in that same order.
 */
package com.evlalio.bean

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

data class Total(
    val FID: Int,
    val basedate: Int,
    val cycleId: Int,
    val cycleunit: String?,
    val devId:Int,
    val interval: Int,
    val  layername: String?,
    val  time: String?,
    val  userId: Int,
    val weekday: String?,
    val  username: String?,
    val x: Double,
    val y: Double
):Parcelable {
    /**
     * These mutable fields sit outside the constructor, so data-class equals, hashCode, copy and
     * toString ignore them. writeToParcel does not write them either, so an object rebuilt from a
     * Parcel starts with them at null or zero.
     */
    var reCheckedUnPassTotal: JSONArray? = null
    var reCheckedPassTotal: JSONArray? = null
    var unCheckedPassTotal: JSONArray? = null
    var unCheckedPassFid: Int = 0
    var hasCheckedIdsCount: Int = 0
    var arrivalCount: Int? = 0
    var valueJson: JSONObject? = null
    var assignId : Int = 0
    var assignName : String? = null
    var assignExpireTime : String? = null
    var point_text : String? = null
    var point_text_gps : String? = null

    /**
     * Reads must follow writeToParcel's order exactly because Parcel values carry no names, and
     * swapping two reads of the same type would silently exchange fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(FID)
        parcel.writeInt(basedate)
        parcel.writeInt(cycleId)
        parcel.writeString(cycleunit)
        parcel.writeInt(devId)
        parcel.writeInt(interval)
        parcel.writeString(layername)
        parcel.writeString(time)
        parcel.writeInt(userId)
        parcel.writeString(weekday)
        parcel.writeString(username)
        parcel.writeDouble(x)
        parcel.writeDouble(y)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Total> {
        override fun createFromParcel(parcel: Parcel): Total {
            return Total(parcel)
        }

        override fun newArray(size: Int): Array<Total?> {
            return arrayOfNulls(size)
        }
    }
}
