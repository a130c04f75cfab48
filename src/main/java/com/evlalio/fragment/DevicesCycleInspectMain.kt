package com.evlalio.fragment

private const val HTTP_QUERY_TASK = 100

/**
 * Derived from the task code, so the two codes stay distinct (101).
 */
private const val HTTP_QUERY_LAYER_CYCLE = HTTP_QUERY_TASK + 1
