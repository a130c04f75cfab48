package com.evlalio.until.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 放样指南针: a compass dial turning with the heading plus an arrow to the stake-out target.
 * {@link #setVal(float, float, float)} takes the heading and the target azimuth in degrees from
 * north (clockwise) and the target distance in metres.
 */
public class FangyangCompassView extends View {
    private static final String[] DIRECTIONS = {"北", "东", "南", "西"};

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float degree;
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
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        circlePaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        headingPaint.setColor(Color.RED);
        headingPaint.setStyle(Paint.Style.FILL);
        targetPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        targetPaint.setStyle(Paint.Style.STROKE);
        targetPaint.setStrokeWidth(4 * density);
        targetPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * @param degree         current heading, degrees
     * @param targetDegree   azimuth from the current position to the target, degrees
     * @param targetDistance distance to the target, metres
     */
    public void setVal(float degree, float targetDegree, float targetDistance) {
        this.degree = degree;
        this.targetDegree = targetDegree;
        this.targetDistance = targetDistance;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(widthMeasureSpec));
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(heightMeasureSpec) > 0) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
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
        path.reset();
        path.moveTo(cx, cy - radius - radius * 0.15f);
        path.lineTo(cx - radius * 0.07f, cy - radius + radius * 0.02f);
        path.lineTo(cx + radius * 0.07f, cy - radius + radius * 0.02f);
        path.close();
        canvas.drawPath(path, headingPaint);

        canvas.save();
        canvas.rotate(-degree, cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        for (int i = 0; i < 4; i++) {
            textPaint.setColor(i == 0 ? Color.RED : Color.BLACK);
            canvas.drawText(DIRECTIONS[i], cx, cy - radius * 0.75f, textPaint);
            canvas.rotate(90, cx, cy);
        }
        canvas.restore();

        // target arrow, relative to where the device points
        canvas.save();
        canvas.rotate(targetDegree - degree, cx, cy);
        canvas.drawLine(cx, cy, cx, cy - radius * 0.6f, targetPaint);
        canvas.drawLine(cx, cy - radius * 0.6f, cx - radius * 0.08f, cy - radius * 0.48f, targetPaint);
        canvas.drawLine(cx, cy - radius * 0.6f, cx + radius * 0.08f, cy - radius * 0.48f, targetPaint);
        canvas.restore();

        textPaint.setColor(Color.BLACK);
        canvas.drawText(String.format("%.2fm", targetDistance), cx, cy + radius * 0.35f, textPaint);
    }
}
