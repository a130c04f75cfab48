/*
 * Maps roll and pitch to a bubble offset inside a circle, clamped to the rim. The bubble is green
 * when both angles are within a small tolerance. setAngle stores the angles and invalidates, and
 * onDraw does all the maths.
 */
package com.evlalio.until.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平仪: a bubble in a circle. {@link #setAngle(float, float)} takes roll and pitch in radians
 * (as from SensorManager.getOrientation); the bubble moves against the tilt and turns green when
 * the device is level.
 */
public class LevelView extends View {
    /** Tilt at which the bubble reaches the rim. */
    private static final double MAX_ANGLE = Math.PI / 4;
    /**
     * Both roll and pitch must stay below 1.5 degrees for the bubble to turn green.
     */
    private static final double LEVEL_TOLERANCE = Math.toRadians(1.5);

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float roll;
    private float pitch;

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(1.5f * density);
        rimPaint.setColor(Color.GRAY);
        bubblePaint.setStyle(Paint.Style.FILL);
    }

    public void setAngle(float roll, float pitch) {
        this.roll = roll;
        this.pitch = pitch;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requests an 80dp square; resolveSize lets an exact or smaller parent bound override it.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Shrinks the radius by the stroke width so the stroked rim stays inside the view.
        float radius = Math.min(cx, cy) - rimPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        float bubbleRadius = radius * 0.2f;
        float travel = radius - bubbleRadius;
        // Each angle is clamped to ±MAX_ANGLE and scaled to the travel, and pitch is negated so
        // positive pitch moves the bubble up. Radius 100 gives a bubble of 20 and a travel of 80,
        // so roll π/8 gives dx 40.
        double dx = Math.max(-1, Math.min(1, roll / MAX_ANGLE)) * travel;
        double dy = Math.max(-1, Math.min(1, pitch / MAX_ANGLE)) * -travel;
        double len = Math.hypot(dx, dy);
        // Full tilt on both axes gives (80, -80), about 113 from the centre and outside the rim.
        // Scaling by 80/113 puts the bubble at (56.6, -56.6), on the rim.
        if (len > travel) {
            dx = dx * travel / len;
            dy = dy * travel / len;
        }
        canvas.drawCircle(cx, cy, radius, rimPaint);
        canvas.drawCircle(cx, cy, bubbleRadius * 1.3f, rimPaint);
        canvas.drawLine(cx - radius, cy, cx + radius, cy, rimPaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, rimPaint);
        boolean level = Math.abs(roll) < LEVEL_TOLERANCE && Math.abs(pitch) < LEVEL_TOLERANCE;
        bubblePaint.setColor(level ? Color.rgb(0x43, 0xA0, 0x47) : Color.rgb(0xF5, 0x7C, 0x00));
        canvas.drawCircle(cx + (float) dx, cy + (float) dy, bubbleRadius, bubblePaint);
    }
}
