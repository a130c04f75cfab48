package com.evlalio.bean

import org.json.JSONArray

/**
 * 图层的记录统计：图层名、表名、记录列表
 */
data class RecordTongJiBean(var layerName: String, var tableName: String, var total: JSONArray?)
