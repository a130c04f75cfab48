package com.evlalio.bean;

import java.util.Objects;

/**
 * 图层周期控制类
 * time and hasCheckedIds are not part of equals and hashCode.
 */
public class LayerCycleBean {
    private String layerName;
    private int cycleId = 0;
    private int basedate = 0;
    private String cycleunit;

    private String time;
    private String hasCheckedIds = "";

    public LayerCycleBean(String layerName, int cycleId, int basedate, String cycleunit) {
        this.layerName = layerName;
        this.cycleId = cycleId;
        this.basedate = basedate;
        this.cycleunit = cycleunit;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public int getCycleId() {
        return cycleId;
    }

    public void setCycleId(int cycleId) {
        this.cycleId = cycleId;
    }

    public int getBasedate() {
        return basedate;
    }

    public void setBasedate(int basedate) {
        this.basedate = basedate;
    }

    public String getCycleunit() {
        return cycleunit;
    }

    public void setCycleunit(String cycleunit) {
        this.cycleunit = cycleunit;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getHasCheckedIds() {
        return hasCheckedIds;
    }

    public void setHasCheckedIds(String hasCheckedIds) {
        this.hasCheckedIds = hasCheckedIds;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LayerCycleBean)) return false;
        LayerCycleBean that = (LayerCycleBean) o;
        return cycleId == that.cycleId && basedate == that.basedate
                && Objects.equals(layerName, that.layerName) && Objects.equals(cycleunit, that.cycleunit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(layerName, cycleId, basedate, cycleunit);
    }
}
