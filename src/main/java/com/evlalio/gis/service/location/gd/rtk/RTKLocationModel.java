/*
 * Extends LocationModel with an RTK solution state kept as a string, a solution time, and a flag
 * for whether the position came from the location service. The three fields are plain
 * getter/setter pairs; toString prints them next to the inherited position values.
 */
package com.evlalio.gis.service.location.gd.rtk;

import com.evlalio.gis.service.location.LocationModel;

/**
 * rtk设置位置信息
 */
public class RTKLocationModel extends LocationModel {

    /**
     * 解状态1，单点定位， 2、伪距差分 4，固定解，5，浮点解，7，人工设置基准 -1 ,无效解
     */
    private String soluteState ;
    private long soluteTime;
    /** 是否是从定位服务中返回的位置信息 */
    private boolean isFromLocation;

    public long getSoluteTime() {
        return soluteTime;
    }

    public void setSoluteTime(long soluteTime) {
        this.soluteTime = soluteTime;
    }

    public String getSoluteState() {
        return soluteState;
    }

    public void setSoluteState(String soluteState) {
        this.soluteState = soluteState;
    }

    public boolean isFromLocation() {
        return isFromLocation;
    }

    public void setFromLocation(boolean fromLocation) {
        isFromLocation = fromLocation;
    }

    /**
     * Prints soluteState and soluteTime twice: once through the getters on CRLF-separated lines,
     * and once straight from the fields.
     */
    @Override
    public String toString() {
        return "RTKLocationModel{" +
                "latitude=" + getLatitude() +
                "\r\nlongitude=" + getLongitude() +
                "\r\naltitude=" + getAltitude() +
                "\r\naccuracy=" + getAccuracy() +
                "\r\nprovider=" + getProvider() +
                "\r\nsoluteState=" + getSoluteState() +
                "\r\nlocationTime=" + getLocationTime() +
                "\r\nsoluteTime=" + getSoluteTime() +
                "\r\nsoluteState='" + soluteState +
                "\n, soluteTime=" + soluteTime +
                ", isFromLocation=" + isFromLocation +
                '}';
    }
}
