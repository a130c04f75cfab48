package com.evlalio.fragment

/**
 * Handler message codes; each one must stay distinct so replies reach the right branch.
 */
private val HTTP_QUERY_TASK = 1
// 获取服务器时间
private val HTTP_QUERY_SERVER_TIME = 2
