/*
 * Plain holder for a pushed notice: an action id, title, description and FID, with getters and
 * setters only. toString prints the three strings and leaves out FID.
 */
package com.evlalio.bean;

/*
 * 服务器返回推送信息的数据实体类
 */

public class PushNoticeBean {

    private String ACTIONID;
    private String S_DESCRIPTION;
    private String S_TITLE;

    private int FID;

    public String getACTIONID() {
        return ACTIONID;
    }

    public void setACTIONID(String ACTIONID) {
        this.ACTIONID = ACTIONID;
    }

    public String getS_DESCRIPTION() {
        return S_DESCRIPTION;
    }

    public void setS_DESCRIPTION(String s_DESCRIPTION) {
        this.S_DESCRIPTION = s_DESCRIPTION;
    }

    public String getS_TITLE() {
        return S_TITLE;
    }

    public void setS_TITLE(String s_TITLE) {
        this.S_TITLE = s_TITLE;
    }

    public int getFID() {
        return FID;
    }

    public void setFID(int FID) {
        this.FID = FID;
    }


    @Override
    public String toString() {
        // FID is not included in this text form.
        return "PushNoticeBean{" +
                "ACTIONID='" + ACTIONID + '\'' +
                ", S_DESCRIPTION='" + S_DESCRIPTION + '\'' +
                ", S_TITLE='" + S_TITLE + '\'' +
                '}';
    }
}
