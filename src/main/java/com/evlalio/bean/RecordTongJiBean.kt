package com.evlalio.bean

import org.json.JSONArray

/**
 * 巡检记录统计：一个图层的记录（nfc_inspect_record_statistics 返回的 data 中的一项）
 * total 为该图层符合条件的记录数组，条数即为统计数
 */
data class RecordTongJiBean(
    val layerName: String,
    val tableName: String,
    val total: JSONArray?
)
