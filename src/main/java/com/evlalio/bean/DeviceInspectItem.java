package com.evlalio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 设备检查图层配置（服务器 JSON，Gson 按字段名解析）。字段名与 JSON 键一致并公开，
 * 另有 getter/setter，Kotlin 里两种写法都可用。
 * Only Name travels through the parcel, and equals/hashCode compare Name alone.
 */
public class DeviceInspectItem implements Parcelable {

    public String Name;
    public String Qualified;
    public String Can_Search;
    public String Label;
    public String Region_Device;
    public String Type_Field_DB;
    public String Type_Field_Spatical;
    public String Table_Name;
    public String Edit_Attributes;
    public List<EditAttributesArr> Edit_Attributes_arr;
    public String Task_Edit_Attributes;
    public String Task_Table_Name;
    public String URL;

    private boolean isSpecialShow = false;

    public String App_Title = "";

    private boolean isStrictUpload = false;
    private boolean isBatchUpload = false;
    public int checkDistanceUpload = 0;
    public String NFC_ID;
    private boolean isAssignTask = false;

    public DeviceInspectItem() {
    }

    public DeviceInspectItem(String Name) {
        this.Name = Name;
    }

    protected DeviceInspectItem(Parcel parcel) {
        this(parcel.readString());
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getQualified() {
        return Qualified;
    }

    public void setQualified(String Qualified) {
        this.Qualified = Qualified;
    }

    public String getCan_Search() {
        return Can_Search;
    }

    public void setCan_Search(String Can_Search) {
        this.Can_Search = Can_Search;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String Label) {
        this.Label = Label;
    }

    public String getRegion_Device() {
        return Region_Device;
    }

    public void setRegion_Device(String Region_Device) {
        this.Region_Device = Region_Device;
    }

    public String getType_Field_DB() {
        return Type_Field_DB;
    }

    public void setType_Field_DB(String Type_Field_DB) {
        this.Type_Field_DB = Type_Field_DB;
    }

    public String getType_Field_Spatical() {
        return Type_Field_Spatical;
    }

    public void setType_Field_Spatical(String Type_Field_Spatical) {
        this.Type_Field_Spatical = Type_Field_Spatical;
    }

    public String getTable_Name() {
        return Table_Name;
    }

    public void setTable_Name(String Table_Name) {
        this.Table_Name = Table_Name;
    }

    public String getEdit_Attributes() {
        return Edit_Attributes;
    }

    public void setEdit_Attributes(String Edit_Attributes) {
        this.Edit_Attributes = Edit_Attributes;
    }

    public String getTask_Edit_Attributes() {
        return Task_Edit_Attributes;
    }

    public void setTask_Edit_Attributes(String Task_Edit_Attributes) {
        this.Task_Edit_Attributes = Task_Edit_Attributes;
    }

    public String getTask_Table_Name() {
        return Task_Table_Name;
    }

    public void setTask_Table_Name(String Task_Table_Name) {
        this.Task_Table_Name = Task_Table_Name;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public List<EditAttributesArr> getEdit_Attributes_arr() {
        return Edit_Attributes_arr;
    }

    public void setEdit_Attributes_arr(List<EditAttributesArr> Edit_Attributes_arr) {
        this.Edit_Attributes_arr = Edit_Attributes_arr;
    }

    public boolean isSpecialShow() {
        return isSpecialShow;
    }

    public void setSpecialShow(boolean isSpecialShow) {
        this.isSpecialShow = isSpecialShow;
    }

    public String getApp_Title() {
        return App_Title;
    }

    public void setApp_Title(String App_Title) {
        this.App_Title = App_Title;
    }

    public boolean isStrictUpload() {
        return isStrictUpload;
    }

    public void setStrictUpload(boolean isStrictUpload) {
        this.isStrictUpload = isStrictUpload;
    }

    public boolean isBatchUpload() {
        return isBatchUpload;
    }

    public void setBatchUpload(boolean isBatchUpload) {
        this.isBatchUpload = isBatchUpload;
    }

    public int getCheckDistanceUpload() {
        return checkDistanceUpload;
    }

    public void setCheckDistanceUpload(int checkDistanceUpload) {
        this.checkDistanceUpload = checkDistanceUpload;
    }

    public String getNFC_ID() {
        return NFC_ID;
    }

    public void setNFC_ID(String NFC_ID) {
        this.NFC_ID = NFC_ID;
    }

    public boolean isAssignTask() {
        return isAssignTask;
    }

    public void setAssignTask(boolean isAssignTask) {
        this.isAssignTask = isAssignTask;
    }

    /** 与 NFC_ID 相同（Kotlin 中写作 nfc_id） */
    public String getNfc_id() {
        return NFC_ID;
    }

    /**
     * Every other field, including Edit_Attributes_arr, comes back at its default after
     * parcelling, so a receiver must fill them again.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(Name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceInspectItem> CREATOR = new Creator<DeviceInspectItem>() {
        @Override
        public DeviceInspectItem createFromParcel(Parcel parcel) {
            return new DeviceInspectItem(parcel);
        }

        @Override
        public DeviceInspectItem[] newArray(int size) {
            return new DeviceInspectItem[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceInspectItem)) return false;
        DeviceInspectItem that = (DeviceInspectItem) o;
        return Name == null ? that.Name == null : Name.equals(that.Name);
    }

    @Override
    public int hashCode() {
        return Name == null ? 0 : Name.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceInspectItem(Name=" + Name + ")";
    }

    public static class EditAttributesArr {
        public String Cycle;
        public String Edit_Attributes;
        public List<TypeItem> Type;

        public EditAttributesArr(String Cycle, String Edit_Attributes, List<TypeItem> Type) {
            this.Cycle = Cycle;
            this.Edit_Attributes = Edit_Attributes;
            this.Type = Type;
        }

        public String getCycle() {
            return Cycle;
        }

        public String getEdit_Attributes() {
            return Edit_Attributes;
        }

        public List<TypeItem> getType() {
            return Type;
        }
    }

    public static class TypeItem {
        public String Name;
        public String Edit_Attributes;

        public TypeItem(String Name, String Edit_Attributes) {
            this.Name = Name;
            this.Edit_Attributes = Edit_Attributes;
        }

        public String getName() {
            return Name;
        }

        public String getEdit_Attributes() {
            return Edit_Attributes;
        }
    }
}
