package com.evlalio.fragment

/**
 * Distinct codes 100 and 101 let the two query responses be told apart.
 */
private const val HTTP_QUERY_TASK = 100 //查询任务
private const val HTTP_QUERY_LAYER_CYCLE = 101 //查询数据记录
