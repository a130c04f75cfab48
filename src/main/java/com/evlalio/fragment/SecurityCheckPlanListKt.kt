package com.evlalio.fragment

/** http 服务器请求  记录列表 */
private const val HTTP_RECORDS_LIST = 2
