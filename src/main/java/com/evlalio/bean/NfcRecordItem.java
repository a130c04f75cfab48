/*
 * Holds one NFC record entry as a Parcelable: an id (FID), layer name, user name, operation time,
 * pictures and cycle. writeToParcel writes FID and then five strings, and the protected
 * constructor reads them in the same order. The only constructor takes a Parcel, so code outside
 * the package and its subclasses gets instances through CREATOR. objectID is not written to the
 * parcel, so it reads back as 0 after a transfer.
 */
package com.evlalio.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NfcRecordItem implements Parcelable {
    public static final Parcelable.Creator<NfcRecordItem> CREATOR = new Creator<NfcRecordItem>() {
        public NfcRecordItem createFromParcel(Parcel source) {
            return new NfcRecordItem(source);
        }

        public NfcRecordItem[] newArray(int size) {
            return new NfcRecordItem[size];
        }
    };
    private int FID;      // 唯一标识
    private String layerName;  // 图层名称
    private String userName;   // 用户名称
    private String createTime;  // 操作时间
    private String pics;         // 图片
    private String cycle;

    public int getObjectID() {
        return objectID;
    }

    public void setObjectID(int objectID) {
        this.objectID = objectID;
    }

    /**
     * Not written by writeToParcel or read by the Parcel constructor, so its value is lost when
     * the object is passed through a Parcel.
     */
    private int objectID;

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    /**
     * The order here must match writeToParcel exactly: int FID, then layerName, userName,
     * createTime, pics and cycle.
     */
    protected NfcRecordItem(Parcel in) {
        FID = in.readInt();
        layerName = in.readString();
        userName = in.readString();
        createTime = in.readString();
        pics = in.readString();
        cycle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Any field added here must also be read at the same point in the Parcel constructor.
        out.writeInt(this.FID);
        out.writeString(this.layerName);
        out.writeString(this.userName);
        out.writeString(this.createTime);
        out.writeString(this.pics);
        out.writeString(this.cycle);
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public int getFID() {
        return FID;
    }

    public void setFID(int FID) {
        this.FID = FID;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layer) {
        this.layerName = layer;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String user_name) {
        this.userName = user_name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String create_time) {
        this.createTime = create_time;
    }
}
