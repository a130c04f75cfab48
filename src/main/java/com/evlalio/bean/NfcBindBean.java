/*
 * Holds one binding record that links a tag or code number to a device, as parsed from the
 * server's JSON, with a getter and a setter for every field.
 */
package com.evlalio.bean;

/**
 * NFC / 二维码 与设备的绑定记录（服务器 JSON，Gson 解析）
 */
public class NfcBindBean {
    /** 记录唯一标识 */
    public int FID;
    /** 设备 objectID */
    private int objectID;
    /** 图层名称 */
    private String layerName;
    /** 绑定人 */
    private String userName;
    /** 绑定时间 */
    private String createTime;
    /** 备注 */
    private String remark;
    /** 设备编号 */
    private String deviceID;
    /** NFC 编号 */
    private String nfcNumber;
    /** 项目名称 */
    private String projectName;

    /**
     * Gson fills fields by name by default, so FID and the other field names must match the JSON
     * keys. FID is also public, so it can be read directly.
     */
    public int getFID() {
        return FID;
    }

    public void setFID(int FID) {
        this.FID = FID;
    }

    /**
     * objectID is an int, so a missing JSON key leaves it at 0; the String fields stay null
     * instead.
     */
    public int getObjectID() {
        return objectID;
    }

    public void setObjectID(int objectID) {
        this.objectID = objectID;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getNfcNumber() {
        return nfcNumber;
    }

    public void setNfcNumber(String nfcNumber) {
        this.nfcNumber = nfcNumber;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
