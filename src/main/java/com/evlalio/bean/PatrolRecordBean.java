/*
 * Holds one patrol record (start and end times, day, duration, mileage, project number, uid) and
 * converts it to and from JSON. The JSONObject constructor fills the fields through getJsonData,
 * and toJson writes them back, using the current project from SharedUtils when the record has
 * none. equals and hashCode use only day, so two records from the same day count as one in
 * hash-based collections. _id takes no part in either JSON method.
 */
package com.evlalio.bean;

import android.text.TextUtils;

import com.evlalio.until.SharedUtils;
import com.evlalio.until.application.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolRecordBean {
    /**
     * Stays null only for objects not filled from JSON; getJsonData sets it to "" when the key is
     * missing, because optString returns an empty string.
     */
    private String uid = null;
    //st:巡检开始时间，et:巡检结束时间，day:巡检日期timestamp，Duration:巡检时长，mileage:巡检里程，Project:工程号
    protected long day;
    protected long st;
    protected long et;
    protected int duration;
    protected double mileage;
    protected String project;

    /**
     * Not read by getJsonData or written by toJson, so it only holds a value set through set_id.
     */
    private int _id;

    public PatrolRecordBean() {
    }

    public PatrolRecordBean(JSONObject jsonObject) {
        getJsonData(jsonObject);
    }

    public long getDay() {
        return day;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public long getSt() {
        return st;
    }

    public void setSt(long st) {
        this.st = st;
    }

    public long getEt() {
        return et;
    }

    public void setEt(long et) {
        this.et = et;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void getJsonData(JSONObject jsonObj) {
        if (jsonObj != null) {
            // Missing keys fall back to the opt defaults: 0 for the long and int fields, NaN for
            // mileage, and "" for strings. The key "Project" starts with a capital letter here and
            // in toJson.
            st = jsonObj.optLong("st");
            et = jsonObj.optLong("et");
            day = jsonObj.optLong("day");
            duration = jsonObj.optInt("duration");
            mileage = jsonObj.optDouble("mileage");
            project = jsonObj.optString("Project");
            uid = jsonObj.optString("uid");
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("st", st);
            jsonObj.put("et", et);
            jsonObj.put("duration",duration);
            // A NaN mileage cannot be written by put(), so the key is left out of the result.
            if (!Double.isNaN(mileage)) {
                jsonObj.put("mileage", mileage);
            }
            jsonObj.put("day", day);
            jsonObj.put("uid", uid);

            // This also covers a record read from JSON with no "Project" key, which gets "" from
            // optString; the current project is read at the moment toJson is called.
            if (TextUtils.isEmpty(project)) {//如果测量记录本身没有工程号，则把当前工程号写入该对象中
                String currentProject = SharedUtils.getProject(AppContext.getContext());
                jsonObj.put("Project", currentProject);
            } else {
                jsonObj.put("Project", project);
            }
        } catch (JSONException e) {
            // Only the trace is printed, and the keys put before the failure stay in the returned
            // object.
            e.printStackTrace();
        }
        return jsonObj;
    }

    @Override
    public boolean equals(Object obj) {
        PatrolRecordBean bean = (PatrolRecordBean) obj;
        // Only day is compared; the other fields, uid included, are ignored.
        return this.day == bean.day;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit day into an int the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (int) (day ^ (day >>> 32));
    }
}
