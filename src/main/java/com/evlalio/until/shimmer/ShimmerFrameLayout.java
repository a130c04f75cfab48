/*
 * Draws its children and, while the shimmer runs, paints a moving white gradient band over them.
 * An endless ValueAnimator stores progress and invalidates. dispatchDraw renders the children into
 * an offscreen layer, then paints the band with SRC_ATOP. No band is drawn until onSizeChanged has
 * built a gradient for a non-zero width.
 */
package com.evlalio.until.shimmer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 微光效果容器: a FrameLayout that sweeps a bright band across its children while the shimmer runs.
 */
public class ShimmerFrameLayout extends FrameLayout {
    private static final long DURATION = 1500;

    private final Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private LinearGradient gradient;
    private ValueAnimator animator;
    private float progress;

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // SRC_ATOP, used inside the offscreen layer, keeps the band only over pixels the children
        // drew and leaves empty areas transparent.
        shimmerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void startShimmer() {
        // A second call while running returns early, so only one animator ever updates progress.
        if (animator != null && animator.isStarted()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Redraws once so the next dispatchDraw sees a null animator and draws the children alone.
        invalidate();
    }

    public boolean isShimmerStarted() {
        return animator != null && animator.isStarted();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            // The band is a third of the width wide, transparent at both ends and partly opaque
            // white in the middle. CLAMP extends the transparent end colours outside it. A zero
            // width keeps the previous gradient.
            gradient = new LinearGradient(0, 0, w / 3f, 0,
                    new int[]{0x00FFFFFF, 0x99FFFFFF, 0x00FFFFFF}, new float[]{0f, 0.5f, 1f},
                    Shader.TileMode.CLAMP);
            shimmerPaint.setShader(gradient);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator == null || gradient == null || getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        float band = getWidth() / 3f;
        // Slides the band from fully off the left edge to fully off the right. Width 300 gives
        // band 100 and x = -100 + 400 * progress, so progress 0 puts it at -100..0, 0.5 at
        // 100..200 and 1 at 300..400.
        shaderMatrix.setTranslate(-band + (getWidth() + band) * progress, 0);
        gradient.setLocalMatrix(shaderMatrix);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shimmerPaint);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmer();
        super.onDetachedFromWindow();
    }
}
