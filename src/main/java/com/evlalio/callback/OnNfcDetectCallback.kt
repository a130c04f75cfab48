/*
 * Callback that hands a detected NFC tag's identifier to the listener as a string.
 */
package com.evlalio.callback

interface OnNfcDetectCallback {
    fun onNfcDetect(uid: String)
}
