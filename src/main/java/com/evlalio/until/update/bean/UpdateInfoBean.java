/*
 * Holds the update-check reply as Gson fills it from JSON: one full package with its URL, md5,
 * size and notes, plus an optional list of diff patches. Fields marked @SerializedName accept both
 * camelCase and snake_case keys. The others are read only from a key spelled exactly like the
 * field. All values, sizes included, stay strings, and keys missing from the reply leave their
 * fields null.
 */
package com.evlalio.until.update.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 服务器 android_check 返回的升级信息（Gson 解析）
 */
public class UpdateInfoBean {
    /** 服务器版本名 */
    private String vesionName;
    /** 全量包下载地址 */
    @SerializedName(value = "downUrl", alternate = {"down_url"})
    private String downUrl;
    /** 更新说明 */
    @SerializedName(value = "updateMessage", alternate = {"update_message"})
    private String updateMessage;
    /** 全量包 md5 */
    private String md5;
    /** 全量包大小 */
    private String apkSize;
    /** 强制升级：Y；普通：N */
    private String foreceUpgrade;
    /** F：全量更新，D：差量更新 */
    private String updateType;
    /** 差分补丁列表 */
    private List<DiffPatchsDTO> diffPatchs;

    public String getVesionName() {
        return vesionName;
    }

    public void setVesionName(String vesionName) {
        this.vesionName = vesionName;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getApkSize() {
        return apkSize;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    /**
     * Read from the key foreceUpgrade; compare the value with the Y and N codes noted on the
     * field.
     */
    public String getForeceUpgrade() {
        return foreceUpgrade;
    }

    public void setForeceUpgrade(String foreceUpgrade) {
        this.foreceUpgrade = foreceUpgrade;
    }

    /**
     * Compare the value with F and D to choose between the full package and the diffPatchs list.
     */
    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    /**
     * Null when the reply has no diffPatchs key.
     */
    public List<DiffPatchsDTO> getDiffPatchs() {
        return diffPatchs;
    }

    public void setDiffPatchs(List<DiffPatchsDTO> diffPatchs) {
        this.diffPatchs = diffPatchs;
    }

    /**
     * 差分补丁：名称形如 V旧版本_V新版本.patch
     */
    public static class DiffPatchsDTO {
        /**
         * Name, size and md5 come only from keys spelled like these fields, while downUrl also
         * accepts down_url.
         */
        private String patchName;
        @SerializedName(value = "downUrl", alternate = {"down_url"})
        private String downUrl;
        private String patchSize;
        private String md5;

        public String getPatchName() {
            return patchName;
        }

        public void setPatchName(String patchName) {
            this.patchName = patchName;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public String getPatchSize() {
            return patchSize;
        }

        public void setPatchSize(String patchSize) {
            this.patchSize = patchSize;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
