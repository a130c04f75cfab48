/*
 * Extends the record-details fragment so that it also carries a record's FID and table name.
 * newInstance reuses the parent's argument Bundle and adds the two keys, and onCreate reads them
 * back after the parent's own setup.
 */
package com.evlalio.fragment

/**
 * 巡检记录详情（从记录列表打开）：按字段配置显示一条记录，并保留记录的 FID 与所在表名
 */
class NfcDeviceRecordDetailsModify : NfcDeviceRecordDetails() {

    /** 记录唯一标识 */
    var fid: Int = 0
    /** 记录所在表 */
    var tableName: String? = null

    companion object {
        @JvmStatic
        fun newInstance(editAttributes: String, valueJson: String, fid: Int, tableName: String?): NfcDeviceRecordDetailsModify {
            val fragment = NfcDeviceRecordDetailsModify()
            // Same arguments as the read-only details, plus the record's FID and table.
            val args = NfcDeviceRecordDetails.newInstance(editAttributes, valueJson).arguments!!
            args.putInt("fid", fid)
            args.putString("tableName", tableName)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the Bundle lacks the key, getInt yields 0, and tableName stays null.
            fid = it.getInt("fid")
            tableName = it.getString("tableName")
        }
    }
}
