package com.evlalio.until.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 放样指南针: the compass dial of {@link CompassView} plus an arrow to the stake-out target.
 * {@link #setVal(float, float, float)} takes the heading and the target azimuth in degrees from
 * north (clockwise) and the target distance in metres.
 */
public class FangyangCompassView extends CompassView {
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint distancePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float targetDegree;
    private float targetDistance;

    public FangyangCompassView(Context context) {
        this(context, null);
    }

    public FangyangCompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FangyangCompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        targetPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeWidth(4 * density);
        targetPaint.setStrokeCap(Paint.Cap.ROUND);
        distancePaint.setColor(Color.BLACK);
        distancePaint.setTextAlign(Paint.Align.CENTER);
        distancePaint.setTextSize(16 * density);
    }

    /**
     * @param degree         current heading, degrees
     * @param targetDegree   azimuth from the current position to the target, degrees
     * @param targetDistance distance to the target, metres
     */
    public void setVal(float degree, float targetDegree, float targetDistance) {
        this.targetDegree = targetDegree;
        this.targetDistance = targetDistance;
        setVal(degree);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.8f;
        if (radius <= 0) {
            return;
        }
        // target arrow, relative to where the device points
        canvas.save();
        canvas.rotate(targetDegree - getVal(), cx, cy);
        canvas.drawLine(cx, cy, cx, cy - radius * 0.6f, targetPaint);
        canvas.drawLine(cx, cy - radius * 0.6f, cx - radius * 0.08f, cy - radius * 0.48f, targetPaint);
        canvas.drawLine(cx, cy - radius * 0.6f, cx + radius * 0.08f, cy - radius * 0.48f, targetPaint);
        canvas.restore();

        canvas.drawText(String.format("%.2fm", targetDistance), cx, cy + radius * 0.35f, distancePaint);
    }
}
