package com.evlalio.callback

/**
 * Callback delivering a recording's path, time and name, any of which may be null.
 */
interface OnRecordDetectCallback {
    fun onRecord(path: String?, time: Long?, name: String?)
}
