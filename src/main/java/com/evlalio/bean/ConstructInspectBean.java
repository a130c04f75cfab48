package com.evlalio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 施工检查图层配置（服务器 JSON，Gson 按字段名解析）；字段公开并有 getter/setter。
 * Only Table_Name and Table_Name_Record take part in equals.
 */
public class ConstructInspectBean implements Parcelable {
    public String Table_Name;
    public String Table_Name_Record;

    public String Can_Search_Record;
    public String Edit_Attributes_Record;
    public String Attributes_Record;

    public String Attributes;
    public String Edit_Attributes;
    public String Can_Search;

    public ConstructInspectBean() {
    }

    public ConstructInspectBean(String Table_Name, String Table_Name_Record) {
        this.Table_Name = Table_Name;
        this.Table_Name_Record = Table_Name_Record;
    }

    /**
     * Only Table_Name is restored. Table_Name_Record and all the search and attribute fields come
     * back null after a parcel round trip.
     */
    protected ConstructInspectBean(Parcel parcel) {
        this(parcel.readString(), null);
    }

    public String getTable_Name() {
        return Table_Name;
    }

    public void setTable_Name(String Table_Name) {
        this.Table_Name = Table_Name;
    }

    public String getTable_Name_Record() {
        return Table_Name_Record;
    }

    public void setTable_Name_Record(String Table_Name_Record) {
        this.Table_Name_Record = Table_Name_Record;
    }

    public String getCan_Search_Record() {
        return Can_Search_Record;
    }

    public void setCan_Search_Record(String Can_Search_Record) {
        this.Can_Search_Record = Can_Search_Record;
    }

    public String getEdit_Attributes_Record() {
        return Edit_Attributes_Record;
    }

    public void setEdit_Attributes_Record(String Edit_Attributes_Record) {
        this.Edit_Attributes_Record = Edit_Attributes_Record;
    }

    public String getAttributes_Record() {
        return Attributes_Record;
    }

    public void setAttributes_Record(String Attributes_Record) {
        this.Attributes_Record = Attributes_Record;
    }

    public String getAttributes() {
        return Attributes;
    }

    public void setAttributes(String Attributes) {
        this.Attributes = Attributes;
    }

    public String getEdit_Attributes() {
        return Edit_Attributes;
    }

    public void setEdit_Attributes(String Edit_Attributes) {
        this.Edit_Attributes = Edit_Attributes;
    }

    public String getCan_Search() {
        return Can_Search;
    }

    public void setCan_Search(String Can_Search) {
        this.Can_Search = Can_Search;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the single readString() in the Parcel constructor
        dest.writeString(Table_Name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConstructInspectBean> CREATOR = new Creator<ConstructInspectBean>() {
        @Override
        public ConstructInspectBean createFromParcel(Parcel parcel) {
            return new ConstructInspectBean(parcel);
        }

        @Override
        public ConstructInspectBean[] newArray(int size) {
            return new ConstructInspectBean[size];
        }
    };
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConstructInspectBean)) return false;
        ConstructInspectBean that = (ConstructInspectBean) o;
        return Objects.equals(Table_Name, that.Table_Name) && Objects.equals(Table_Name_Record, that.Table_Name_Record);
    }

    @Override
    public int hashCode() {
        return Objects.hash(Table_Name, Table_Name_Record);
    }
}
