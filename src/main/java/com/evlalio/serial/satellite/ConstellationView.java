/*
 * Draws a sky plot of satellites inside a square custom view. onMeasure sizes the view from the
 * screen size. onDraw draws the dial with drawCircle and then places each satellite with
 * drawConstellation, both using the same centre and radius. The shared state is the satellite list
 * and five per-system display flags: setStatellites and the flag setters change them and call
 * invalidate, so the next onDraw shows the change. Each satellite is placed around the dial by
 * azimuth and pulled toward the centre by elevation.
 */
package com.evlalio.serial.satellite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evlalio.serial.satellite.data.SatelliteInfo;
import com.evlalio.serial.satellite.data.SatelliteStatus;
import com.evlalio.serial.satellite.data.SatelliteType;
import com.evlalio.until.DeviceHelper;
import com.evlalio.until.Utils;
import com.evlalio.until.application.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConstellationView extends View {

	private static final String TAG = "ConstellationView";

	/**
	 * Per-system filters read by drawConstellation. A satellite is skipped only when its type name
	 * matches one of these five systems and that flag is false, so satellites of any other type,
	 * including the default type in SatelliteInfo, are always drawn.
	 */
	private boolean displayBd = true;
	private boolean displayGalileo = true;
	private boolean displayGlonass = true;
	private boolean displayGps = true;
	private boolean displaySbas = true;

	/**
	 * The view owns this list. setStatellites copies into it rather than replacing it, so it is
	 * never null after construction.
	 */
	private List<SatelliteInfo> statellites = new ArrayList<SatelliteInfo>();
	/**
	 * Scratch reference to the satellite being processed; after onDraw it holds the last one the
	 * loop reached.
	 */
	private SatelliteInfo statellite = null;

	private Paint m_circlePaint;
	private Paint m_dottedPaint;
	private Paint m_textPaint;
	/**
	 * Width of a two-letter sample, measured once. drawCircle uses it as the distance from the rim
	 * down to each label's baseline.
	 */
	private int m_textHeight;

	/**
	 * Reused for every satellite dot and PRN label, so its color is set again before each dot is
	 * drawn.
	 */
	private Paint temPaint = new Paint();

	private Context mContext = null;

	private int VIEW_BG = Color.parseColor("#164566");
	private int VIEW_SMALL_READ = Color.parseColor("#FF0000");
	private int VIEW_SMALL_GREEN = Color.parseColor("#00FF00");

	public ConstellationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initGpsView();
	}

	public ConstellationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGpsView();
	}

	public ConstellationView(Context context) {
		super(context);
		initGpsView();
	}

	/**
	 * Every constructor calls this, so the paints are ready before the first draw. The text size
	 * is in raw pixels and is not scaled by density.
	 */
	protected void initGpsView() {
		setFocusable(true);

		m_circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_circlePaint.setColor(VIEW_BG);
		m_circlePaint.setStrokeWidth(1.0f);
		m_circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_textPaint.setTextSize(18);
		m_textPaint.setColor(Color.WHITE);

		m_textHeight = (int) m_textPaint.measureText("yY");

		m_dottedPaint = new Paint();
		m_dottedPaint.setStyle(Paint.Style.STROKE);// 设置空心
		m_dottedPaint.setAntiAlias(true);// 设置抗锯齿
		m_dottedPaint.setColor(Color.parseColor("#2f91d6"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mWidth = measureWidth(widthMeasureSpec);
		int mHeight = measureHeight(heightMeasureSpec);

		// Taking the smaller side keeps the view square. On a 1080 by 1920 screen the two measures
		// are 720 and 1280, which gives 720 by 720.
		int imageSize = Math.min(mWidth, mHeight);

		Log.i(TAG, "onMeasure" + mWidth);

		setMeasuredDimension(imageSize, imageSize);
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);// 获取测量模式
		int specSize = MeasureSpec.getSize(measureSpec);// 获取宽的尺寸
		// Each of the three handled modes replaces the parent's size with two thirds of the screen
		// width. specSize is kept only for a mode outside these three.
		int result = specSize;

		if (specMode == MeasureSpec.AT_MOST) {// 相当于我们设置为wrap_content
			result = DeviceHelper.getScreenWidth(AppContext.getContext()) * 2
					/ 3;
			Log.i(TAG, "onMeasure width AT_MOST");
		} else if (specMode == MeasureSpec.EXACTLY) {// 相当于我们设置为match_parent或者为一个具体的值
			Log.i(TAG, "onMeasure width EXACTLY");
			result = DeviceHelper.getScreenWidth(AppContext.getContext()) * 2
					/ 3;
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			result = DeviceHelper.getScreenWidth(AppContext.getContext()) * 2
					/ 3;
			Log.i(TAG, "onMeasure width UNSPECIFIED");
		}
		return result;
	}

	/**
	 * Works like measureWidth but uses the screen height, so in all three modes the result is two
	 * thirds of the screen height.
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;

		if (specMode == MeasureSpec.AT_MOST) {
			result = DeviceHelper.getScreenHeight(AppContext.getContext()) * 2
					/ 3;
			Log.i(TAG, "onMeasure Height  AT_MOST");
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = DeviceHelper.getScreenHeight(AppContext.getContext()) * 2
					/ 3;
			Log.i(TAG, "onMeasure Height  EXACTLY");
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			result = DeviceHelper.getScreenHeight(AppContext.getContext()) * 2
					/ 3;
			Log.i(TAG, "onMeasure Height  UNSPECIFIED");
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int px = width / 2;
		int py = height / 2;

		// Keeps a 10 dp margin inside the square. A 720 px view at density 2 gives centre 360 and
		// radius 360 - 20 = 340.
		float radius = Math.min(px, py) - dip2px(getContext(), 10);

		drawCircle(canvas, px, py, radius);
		drawConstellation(canvas, px, py, radius);
	}

	private void drawCircle(Canvas canvas, float px, float py, float radius) {
		canvas.drawCircle(px, py, radius, m_circlePaint);
		// The rings at one third and two thirds of the radius mark elevations 60 and 30, which
		// matches how drawConstellation maps elevation to distance.
		float step = radius / 3;
		/**
		 * 绘制虚线圆
		 */
		m_dottedPaint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 0));
		canvas.drawCircle(px, py, step, m_dottedPaint);
		canvas.drawCircle(px, py, radius - step, m_dottedPaint);
		/**
		 * 绘制刻度线
		 */

		canvas.save();
		canvas.rotate(0, px, py);
		canvas.restore();
		// Each pass draws a label and spoke at the top of the dial, then turns the canvas 30
		// degrees clockwise about the centre. Label i therefore lands at i*30 degrees (0, 30, ...,
		// 330), and the text turns with it. num must divide 360 evenly: the rotations add up and
		// are never restored, and only a full 360 total leaves drawConstellation with an unrotated
		// canvas.
		int num = 12;
		for (int i = 0; i < num; i++) {
			String label = String.valueOf(i * 360 / num);
			float labelWidth = m_textPaint.measureText(label) / 2;
			float textX = px - labelWidth;
			float textY = py - radius + m_textHeight;
			canvas.drawText(label, textX, textY, m_textPaint);

			// The spoke runs from the centre to the label's baseline, directly below the label's
			// horizontal middle.
			canvas.drawLine(px, py, textX + labelWidth, textY, m_dottedPaint);

			canvas.rotate(360 / num, px, py);

		}
		canvas.save();
		canvas.restore();
	}

	/*
	 * 绘制卫星
	 */
	private void drawConstellation(Canvas canvas, float px, float py,
			float radius) {
		if (statellites == null || statellites.size() == 0)
			return;
		// Dot radius scales with the dial: a 340 px dial radius gives dots of about 22.7 px
		// radius.
		float SATELLITE_SIZE = radius / 15;
		// The catch wraps the whole loop. One satellite that throws, for example one with a null
		// type or status, stops the remaining satellites from being drawn in this frame, while the
		// dial stays drawn.
		try {
			int length = statellites.size();
			for (int i = 0; i < length; i++) {

				statellite = statellites.get(i);

				if (!displayGps
						&& SatelliteType.SATSYS_GPS.getTypeName().equals(
								statellite.getStateType().getTypeName())) {
					continue;
				}
				if (!displayBd
						&& SatelliteType.SATSYS_BD.getTypeName().equals(
								statellite.getStateType().getTypeName())) {
					continue;
				}
				if (!displayGlonass
						&& SatelliteType.SATSYS_GLONASS.getTypeName().equals(
								statellite.getStateType().getTypeName())) {
					continue;
				}
				if (!displayGalileo
						&& SatelliteType.SATSYS_GALILEO.getTypeName().equals(
								statellite.getStateType().getTypeName())) {
					continue;
				}
				if (!displaySbas
						&& SatelliteType.SATSYS_SBAS.getTypeName().equals(
								statellite.getStateType().getTypeName())) {
					continue;
				}

				// Elevation as a fraction of 90 degrees. One minus this fraction scales the
				// distance from the centre, so 90 sits at the centre and 0 on the rim. Values
				// below 0 land outside the rim, and values above 90 cross to the opposite side.
				double radian_degree = Utils.toDouble(
						statellite.getElevation(), 0) / 90;

				// Sine gives x and cosine gives y, and y is subtracted from the centre below. This
				// puts azimuth 0 at the top and 90 to the right, the same clockwise layout as the
				// dial labels. Example: azimuth 90, elevation 30 and radius 340 give a distance of
				// 340 * (1 - 1/3) ≈ 226.7, temx ≈ 226 and temy ≈ 0, so the dot sits 226 px right
				// of centre.
				double temx = radius
						* Math.sin(Utils.toDouble(statellite.getAzimuth(), 0)
								* Math.PI / 180) * (1 - radian_degree);

				double temy = radius
						* Math.cos(Utils.toDouble(statellite.getAzimuth(), 0)
								* Math.PI / 180) * (1 - radian_degree);

				int tx = (int) temx;
				int ty = (int) temy;

				temPaint.setAntiAlias(true);
				// Only the lock status gets the VIEW_SMALL_GREEN fill; every other status uses
				// VIEW_SMALL_READ.
				if (SatelliteStatus.SATSTA_LOCK.getValue() == statellite
						.getStateStatus().getValue()) {
					temPaint.setColor(VIEW_SMALL_GREEN);
				} else {
					temPaint.setColor(VIEW_SMALL_READ);
				}

				float x = px + tx;
				float y = py - ty;
				canvas.drawCircle(x, y, SATELLITE_SIZE, temPaint);
				String text = statellite.getPrn();
				// The PRN is drawn in black at the dot's size. It is shifted left by half its
				// width and down by half its height so it sits roughly centred on the dot. A null
				// or empty PRN leaves just the dot.
				if (!TextUtils.isEmpty(text)) {
					temPaint.setColor(Color.BLACK);
					temPaint.setTextSize((float) SATELLITE_SIZE);
					Rect bounds = new Rect();
					temPaint.getTextBounds(text, 0, text.length(), bounds);
					x -= bounds.width() / 2;
					y += bounds.height() / 2;
					canvas.drawText(text, x, y, temPaint);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
	 * 2.75 gives 27.5 + 0.5 = 28.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Returns the view's own list, not a copy. Changing it does not trigger a redraw.
	 */
	public Collection<SatelliteInfo> getStatellites() {
		return statellites;
	}

	/**
	 * 设置显示的卫星
	 */
	public void setStatellites(Collection<SatelliteInfo> statellites) {
		// The copy is taken before clear(), so a caller who passes the list from getStatellites
		// keeps its contents. Passing null just empties the list.
		List<SatelliteInfo> incoming = statellites == null ? null
				: new ArrayList<SatelliteInfo>(statellites);
		this.statellites.clear();
		if (incoming != null) {
			this.statellites.addAll(incoming);
		}
		invalidate();
	}

	public boolean isDisplayBd() {
		return displayBd;
	}

	/**
	 * Each display setter stores its flag and invalidates, so the next onDraw applies the new
	 * filter.
	 */
	public void setDisplayBd(boolean displayBd) {
		this.displayBd = displayBd;
		invalidate();
	}

	public boolean isDisplayGalileo() {
		return displayGalileo;
	}

	public void setDisplayGalileo(boolean displayGalileo) {
		this.displayGalileo = displayGalileo;
		invalidate();
	}

	public boolean isDisplayGlonass() {
		return displayGlonass;
	}

	public void setDisplayGlonass(boolean displayGlonass) {
		this.displayGlonass = displayGlonass;
		invalidate();
	}

	public boolean isDisplayGps() {
		return displayGps;
	}

	public void setDisplayGps(boolean displayGps) {
		this.displayGps = displayGps;
		invalidate();
	}

	public boolean isDisplaySbas() {
		return displaySbas;
	}

	public void setDisplaySbas(boolean displaySbas) {
		this.displaySbas = displaySbas;
		invalidate();
	}

}
