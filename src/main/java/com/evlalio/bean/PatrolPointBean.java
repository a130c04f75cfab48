/*
 * Carries one track point, made of x, y, a collection time in milliseconds and a type. It is
 * filled by Gson from server data or set from local records.
 */
package com.evlalio.bean;

/**
 * 巡检轨迹点：本地库 pollingRecode 的 x/y/createTime，或服务器 gps 点（Gson 解析）
 */
public class PatrolPointBean {
    private double x;
    private double y;
    /** 采集时间，毫秒 */
    private long createTime;
    /**
     * When the key is missing, Gson leaves this at 0.
     */
    private int type;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
