package com.evlalio.until.view.voice

/**
 * The cancel / confirm buttons that [CaptureLayout] shows after a recording.
 */
interface TypeListener {
    fun cancel()

    fun confirm()
}
