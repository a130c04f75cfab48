/*
 * Holds a set of table-name and attribute strings for construction inspection, passed between
 * components as a Parcelable. Only Table_Name crosses the parcel, so an instance read back keeps
 * Table_Name, while every other property reverts to null.
 */
package com.evlalio.bean

import android.os.Parcel
import android.os.Parcelable

data class ConstructInspectBean(var Table_Name: String? = null,
                                var Table_Name_Record: String? = null) : Parcelable {

    /**
     * Body properties outside the constructor, so the generated equals and copy ignore them.
     */
    var Can_Search_Record: String? = null
    var Edit_Attributes_Record: String? = null
    var Attributes_Record: String? = null

    var Attributes: String? = null
    var Edit_Attributes: String? = null
    var Can_Search: String? = null

    /**
     * The single read fills Table_Name; Table_Name_Record takes its default of null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Must match the single readString() in the Parcel constructor
        dest.writeString(Table_Name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework finds it as the class's static creator.
     */
    companion object CREATOR : Parcelable.Creator<ConstructInspectBean> {
        override fun createFromParcel(parcel: Parcel): ConstructInspectBean {
            return ConstructInspectBean(parcel)
        }

        override fun newArray(size: Int): Array<ConstructInspectBean?> {
            return arrayOfNulls(size)
        }
    }
}
