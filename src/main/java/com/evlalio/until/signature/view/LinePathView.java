/*
 * Collects finger strokes into one Path. onTouchEvent extends the path and invalidates, onDraw
 * strokes it over the white background, and getBitmap strokes the same path onto a new white
 * bitmap. mTouched records whether anything was drawn since creation or the last clear, and
 * callers check it before exporting.
 */
package com.evlalio.until.signature.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：按手指轨迹画线，可清除，可导出为白底位图。
 */
public class LinePathView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mLastX;
    private float mLastY;
    /** 是否已有笔迹 */
    private boolean mTouched = false;

    public LinePathView(Context context) {
        this(context, null);
    }

    public LinePathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinePathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // Six density-independent pixels, so the line looks equally thick at any screen density.
        mPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over mid-stroke; returning true keeps the
                // later MOVE and UP events coming here.
                getParent().requestDisallowInterceptTouchEvent(true);
                mPath.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // 二次贝塞尔平滑轨迹
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                mLastX = x;
                mLastY = y;
                mTouched = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Ends the stroke at the lift point and also sets mTouched, so a tap without
                // movement still counts as signed.
                mPath.lineTo(x, y);
                mTouched = true;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** 是否已签名 */
    public boolean getTouched() {
        return mTouched;
    }

    /** 清除笔迹 */
    public void clear() {
        mPath.reset();
        mTouched = false;
        invalidate();
    }

    /** 导出白底签名位图 */
    public Bitmap getBitmap() {
        // At least 1 pixel each way, since createBitmap rejects a zero size before the view is
        // laid out.
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);
        return bitmap;
    }
}
