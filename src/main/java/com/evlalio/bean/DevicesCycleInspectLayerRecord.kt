/*
 * Holds one inspection layer's names with mutable progress counters, and implements Parcelable so
 * it can travel in a Parcel, though only the two name strings make that trip.
 */
package com.evlalio.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * <p>
 * <b>DevicesCycleInspectLayerRecord 巡检图层信息</b>
 * <p>
 */
data class DevicesCycleInspectLayerRecord(
    val layerName: String?,
    val tableName: String?,
    var recordtableName: String? = null) : Parcelable {
    /**
     * Body properties like this one stay out of equals, hashCode and copy, which use only the
     * three constructor values.
     */
    var st: String? = null

    var et: String? = null

    var interval: Int = 0
    var cycleunit: String? = null
    var isStarted: Boolean = false
    var hasCheckedIdsCount: Int = 0
    var hasCheckedIdsNotPass: Int = 0
    var hasReCheckedIdsPassCount: Int = 0//重新检查合格数量
    var total: MutableList<Total>? = null

    /**
     * Reads the strings in the order writeToParcel wrote them; recordtableName and every body
     * property come back as null, 0 or false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(layerName)
        parcel.writeString(tableName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DevicesCycleInspectLayerRecord> {
        override fun createFromParcel(parcel: Parcel): DevicesCycleInspectLayerRecord {
            return DevicesCycleInspectLayerRecord(parcel)
        }

        override fun newArray(size: Int): Array<DevicesCycleInspectLayerRecord?> {
            return arrayOfNulls(size)
        }
    }

}
