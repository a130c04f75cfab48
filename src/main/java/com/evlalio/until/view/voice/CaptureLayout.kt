/*
 * Builds a record bar in code: a custom round button centred in a FrameLayout, a hint at the top,
 * and icons and cancel / confirm buttons that share the two side slots. The inner button runs a
 * small state machine driven by touch events. A quick release becomes a capture; a press held past
 * the long-press delay becomes a recording whose progress is redrawn on a timer until release or
 * the set duration. Results go to the CaptureListener and the cancel / confirm taps go to the
 * TypeListener. After a capture or a long enough recording the button is hidden and ignores
 * touches until resetCaptureLayout is called. Features and duration are read each time they are
 * used, so they can change at any time.
 */
package com.evlalio.until.view.voice

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import quarelor.system.dlgk.com.arcgis_app.R

/**
 * Record button bar: a round button in the middle (tap to capture, press and hold to record, with
 * a progress ring up to the set duration), a hint above it, optional icons on both sides, and the
 * cancel / confirm pair shown after a recording ends.
 */
class CaptureLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /** Tap only. */
        const val BUTTON_STATE_ONLY_CAPTURE = 0x101
        /** Press and hold only. */
        const val BUTTON_STATE_ONLY_RECORDER = 0x102
        /** Both. */
        const val BUTTON_STATE_BOTH = 0x103

        /** Recordings shorter than this are reported through recordShort. */
        private const val MIN_DURATION = 1500L
        /** How long a press must last before recording starts. */
        private const val LONG_PRESS_DELAY = 500L
        /**
         * Repaint interval while recording; a 10000 ms duration gives about 200 ticks before the
         * recording ends by itself.
         */
        private const val TICK = 50L
    }

    /**
     * Both listeners may stay unset; every call goes through ?. so events are then dropped.
     */
    private var captureListener: CaptureListener? = null
    private var typeListener: TypeListener? = null

    /**
     * Read on each touch and long press through canCapture and canRecord, so a change applies to
     * the next press.
     */
    private var buttonFeatures = BUTTON_STATE_BOTH
    /**
     * Read by every tick, so a new value set during a recording moves that recording's end and its
     * progress ring.
     */
    private var duration = 10000

    private val captureButton: CaptureButton
    private val btnCancel: TextView
    private val btnConfirm: TextView
    private val tipText: TextView
    private val ivLeft: ImageView
    private val ivRight: ImageView
    /**
     * Kept so showIdleViews knows whether a slot has an icon; 0 means none.
     */
    private var iconLeft = 0
    private var iconRight = 0

    init {
        // Sizes are in pixels from dp; at density 2.75, 80 dp gives 220.5, which is truncated to
        // 220.
        val buttonSize = dp(80f)
        val typeSize = dp(64f)
        val sideMargin = dp(40f)

        captureButton = CaptureButton(context)
        addView(captureButton, LayoutParams(buttonSize, buttonSize, Gravity.CENTER))

        btnCancel = makeTypeButton(R.string.capture_cancel, Color.WHITE, Color.DKGRAY)
        // The cancel button and the left icon have the same gravity and margin, so they take the
        // same slot; visibility decides which one shows.
        addView(btnCancel, LayoutParams(typeSize, typeSize, Gravity.START or Gravity.CENTER_VERTICAL).apply { marginStart = sideMargin })
        btnCancel.setOnClickListener { typeListener?.cancel() }

        btnConfirm = makeTypeButton(R.string.capture_confirm, Color.WHITE, Color.rgb(0x1E, 0x6F, 0xD9))
        addView(btnConfirm, LayoutParams(typeSize, typeSize, Gravity.END or Gravity.CENTER_VERTICAL).apply { marginEnd = sideMargin })
        btnConfirm.setOnClickListener { typeListener?.confirm() }

        tipText = TextView(context)
        tipText.setTextColor(Color.GRAY)
        tipText.textSize = 13f
        addView(tipText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))

        ivLeft = ImageView(context)
        addView(ivLeft, LayoutParams(typeSize, typeSize, Gravity.START or Gravity.CENTER_VERTICAL).apply { marginStart = sideMargin })
        ivRight = ImageView(context)
        // Added after the cancel / confirm buttons, so when both views of a slot are visible the
        // icon is drawn on top.
        addView(ivRight, LayoutParams(typeSize, typeSize, Gravity.END or Gravity.CENTER_VERTICAL).apply { marginEnd = sideMargin })

        // The tip text must be set and the idle visibility applied before first layout;
        // resetCaptureLayout also hides cancel / confirm.
        updateTip()
        resetCaptureLayout()
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, the same way as Context.dp2px.
     */
    private fun dp(value: Float): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Makes an oval, clickable TextView with a 1 dp light grey border; the click listener is
     * attached by the caller.
     */
    private fun makeTypeButton(text: Int, background: Int, textColor: Int): TextView {
        val tv = TextView(context)
        tv.setText(text)
        tv.gravity = Gravity.CENTER
        tv.setTextColor(textColor)
        tv.textSize = 15f
        val bg = GradientDrawable()
        bg.shape = GradientDrawable.OVAL
        bg.setColor(background)
        bg.setStroke(dp(1f), Color.LTGRAY)
        tv.background = bg
        tv.isClickable = true
        return tv
    }

    /** One of BUTTON_STATE_ONLY_CAPTURE, BUTTON_STATE_ONLY_RECORDER, BUTTON_STATE_BOTH. */
    fun setButtonFeatures(state: Int) {
        // The tip is refreshed at once; the press logic reads the new value on the next touch.
        buttonFeatures = state
        updateTip()
    }

    /** Maximum recording time in ms; recording ends by itself when it is reached. */
    fun setDuration(duration: Int) {
        this.duration = duration
    }

    /** Icons shown left and right of the button while idle; 0 shows none. */
    fun setIconSrc(iconLeft: Int, iconRight: Int) {
        this.iconLeft = iconLeft
        this.iconRight = iconRight
        // A 0 id clears the image instead of loading a resource.
        if (iconLeft != 0) ivLeft.setImageResource(iconLeft) else ivLeft.setImageDrawable(null)
        if (iconRight != 0) ivRight.setImageResource(iconRight) else ivRight.setImageDrawable(null)
        // Icons are shown only while the capture button is visible, so icons set while cancel /
        // confirm are up stay hidden until reset.
        showIdleViews()
    }

    fun setCaptureLisenter(captureListener: CaptureListener) {
        this.captureListener = captureListener
    }

    fun setTypeLisenter(typeListener: TypeListener) {
        this.typeListener = typeListener
    }

    /** Back to the idle state: button shown and ready, cancel / confirm hidden. */
    fun resetCaptureLayout() {
        // Clears pending long-press and tick callbacks before the views swap, so a stale tick
        // cannot finish a recording after the reset.
        captureButton.resetState()
        btnCancel.visibility = View.GONE
        btnConfirm.visibility = View.GONE
        captureButton.visibility = View.VISIBLE
        showIdleViews()
    }

    private fun showIdleViews() {
        // The capture button's visibility is the marker for the idle state; showTypeButtons sets
        // it to GONE.
        val idle = captureButton.visibility == View.VISIBLE
        ivLeft.visibility = if (idle && iconLeft != 0) View.VISIBLE else View.GONE
        ivRight.visibility = if (idle && iconRight != 0) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE, matching showTypeButtons.
        tipText.visibility = if (idle) View.VISIBLE else View.INVISIBLE
    }

    private fun updateTip() {
        tipText.setText(
            when (buttonFeatures) {
                BUTTON_STATE_ONLY_CAPTURE -> R.string.capture_tip_capture
                BUTTON_STATE_ONLY_RECORDER -> R.string.capture_tip_record
                else -> R.string.capture_tip_both
            }
        )
    }

    /** After a capture or a finished recording: hide the button, offer cancel / confirm. */
    private fun showTypeButtons() {
        // The button stays in STATE_DONE behind this and accepts no new press until
        // resetCaptureLayout.
        captureButton.visibility = View.GONE
        ivLeft.visibility = View.GONE
        ivRight.visibility = View.GONE
        tipText.visibility = View.INVISIBLE
        btnCancel.visibility = View.VISIBLE
        btnConfirm.visibility = View.VISIBLE
    }

    /**
     * Any value other than the three constants makes both checks false, so the button neither
     * captures nor records; updateTip still shows the "both" text.
     */
    private fun canCapture() = buttonFeatures == BUTTON_STATE_ONLY_CAPTURE || buttonFeatures == BUTTON_STATE_BOTH
    private fun canRecord() = buttonFeatures == BUTTON_STATE_ONLY_RECORDER || buttonFeatures == BUTTON_STATE_BOTH

    /**
     * The round button. Draws a ring and a disc; while recording the disc turns red and a ring of
     * progress grows towards the set duration.
     */
    private inner class CaptureButton(context: Context) : View(context) {
        /**
         * Flow: IDLE to PRESS on touch, then to DONE on a quick release or RECORDING after the
         * long-press delay. RECORDING ends in DONE, or back in IDLE when the recording is too
         * short or cancelled.
         */
        private val STATE_IDLE = 0
        private val STATE_PRESS = 1
        private val STATE_RECORDING = 2
        private val STATE_DONE = 3

        private var state = STATE_IDLE
        /**
         * Uptime in ms, the same clock postDelayed uses, so elapsed time and tick timing agree.
         */
        private var recordStartAt = 0L
        /**
         * Where the finger first touched; a move upward from here is reported as zoom.
         */
        private var downY = 0f
        private var progress = 0f

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val arcRect = RectF()
        private val strokeWidth = dp(4f).toFloat()

        /**
         * Checks state again because the press may have ended or been cancelled in the 500 ms
         * wait. It checks canRecord again because the features may have changed.
         */
        private val longPressRunnable = Runnable {
            if (state == STATE_PRESS && canRecord()) {
                state = STATE_RECORDING
                recordStartAt = SystemClock.uptimeMillis()
                progress = 0f
                invalidate()
                captureListener?.recordStart()
                postDelayed(tickRunnable, TICK)
            }
        }

        /**
         * Each tick sets progress to elapsed / duration, capped at 1. With duration 10000 and 2500
         * ms elapsed it is 0.25, a quarter ring. It then reposts itself until the duration is
         * reached.
         */
        private val tickRunnable: Runnable = object : Runnable {
            override fun run() {
                // Stops the loop once the recording has ended or been reset, even if one tick was
                // already posted.
                if (state != STATE_RECORDING) return
                val elapsed = SystemClock.uptimeMillis() - recordStartAt
                progress = if (duration > 0) (elapsed.toFloat() / duration).coerceAtMost(1f) else 0f
                invalidate()
                // True only when duration is at least 1 and elapsed has reached it. With a
                // duration of 0 or less, progress stays 0 and recording goes on until release.
                if (duration in 1..elapsed) {
                    // Reports the set duration rather than the measured time, so a tick landing at
                    // 10030 ms gives recordEnd(10000).
                    finishRecording(duration.toLong())
                } else {
                    postDelayed(this, TICK)
                }
            }
        }

        /**
         * Used by reset and by ACTION_CANCEL; leaves visibility to the caller.
         */
        fun resetState() {
            removeCallbacks(longPressRunnable)
            removeCallbacks(tickRunnable)
            state = STATE_IDLE
            progress = 0f
            invalidate()
        }

        /**
         * The tick is removed first so no further tick runs after the recording ends.
         */
        private fun finishRecording(time: Long) {
            removeCallbacks(tickRunnable)
            // A release 1200 ms after recording began gives recordShort(1200) and returns to IDLE,
            // so the user can press again at once. The 500 ms long-press wait is not counted.
            if (time < MIN_DURATION) {
                state = STATE_IDLE
                progress = 0f
                invalidate()
                captureListener?.recordShort(time)
            } else {
                state = STATE_DONE
                invalidate()
                captureListener?.recordEnd(time)
                // Cancel / confirm follow even when the listener reset the layout in recordEnd:
                // the recording still waits for the user's choice.
                showTypeButtons()
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Returning false for a press outside IDLE means this view does not receive
                    // the rest of that gesture.
                    if (state != STATE_IDLE) return false
                    state = STATE_PRESS
                    downY = event.y
                    invalidate()
                    // With recording disabled no long press is scheduled, so a hold of any length
                    // ends as a capture on release.
                    if (canRecord()) {
                        postDelayed(longPressRunnable, LONG_PRESS_DELAY)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (state == STATE_RECORDING) {
                        // Positive only when the finger is above where it went down: down at y
                        // 300, now at 180, gives recordZoom(120). Moves downward are not reported.
                        val dy = downY - event.y
                        if (dy > 0) captureListener?.recordZoom(dy)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Removed first so a release just before the 500 ms mark cannot start a
                    // recording after the finger is up.
                    removeCallbacks(longPressRunnable)
                    when (state) {
                        STATE_PRESS -> {
                            // In capture-only or both modes a release before the long press fires
                            // is a capture. In record-only mode it just returns to IDLE.
                            if (canCapture()) {
                                state = STATE_DONE
                                invalidate()
                                captureListener?.takePictures()
                                showTypeButtons()
                            } else {
                                state = STATE_IDLE
                                invalidate()
                            }
                        }
                        // A release in PRESS or DONE does nothing more here.
                        STATE_RECORDING -> finishRecording(SystemClock.uptimeMillis() - recordStartAt)
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    removeCallbacks(longPressRunnable)
                    // Read before resetState, which sets the state to IDLE. Only a cancelled
                    // recording is reported as an error; a cancelled press is dropped silently.
                    val wasRecording = state == STATE_RECORDING
                    resetState()
                    if (wasRecording) captureListener?.recordError()
                }
            }
            return true
        }

        /**
         * Stops the pending callbacks so no long press or tick runs on a view that has left the
         * window.
         */
        override fun onDetachedFromWindow() {
            removeCallbacks(longPressRunnable)
            removeCallbacks(tickRunnable)
            super.onDetachedFromWindow()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val cx = width / 2f
            val cy = height / 2f
            // The radius is inset by the stroke width so the stroked progress arc, centred on this
            // radius, stays inside the view bounds.
            val outer = Math.min(width, height) / 2f - strokeWidth
            val recording = state == STATE_RECORDING

            paint.style = Paint.Style.FILL
            paint.color = Color.argb(0xAA, 0xDD, 0xDD, 0xDD)
            canvas.drawCircle(cx, cy, outer, paint)

            paint.color = if (recording) Color.rgb(0xE5, 0x39, 0x35) else Color.WHITE
            // The inner disc shrinks from 0.75 to 0.6 of the radius while pressed or recording, as
            // press feedback.
            val inner = if (recording || state == STATE_PRESS) outer * 0.6f else outer * 0.75f
            canvas.drawCircle(cx, cy, inner, paint)

            if (recording) {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = strokeWidth
                paint.color = Color.rgb(0x4C, 0xAF, 0x50)
                arcRect.set(cx - outer, cy - outer, cx + outer, cy + outer)
                // Starts at the top (-90 degrees) and sweeps clockwise in proportion to progress;
                // at progress 1 it is a full circle.
                canvas.drawArc(arcRect, -90f, 360f * progress, false, paint)
            }
        }
    }
}
