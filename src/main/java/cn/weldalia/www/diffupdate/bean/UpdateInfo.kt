/*
 * Carries one update description; the flag strings are checked only for exact, case-sensitive
 * matches, so any other value means neither a forced, diff nor full update.
 */
package cn.weldalia.www.diffupdate.bean

data class UpdateInfo(
    val fileName: String, // 文件名
    val versionName: String, // 版本名
    val downUrl: String, // 下载地址
    val updateMessage: String, // 更新信息描述
    val md5: String, // apk md5
    val apkSize: String,// 更新包大小
    var forceUpgrade: String = "N", // 强制更新：Y，普通更新：N
    val updateType: String = "F", // F：全量更新，D：差量更新
    val applicationId: String, // 应用包名
    var saveApkPath: String = "", // 保存apk路径
    val patchMd5: String // 补丁md5
) {
    fun isForceUpgrade(): Boolean {
        return forceUpgrade == "Y"
    }

    fun isDiffUpdate(): Boolean {
        return updateType == "D"
    }

    /**
     * If updateType is neither "F" nor "D", both this and isDiffUpdate return false.
     */
    fun isFullUpdate(): Boolean {
        return updateType == "F"
    }
}
