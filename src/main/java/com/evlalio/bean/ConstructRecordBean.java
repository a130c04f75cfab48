package com.evlalio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Objects;

/**
 * Only FID is parcelled. After a round trip, PID, X, Y, createTime, name and uid come back as
 * defaults, and itemJson as null. itemJson is not part of equals and hashCode.
 */
public class ConstructRecordBean implements Parcelable {
    public final int FID;
    public int PID = 0;
    public double X = 0.0;
    public double Y = 0.0;
    private final String createTime;
    private final String name;
    private final int uid;

    private JSONObject itemJson;

    public ConstructRecordBean(int FID) {
        this(FID, 0, 0.0, 0.0, null, null, 0);
    }

    public ConstructRecordBean(int FID, int PID, double X, double Y, String createTime, String name, int uid) {
        this.FID = FID;
        this.PID = PID;
        this.X = X;
        this.Y = Y;
        this.createTime = createTime;
        this.name = name;
        this.uid = uid;
    }

    protected ConstructRecordBean(Parcel parcel) {
        this(parcel.readInt());
    }

    public int getFID() {
        return FID;
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public double getX() {
        return X;
    }

    public void setX(double X) {
        this.X = X;
    }

    public double getY() {
        return Y;
    }

    public void setY(double Y) {
        this.Y = Y;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    public JSONObject getItemJson() {
        return itemJson;
    }

    public void setItemJson(JSONObject itemJson) {
        this.itemJson = itemJson;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(FID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConstructRecordBean> CREATOR = new Creator<ConstructRecordBean>() {
        @Override
        public ConstructRecordBean createFromParcel(Parcel parcel) {
            return new ConstructRecordBean(parcel);
        }

        @Override
        public ConstructRecordBean[] newArray(int size) {
            return new ConstructRecordBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConstructRecordBean)) return false;
        ConstructRecordBean that = (ConstructRecordBean) o;
        return FID == that.FID && PID == that.PID && Double.compare(X, that.X) == 0
                && Double.compare(Y, that.Y) == 0 && uid == that.uid
                && Objects.equals(createTime, that.createTime) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(FID, PID, X, Y, createTime, name, uid);
    }
}
