package com.evlalio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

/**
 * <p>
 * <b>DevicesCycleInspectLayerRecord 巡检图层信息</b>
 * <p>
 * Only layerName, tableName and recordtableName take part in equals and hashCode.
 */
public class DevicesCycleInspectLayerRecord implements Parcelable {
    private final String layerName;
    private final String tableName;
    private String recordtableName;

    private String st;
    private String et;
    private int interval = 0;
    private String cycleunit;
    private boolean isStarted = false;
    private int hasCheckedIdsCount = 0;
    private int hasCheckedIdsNotPass = 0;
    private int hasReCheckedIdsPassCount = 0;//重新检查合格数量
    private List<Total> total;

    public DevicesCycleInspectLayerRecord(String layerName, String tableName) {
        this(layerName, tableName, null);
    }

    public DevicesCycleInspectLayerRecord(String layerName, String tableName, String recordtableName) {
        this.layerName = layerName;
        this.tableName = tableName;
        this.recordtableName = recordtableName;
    }

    /**
     * Reads in the same order writeToParcel writes: layerName, then tableName.
     */
    protected DevicesCycleInspectLayerRecord(Parcel parcel) {
        this(parcel.readString(), parcel.readString());
    }

    public String getLayerName() {
        return layerName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getRecordtableName() {
        return recordtableName;
    }

    public void setRecordtableName(String recordtableName) {
        this.recordtableName = recordtableName;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getEt() {
        return et;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getCycleunit() {
        return cycleunit;
    }

    public void setCycleunit(String cycleunit) {
        this.cycleunit = cycleunit;
    }

    public int getHasCheckedIdsCount() {
        return hasCheckedIdsCount;
    }

    public void setHasCheckedIdsCount(int hasCheckedIdsCount) {
        this.hasCheckedIdsCount = hasCheckedIdsCount;
    }

    public int getHasCheckedIdsNotPass() {
        return hasCheckedIdsNotPass;
    }

    public void setHasCheckedIdsNotPass(int hasCheckedIdsNotPass) {
        this.hasCheckedIdsNotPass = hasCheckedIdsNotPass;
    }

    public int getHasReCheckedIdsPassCount() {
        return hasReCheckedIdsPassCount;
    }

    public void setHasReCheckedIdsPassCount(int hasReCheckedIdsPassCount) {
        this.hasReCheckedIdsPassCount = hasReCheckedIdsPassCount;
    }

    public List<Total> getTotal() {
        return total;
    }

    public void setTotal(List<Total> total) {
        this.total = total;
    }


    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean started) {
        isStarted = started;
    }

    /**
     * Only layerName and tableName are written, so after a parcel round trip recordtableName and
     * every other field come back null, 0 or false.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(layerName);
        parcel.writeString(tableName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DevicesCycleInspectLayerRecord> CREATOR = new Creator<DevicesCycleInspectLayerRecord>() {
        @Override
        public DevicesCycleInspectLayerRecord createFromParcel(Parcel parcel) {
            return new DevicesCycleInspectLayerRecord(parcel);
        }

        @Override
        public DevicesCycleInspectLayerRecord[] newArray(int size) {
            return new DevicesCycleInspectLayerRecord[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DevicesCycleInspectLayerRecord)) return false;
        DevicesCycleInspectLayerRecord that = (DevicesCycleInspectLayerRecord) o;
        return Objects.equals(layerName, that.layerName) && Objects.equals(tableName, that.tableName)
                && Objects.equals(recordtableName, that.recordtableName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(layerName, tableName, recordtableName);
    }
}
