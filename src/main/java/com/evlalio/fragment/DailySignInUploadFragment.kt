package com.evlalio.fragment

/**
 * Bundle keys for the two arguments passed to this fragment.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
private const val HTTP_EVENT_UPLOAD = 1
