/*
 * A person row for the expandable list: getItemType tags it as the adapter's person type, and
 * isChecked holds its selection. It is passed around as a Parcel, so the Parcel constructor must
 * read fields in exactly the order writeToParcel writes them. Equality and hashing look only at
 * id, name and isChecked.
 */
package com.evlalio.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.evlalio.adapter.ExpandableItemAdapter

/**
 * 人员名单 （二级）
 */
data class PersonBean(val id: Int, val name: String, var isChecked: Boolean):MultiItemEntity,Parcelable {

    /**
     * Not written to the Parcel, so a copy rebuilt from one always has false here.
     */
    var isTopLevel   //（一级）
            : Boolean = false

    /**
     * Also not parceled, so a rebuilt copy starts at 0.
     */
    var personCount//该组人数
            : Int = 0

    var FID: Int = 0
    var Project: String? = ""
    var department: String = ""
    var department_1: String = ""
    var memo: String = ""
    var phone: String = ""
    var title: String = ""
    var usergroup: String = ""
    var username: String = ""

    override fun getItemType(): Int {
        return ExpandableItemAdapter.TYPE_PERSON
    }


    /**
     * Comma-joined with empty fields kept, so id 7 with both departments empty gives
     * "7,name,,,usergroup".
     */
    override fun toString(): String {
        return "$id,$name,$department,$department_1,$usergroup"
    }

    /**
     * Reads the three primary fields first, where any nonzero byte means checked; a null string
     * read here becomes the text "null" through toString.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readByte() != 0.toByte()
    ) {
        FID = parcel.readInt()
        // Project is nullable, so a null written to the Parcel stays null.
        Project = parcel.readString()
        department = parcel.readString().toString()
        department_1 = parcel.readString().toString()
        memo = parcel.readString().toString()
        phone = parcel.readString().toString()
        title = parcel.readString().toString()
        usergroup = parcel.readString().toString()
        username = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeByte(if (isChecked) 1 else 0)
        parcel.writeInt(FID)
        parcel.writeString(Project)
        parcel.writeString(department)
        parcel.writeString(department_1)
        parcel.writeString(memo)
        parcel.writeString(phone)
        parcel.writeString(title)
        parcel.writeString(usergroup)
        parcel.writeString(username)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the creator through this static field named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<PersonBean> {
        override fun createFromParcel(parcel: Parcel): PersonBean {
            return PersonBean(parcel)
        }

        override fun newArray(size: Int): Array<PersonBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Fields such as department or phone are ignored, so beans that differ only there compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersonBean) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (isChecked != other.isChecked) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + (if (isChecked) 1 else 0)
        return result
    }
}
