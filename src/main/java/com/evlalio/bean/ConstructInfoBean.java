package com.evlalio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Objects;

import quarelor.system.dlgk.com.arcgis_app.R;

/**
 * 施工登记（服务器 JSON，Gson 按字段名解析）。
 * Only the six constructor values take part in equals and hashCode.
 */
public class ConstructInfoBean implements Parcelable {
    public final int FID;
    public final double X;
    public final double Y; //定位坐标
    private final String createTime;   // 施工登记时间
    private final String reportName;   // 施工登记名称
    private final int status; // 施工登记状态

    private String checkName;
    private String checkUid;
    private String checkRemark;
    private String checkTime;
    private JSONObject itemJson;

    private int applyUid = 0;
    private String applyName;
    private String applyRemark;
    private String applyTime;

    public ConstructInfoBean(int FID, double X, double Y, String createTime, String reportName, int status) {
        this.FID = FID;
        this.X = X;
        this.Y = Y;
        this.createTime = createTime;
        this.reportName = reportName;
        this.status = status;
    }

    /**
     * Reads in the same order as writeToParcel: the six constructor values, then applyName,
     * applyRemark and applyTime. The check fields, applyUid and itemJson are not parcelled and
     * come back null or 0.
     */
    protected ConstructInfoBean(Parcel parcel) {
        this(parcel.readInt(), parcel.readDouble(), parcel.readDouble(), parcel.readString(),
                parcel.readString(), parcel.readInt());
        applyName = parcel.readString();
        applyRemark = parcel.readString();
        applyTime = parcel.readString();
    }

    public int getFID() {
        return FID;
    }

    public double getX() {
        return X;
    }

    public double getY() {
        return Y;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReportName() {
        return reportName;
    }

    public int getStatus() {
        return status;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getCheckUid() {
        return checkUid;
    }

    public String getCheckRemark() {
        return checkRemark;
    }

    public void setCheckRemark(String checkRemark) {
        this.checkRemark = checkRemark;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public JSONObject getItemJson() {
        return itemJson;
    }

    public void setItemJson(JSONObject itemJson) {
        this.itemJson = itemJson;
    }

    public int getApplyUid() {
        return applyUid;
    }

    public void setApplyUid(int applyUid) {
        this.applyUid = applyUid;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public String getApplyRemark() {
        return applyRemark;
    }

    public void setApplyRemark(String applyRemark) {
        this.applyRemark = applyRemark;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    /**
     * Status 0 and any unknown value fall through to the in-progress icon.
     */
    public int getStatusDes() {
        switch (status) {
            case 1:
                return R.mipmap.ic_construct_status_close;
            case 2:
                return R.mipmap.ic_construct_status_check;
            default:
                return R.mipmap.ic_construct_status_handing;//处理中状态
        }
    }

    /**
     * Unlike statusDes, an unknown status gives an empty label rather than the in-progress one.
     */
    public String getStatus_2() {
        switch (status) {
            case 0:
                return "进行中";
            case 1:
                return "已关闭";
            case 2:
                return "待审核";
            default:
                return "";
        }
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(FID);
        parcel.writeDouble(X);
        parcel.writeDouble(Y);
        parcel.writeString(createTime);
        parcel.writeString(reportName);
        parcel.writeInt(status);
        parcel.writeString(applyName);
        parcel.writeString(applyRemark);
        parcel.writeString(applyTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConstructInfoBean> CREATOR = new Creator<ConstructInfoBean>() {
        @Override
        public ConstructInfoBean createFromParcel(Parcel parcel) {
            return new ConstructInfoBean(parcel);
        }

        @Override
        public ConstructInfoBean[] newArray(int size) {
            return new ConstructInfoBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConstructInfoBean)) return false;
        ConstructInfoBean that = (ConstructInfoBean) o;
        return FID == that.FID && Double.compare(X, that.X) == 0 && Double.compare(Y, that.Y) == 0
                && status == that.status && Objects.equals(createTime, that.createTime)
                && Objects.equals(reportName, that.reportName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(FID, X, Y, createTime, reportName, status);
    }
}
