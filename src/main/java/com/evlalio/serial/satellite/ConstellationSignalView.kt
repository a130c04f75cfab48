/*
 * Draws a bar chart of satellite signal strength. setStatellites copies the list and invalidates
 * the view. onSizeChanged derives the vertical scale from the view height, and onDraw then walks
 * the list, drawing one fixed-width bar per satellite, colored by lock status. Each bar has the
 * signal value above it, the PRN below it and the constellation label inside its bottom. The
 * display flags hide whole constellations by matching type names while drawing, and the width is
 * measured from the screen width, not from the parent's size.
 */
package com.evlalio.serial.satellite

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.evlalio.serial.satellite.data.SatelliteInfo
import com.evlalio.serial.satellite.data.SatelliteStatus
import com.evlalio.serial.satellite.data.SatelliteType
import com.evlalio.until.DeviceHelper
import com.evlalio.until.Utils
import com.evlalio.until.application.AppContext
import java.util.ArrayList

class ConstellationSignalView : View {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mBarPaint.style = Paint.Style.FILL
        mBarPaint.color = Color.GRAY
        mLinePaint.color = Color.BLUE
        mTextPaint.typeface = Typeface.DEFAULT_BOLD

        mTextPaint.isFakeBoldText = true
        mTextPaint.isAntiAlias = true
        mBarPaint.isAntiAlias = true
        mLinePaint.isAntiAlias = true
        // Text size is a fixed pixel value, so the text height measured in onSizeChanged, and with
        // it the top offset of the chart, depends directly on it.
        mTextPaint.textSize = 25f
        initSignalView()
    }

    /**
     * Axis labels from top to bottom. Only the count and the first entry are used: the count sets
     * the number of scale bands, and the first entry, parsed as 100, is the signal value that
     * fills the whole bar area.
     */
    private val y_title = arrayOf("100", "80", "60", "40", "20", "0")
    var scale_space = 0f
    private var width = 0f
    private var height = 0f
    var startScaleX = 0f
    var startScaleY = 0f
    var itemSpaceX = 0f
    var barWidth = 0f
    var scaleTotalHeight = 0f
    var oneScaleHeight = 0f
    //绿色
    private val VIEW_SMALL_GREEN = Color.parseColor("#00FF00")
    private val VIEW_SMALL_READ = Color.parseColor("#FF0000")
    private val TEXT_BLUE = Color.parseColor("#2785C0")
    private val TEXT_BLACK = Color.parseColor("#333333")
    /**
     * 卫星列表
     */
    private val statellites: MutableList<SatelliteInfo> = ArrayList()
    private val mLinePaint = Paint()
    private val mBarPaint = Paint()
    private val mTextPaint = Paint()

    /**
     * Shared scratch rectangle for every text measurement, so its contents hold only right after
     * each getTextBounds call.
     */
    var textRect: Rect = Rect()
    var barRect: RectF = RectF()

    /**
     * Constellation filters read in onDraw; changing one does not redraw by itself, so invalidate
     * or setStatellites has to follow.
     */
    var displayGps:Boolean = true
    var displayBd:Boolean = true
    var displayGlonass:Boolean = true
    var displayGalileo:Boolean = true
    var displaySbas:Boolean = true

    protected fun initSignalView() {
        isFocusable = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        Log.i(TAG, "onSizeChanged: w:$w" + "h:" + h)
        width = w * 1f
        height = h * 1f

        mTextPaint.getTextBounds(y_title[0], 0, y_title[0].length, textRect)
        // The height is split into one band more than there are labels; e.g. h = 700 gives 700 / 7
        // = 100 px per band, and one band is left below the bars for the PRN text.
        scale_space = height / (y_title.size + 1)

        // The height of the widest label "100" is used as the top offset, so a full-strength bar
        // still leaves room for its value drawn above it.
        startScaleY = textRect.height().toFloat()
        Log.i(TAG, "startScaleY:$startScaleY")
        startScaleX = 0f
        itemSpaceX = 10f
        barWidth = 40f


        scaleTotalHeight = scale_space * (y_title.size - 1)
        // Pixels per signal unit: with 100 px bands, 100 * 5 = 500 px of bar area, and 500 / 100 =
        // 5 px per unit.
        oneScaleHeight = scaleTotalHeight / y_title[0].toInt()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measureWidth(widthMeasureSpec)
        val height = measureHeight(heightMeasureSpec)


        setMeasuredDimension(width, height)
    }

    private fun measureWidth(measureSpec: Int): Int {
        var specSize = 0
        val specMode = MeasureSpec.getMode(measureSpec)
        specSize = MeasureSpec.getSize(measureSpec)
        when (specMode) {
            MeasureSpec.UNSPECIFIED           /* The parent has not imposed any constraint on the child. */
            -> specSize = DeviceHelper.getScreenWidth(AppContext.getContext())
            MeasureSpec.AT_MOST               /* The child can be as large as it wants up to the specified size. */
            -> specSize = DeviceHelper.getScreenWidth(AppContext.getContext())
            MeasureSpec.EXACTLY               /* The parent has determined an exact size for the child. The child is going to be given those bounds regardless of how big it wants to be. */
            -> {
                // In exact mode the given spec size is not used; the width is the screen width
                // minus this view's left and right margins when the layout params carry margins.
                val srcSureWidth = DeviceHelper.getScreenWidth(AppContext.getContext()) - ((layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
                specSize = srcSureWidth - ((layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
            }
        }
        return specSize
    }

    private fun measureHeight(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        when (specMode) {
            MeasureSpec.UNSPECIFIED           /* The parent has not imposed any constraint on the child. */ -> {}
            MeasureSpec.AT_MOST               /* The child can be as large as it wants up to the specified size. */ -> {}
            MeasureSpec.EXACTLY               /* The parent has determined an exact size for the child. The child is going to be given those bounds regardless of how big it wants to be. */ -> {}
        }
        // The returned height is the spec size in every mode.
        return specSize
    }


    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (statellites == null || statellites.size == 0) return
        var i = 0
        var j = statellites.size
        while (i < j) {
            val satelliteInfo = statellites[i]
            // i advances before the filters run, so a hidden satellite still takes up its
            // horizontal slot and leaves a gap where its bar would be.
            i++
            if (!displayGps && SatelliteType.SATSYS_GPS.typeName == satelliteInfo.getStateType().typeName) {
                continue
            }
            if (!displayBd && SatelliteType.SATSYS_BD.typeName == satelliteInfo.getStateType().typeName) {
                continue
            }
            if (!displayGlonass && SatelliteType.SATSYS_GLONASS.typeName == satelliteInfo.getStateType().typeName) {
                continue
            }
            if (!displayGalileo && SatelliteType.SATSYS_GALILEO.typeName == satelliteInfo.getStateType().typeName) {
                continue
            }
            if (!displaySbas && SatelliteType.SATSYS_SBAS.typeName == satelliteInfo.getStateType().typeName) {
                continue
            }

            if (SatelliteStatus.SATSTA_LOCK.code == satelliteInfo.getStateStatus().code) {
                mBarPaint.color = VIEW_SMALL_GREEN
            } else{
                mBarPaint.color = VIEW_SMALL_READ
            }

            val signal: Double = Utils.toDouble(satelliteInfo.getSignal(), 0.0)

            // i has already been advanced, so the bar slot is i - 1
            val startX = startScaleX + barWidth * (i - 1) + itemSpaceX * (i - 1)
            // With a 500 px bar area and 5 px per unit, a signal of 40 gives a top of startScaleY
            // + 300; the bottom is always one band above the view's bottom, e.g. 700 - 100 = 600.
            val startY = startScaleY + (scaleTotalHeight - oneScaleHeight * signal.toFloat())
            val endx = startX + barWidth
            val endY = height - scale_space



            // Slots only move right as i grows, so once one starts past the right edge, no later
            // bar can be visible.
            if (startX >= width)
            {
                break
            }
            barRect.left = startX
            barRect.top = startY
            barRect.right = endx
            barRect.bottom = endY

            canvas.drawRect(barRect, mBarPaint)

            // The value is drawn only when the parsed signal is positive, centered on the bar,
            // with its baseline at the bar's top.
            if (signal > 0) {
                mTextPaint.color = TEXT_BLUE

                mTextPaint.getTextBounds(satelliteInfo.getSignal(), 0, satelliteInfo.getSignal().length, textRect)
                canvas.drawText(satelliteInfo.getSignal(), startX + barWidth / 2 - textRect.width() / 2, startY, mTextPaint)
            }

            if (!TextUtils.isEmpty(satelliteInfo.getPrn())) {
                mTextPaint.color = TEXT_BLACK
                mTextPaint.getTextBounds(satelliteInfo.getPrn(), 0, satelliteInfo.getPrn().length, textRect)
                // The PRN baseline sits one text height below the bar's bottom, inside the
                // reserved bottom band.
                canvas.drawText(satelliteInfo.getPrn(), startX + barWidth / 2 - textRect.width() / 2, endY + textRect.height(), mTextPaint)
            }
            if (satelliteInfo.getStateType() != null) {
                mTextPaint.color = TEXT_BLUE
                mTextPaint.getTextBounds(satelliteInfo.getStateType().lable, 0, satelliteInfo.getStateType().lable.length, textRect)
                // The constellation label baseline sits half a text height above the bar's bottom,
                // so it is drawn over the bar itself.
                canvas.drawText(satelliteInfo.getStateType().lable, startX + barWidth / 2 - textRect.width() / 2, endY - textRect.height() / 2, mTextPaint)
            }
        }
    }

    /**
     * The items are copied into the view's own list; passing null just clears the chart.
     */
    fun setStatellites(statellites: Collection<SatelliteInfo>?) {
        this.statellites.clear()
        if (statellites != null) {
            this.statellites.addAll(statellites)
        }
        invalidate()
    }
}
