/*
 * Lists the app's feature modules used for authority checks, and gives each constant a fixed
 * string key that getValue returns.
 */
package com.evlalio.bean;

public enum AuthorityType {
    pipeWebsite("pipe_website"),       // 管网档案
    pipePatrol("pipe_patrol"),          // 管网巡检
    deviceCheck("device_check"),       // 设备检测
    eventManager("event_manager"),     // 事件管理
    zaixianjiance("online_inspect"),   // 在线检测
    ruhuanjian("ruhu_anjian"),        // 入户安检
    ruhuchaobiao("ruhu_chaobiao"),    // 入户抄表
    nfcbind("nfc_bind"),              // nfc绑定
    construction("construct_upload");   // 施工管理

    /**
     * Set once by the constructor and separate from name(); for example, zaixianjiance carries
     * "online_inspect".
     */
    private String value;

    AuthorityType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
