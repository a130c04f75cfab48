package com.evlalio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周期巡检任务（服务器 JSON，Gson 按字段名解析）。
 * The body fields (from reCheckedUnPassTotal on) are not parcelled and are left out of equals and
 * hashCode, so an unparcelled Total has them at defaults.
 */
public class Total implements Parcelable {
    public final int FID;
    private final int basedate;
    private final int cycleId;
    private final String cycleunit;
    private final int devId;
    private final int interval;
    private final String layername;
    private final String time;
    private final int userId;
    private final String weekday;
    private final String username;
    private final double x;
    private final double y;

    private JSONArray reCheckedUnPassTotal = null;
    private JSONArray reCheckedPassTotal = null;
    private JSONArray unCheckedPassTotal = null;
    private int unCheckedPassFid = 0;
    private int hasCheckedIdsCount = 0;
    private Integer arrivalCount = 0;
    private JSONObject valueJson = null;
    private int assignId = 0;
    private String assignName = null;
    private String assignExpireTime = null;
    private String point_text = null;
    private String point_text_gps = null;

    public Total(int FID, int basedate, int cycleId, String cycleunit, int devId, int interval, String layername, String time, int userId, String weekday, String username, double x, double y) {
        this.FID = FID;
        this.basedate = basedate;
        this.cycleId = cycleId;
        this.cycleunit = cycleunit;
        this.devId = devId;
        this.interval = interval;
        this.layername = layername;
        this.time = time;
        this.userId = userId;
        this.weekday = weekday;
        this.username = username;
        this.x = x;
        this.y = y;
    }

    /**
     * Reads must match writeToParcel's order and types exactly; swapping two int fields silently
     * mixes values rather than failing.
     */
    protected Total(Parcel parcel) {
        this(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readInt(),
                parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readInt(),
                parcel.readString(), parcel.readString(), parcel.readDouble(), parcel.readDouble());
    }

    public int getFID() {
        return FID;
    }

    public int getBasedate() {
        return basedate;
    }

    public int getCycleId() {
        return cycleId;
    }

    public String getCycleunit() {
        return cycleunit;
    }

    public int getDevId() {
        return devId;
    }

    public int getInterval() {
        return interval;
    }

    public String getLayername() {
        return layername;
    }

    public String getTime() {
        return time;
    }

    public int getUserId() {
        return userId;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getUsername() {
        return username;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public JSONArray getReCheckedUnPassTotal() {
        return reCheckedUnPassTotal;
    }

    public void setReCheckedUnPassTotal(JSONArray reCheckedUnPassTotal) {
        this.reCheckedUnPassTotal = reCheckedUnPassTotal;
    }

    public JSONArray getReCheckedPassTotal() {
        return reCheckedPassTotal;
    }

    public void setReCheckedPassTotal(JSONArray reCheckedPassTotal) {
        this.reCheckedPassTotal = reCheckedPassTotal;
    }

    public JSONArray getUnCheckedPassTotal() {
        return unCheckedPassTotal;
    }

    public void setUnCheckedPassTotal(JSONArray unCheckedPassTotal) {
        this.unCheckedPassTotal = unCheckedPassTotal;
    }

    public int getUnCheckedPassFid() {
        return unCheckedPassFid;
    }

    public void setUnCheckedPassFid(int unCheckedPassFid) {
        this.unCheckedPassFid = unCheckedPassFid;
    }

    public int getHasCheckedIdsCount() {
        return hasCheckedIdsCount;
    }

    public void setHasCheckedIdsCount(int hasCheckedIdsCount) {
        this.hasCheckedIdsCount = hasCheckedIdsCount;
    }

    public Integer getArrivalCount() {
        return arrivalCount;
    }

    public void setArrivalCount(Integer arrivalCount) {
        this.arrivalCount = arrivalCount;
    }

    public JSONObject getValueJson() {
        return valueJson;
    }

    public void setValueJson(JSONObject valueJson) {
        this.valueJson = valueJson;
    }

    public int getAssignId() {
        return assignId;
    }

    public void setAssignId(int assignId) {
        this.assignId = assignId;
    }

    public String getAssignName() {
        return assignName;
    }

    public void setAssignName(String assignName) {
        this.assignName = assignName;
    }

    public String getAssignExpireTime() {
        return assignExpireTime;
    }

    public void setAssignExpireTime(String assignExpireTime) {
        this.assignExpireTime = assignExpireTime;
    }

    public String getPoint_text() {
        return point_text;
    }

    public void setPoint_text(String point_text) {
        this.point_text = point_text;
    }

    public String getPoint_text_gps() {
        return point_text_gps;
    }

    public void setPoint_text_gps(String point_text_gps) {
        this.point_text_gps = point_text_gps;
    }

    /**
     * Keep in step with the parcel constructor; strings may be null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(FID);
        parcel.writeInt(basedate);
        parcel.writeInt(cycleId);
        parcel.writeString(cycleunit);
        parcel.writeInt(devId);
        parcel.writeInt(interval);
        parcel.writeString(layername);
        parcel.writeString(time);
        parcel.writeInt(userId);
        parcel.writeString(weekday);
        parcel.writeString(username);
        parcel.writeDouble(x);
        parcel.writeDouble(y);
    }

    /**
     * No file descriptors are written, so no flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Total> CREATOR = new Creator<Total>() {
        @Override
        public Total createFromParcel(Parcel parcel) {
            return new Total(parcel);
        }

        @Override
        public Total[] newArray(int size) {
            return new Total[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Total)) return false;
        Total t = (Total) o;
        return FID == t.FID && basedate == t.basedate && cycleId == t.cycleId && devId == t.devId
                && interval == t.interval && userId == t.userId
                && Double.compare(x, t.x) == 0 && Double.compare(y, t.y) == 0
                && java.util.Objects.equals(cycleunit, t.cycleunit)
                && java.util.Objects.equals(layername, t.layername)
                && java.util.Objects.equals(time, t.time)
                && java.util.Objects.equals(weekday, t.weekday)
                && java.util.Objects.equals(username, t.username);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(FID, basedate, cycleId, cycleunit, devId, interval, layername, time,
                userId, weekday, username, x, y);
    }

    @Override
    public String toString() {
        return "Total(FID=" + FID + ", basedate=" + basedate + ", cycleId=" + cycleId + ", cycleunit=" + cycleunit
                + ", devId=" + devId + ", interval=" + interval + ", layername=" + layername + ", time=" + time
                + ", userId=" + userId + ", weekday=" + weekday + ", username=" + username + ", x=" + x
                + ", y=" + y + ")";
    }
}
