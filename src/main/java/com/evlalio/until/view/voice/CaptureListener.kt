package com.evlalio.until.view.voice

/**
 * Events of the record button in [CaptureLayout].
 */
interface CaptureListener {
    /** A short tap, when the button allows capturing. */
    fun takePictures()

    /** Released before the minimum recording time; [time] is the elapsed time in ms. */
    fun recordShort(time: Long)

    /** Long press began: recording should start now. */
    fun recordStart()

    /** Recording finished by release or by reaching the maximum duration; [time] in ms. */
    fun recordEnd(time: Long)

    /** Finger moved up while recording; [zoom] is the distance moved in pixels. */
    fun recordZoom(zoom: Float)

    /** Recording could not go on. */
    fun recordError()
}
