package com.evlalio.fragment

/**
 * Bundle key for this fragment's single argument.
 */
private const val ARG_PARAM1 = "param1"
private const val HTTP_EVENT_UPLOAD = 1
