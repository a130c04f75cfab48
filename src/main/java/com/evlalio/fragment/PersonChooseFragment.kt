package com.evlalio.fragment

private val HTTP_GET_EVENT_SELECT_VALUE = 1
/**
 * File-private; these do not clash with OnlineMonitorList's companion keys.
 */
private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"
