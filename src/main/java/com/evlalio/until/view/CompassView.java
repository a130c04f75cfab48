/*
 * Draws a fixed red triangle at the top and, rotated by the negative heading, a dial with ticks
 * and the four cardinal labels, plus the rounded heading in the centre. setVal stores the heading
 * and invalidates, onDraw reads it on every draw, and subclasses can read it back through getVal
 * to draw over the dial.
 */
package com.evlalio.until.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 指南针: a dial that turns with the heading; the fixed red mark at the top points where the
 * device points. {@link #setVal(float)} takes the heading in degrees from north, clockwise.
 */
public class CompassView extends View {
    private static final String[] DIRECTIONS = {"北", "东", "南", "西"};

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float degree;

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        circlePaint.setColor(Color.DKGRAY);
        tickPaint.setColor(Color.DKGRAY);
        tickPaint.setStrokeWidth(1 * density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        pointerPaint.setColor(Color.RED);
        pointerPaint.setStyle(Paint.Style.FILL);
    }

    /** @param degree heading in degrees, 0 = north */
    public void setVal(float degree) {
        this.degree = degree;
        invalidate();
    }

    public float getVal() {
        return degree;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Prefers 240dp and shrinks to the width and height bounds. At density 2 that is 480px,
        // and an AT_MOST width of 400 gives a square request of 400. A height bound of 0 is
        // ignored rather than collapsing the size.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, w);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && h > 0) {
            size = Math.min(size, h);
        }
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius is 80% of half the smaller side, leaving room for the pointer tip that sits 15%
        // of the radius beyond the rim.
        float radius = Math.min(cx, cy) * 0.8f;
        if (radius <= 0) {
            return;
        }
        // fixed pointer: the direction the device faces
        path.reset();
        path.moveTo(cx, cy - radius - radius * 0.15f);
        path.lineTo(cx - radius * 0.07f, cy - radius + radius * 0.02f);
        path.lineTo(cx + radius * 0.07f, cy - radius + radius * 0.02f);
        path.close();
        canvas.drawPath(path, pointerPaint);

        canvas.save();
        // Turning the dial by -degree brings the current heading under the fixed pointer. At 90
        // the dial turns 90 degrees counterclockwise, putting 东 at the top.
        canvas.rotate(-degree, cx, cy);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // Draws 36 ticks 10 degrees apart, longer on multiples of 30. Their rotations add up to
        // 360, so the labels below start again from north.
        for (int i = 0; i < 360; i += 10) {
            float len = i % 30 == 0 ? radius * 0.12f : radius * 0.06f;
            canvas.drawLine(cx, cy - radius, cx, cy - radius + len, tickPaint);
            canvas.rotate(10, cx, cy);
        }
        for (int i = 0; i < 4; i++) {
            textPaint.setColor(i == 0 ? Color.RED : Color.BLACK);
            canvas.drawText(DIRECTIONS[i], cx, cy - radius * 0.7f, textPaint);
            canvas.rotate(90, cx, cy);
        }
        canvas.restore();

        textPaint.setColor(Color.BLACK);
        // Rounds before taking the remainder, so 359.6 shows 0°. Java's remainder keeps the sign,
        // so -10 shows -10°. Shifting down a third of the text size roughly centres the digits.
        canvas.drawText(Math.round(degree) % 360 + "°", cx, cy + textPaint.getTextSize() / 3f, textPaint);
    }
}
