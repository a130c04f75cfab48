package com.evlalio.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evlalio.adapter.ExpandCycleDevicesItemAdapter;

import java.util.Objects;

/**
 * <p>
 * <b>DevicesRecordsBean 巡检周期设备选择Item</b>
 * <p>
 * Only layerName takes part in equals, so two items with the same layerName compare equal.
 */
public class DevicesRecordsBean implements MultiItemEntity {

    private String layerName;

    private String time;
    private String weekday;
    private int cycleId = 0;
    private int interval = 0;
    private String cycleunit;
    private int cycleCount = 1;//巡检周期数
    private int notValidateRecords = 0;
    private int assginDevicesCount = 0;
    private int hasCheckedIdsCount = 0;

    public DevicesRecordsBean(String layerName) {
        this.layerName = layerName;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public int getCycleId() {
        return cycleId;
    }

    public void setCycleId(int cycleId) {
        this.cycleId = cycleId;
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

    public int getCycleCount() {
        return cycleCount;
    }

    public void setCycleCount(int cycleCount) {
        this.cycleCount = cycleCount;
    }

    public int getNotValidateRecords() {
        return notValidateRecords;
    }

    public void setNotValidateRecords(int notValidateRecords) {
        this.notValidateRecords = notValidateRecords;
    }

    public int getAssginDevicesCount() {
        return assginDevicesCount;
    }

    public void setAssginDevicesCount(int assginDevicesCount) {
        this.assginDevicesCount = assginDevicesCount;
    }

    public int getHasCheckedIdsCount() {
        return hasCheckedIdsCount;
    }

    public void setHasCheckedIdsCount(int hasCheckedIdsCount) {
        this.hasCheckedIdsCount = hasCheckedIdsCount;
    }


    @Override
    public int getItemType() {
        return ExpandCycleDevicesItemAdapter.Companion.getTYPE_LEVEL_0_0();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DevicesRecordsBean)) return false;
        return Objects.equals(layerName, ((DevicesRecordsBean) o).layerName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(layerName);
    }

    @Override
    public String toString() {
        return "DevicesRecordsBean(layerName=" + layerName + ")";
    }
}
