package com.evlalio.fragment

/**
 * NFC设备巡检记录列表
 */
private const val ARG_PARAM1 = "st"
/**
 * Keys for the fragment arguments st, et, date, search, table and layer.
 */
private const val ARG_PARAM2 = "et"
private const val ARG_PARAM3 = "date"
private const val ARG_PARAM4 = "search"
private const val ARG_PARAM5 = "table"
private const val ARG_PARAM6 = "layer"
private const val HTTP_RECORDS_LIST = 1       //巡检记录列表
/**
 * Package-visible, unlike the other tags here.
 */
const val HTTP_NAME_LIST = 2          //名称列表
