/*
 * Describes one inspection item's configuration: its display name, table and field names, editable
 * attributes, upload rules and NFC id, with nested types for grouped edit attributes. All
 * properties except Name are declared in the class body, so equals, hashCode and copy see only
 * Name.
 */
package com.evlalio.bean

import android.os.Parcel
import android.os.Parcelable

data class DeviceInspectItem(

    var Name: String? = null
) : Parcelable {

    var Qualified: String? = null

    var Can_Search: String? = null
    var Label: String? = null
    var Region_Device: String? = null
    var Type_Field_DB: String? = null
    var Type_Field_Spatical: String? = null
    var Table_Name: String? = null
    var Edit_Attributes: String? = null
    /**
     * Kept next to the raw Edit_Attributes string, and nothing in this class derives one from the
     * other.
     */
    var Edit_Attributes_arr: List<EditAttributesArr>? = null
    var Task_Edit_Attributes: String? = null
    var Task_Table_Name: String? = null
    var URL: String? = null

    var isSpecialShow: Boolean = false

    /**
     * Starts empty rather than null, so callers can read it without a null check.
     */
    var App_Title: String = ""

    var isStrictUpload: Boolean = false
    var isBatchUpload: Boolean = false
    var checkDistanceUpload: Int = 0
    var NFC_ID: String? = null
    var isAssignTask: Boolean = false

    // Only Name travels through the parcel
    constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    /**
     * Writes Name alone to match the single readString in the parcel constructor; writeString
     * accepts null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceInspectItem> {
        override fun createFromParcel(parcel: Parcel): DeviceInspectItem {
            return DeviceInspectItem(parcel)
        }

        override fun newArray(size: Int): Array<DeviceInspectItem?> {
            return arrayOfNulls(size)
        }
    }

    data class EditAttributesArr(
        val Cycle: String,
        val Edit_Attributes : String,
        val Type: List<TypeItem>? = null
    )

    data class TypeItem(
        val Name: String? = null,
        val Edit_Attributes : String? = null,
    )
}
