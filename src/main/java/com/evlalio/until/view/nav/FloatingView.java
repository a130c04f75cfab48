package com.evlalio.until.view.nav;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import quarelor.system.dlgk.com.arcgis_app.R;

/**
 * 导航最小化后的悬浮按钮。
 * An in-activity overlay: it is added on top of the activity's content view (no system window, so no
 * SYSTEM_ALERT_WINDOW permission), starts at the right edge, can be dragged, and a tap (a touch that
 * did not move beyond the touch slop) calls the click listener.
 */
public class FloatingView extends FrameLayout {

    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float startTranslationX;
    private float startTranslationY;
    private boolean moved;

    public FloatingView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(R.layout.view_nav_floating, this, true);
        setClickable(true);
        setVisibility(GONE);
    }

    /**
     * 显示悬浮按钮
     */
    public void showFloat() {
        if (getParent() == null) {
            ViewGroup content = findContentView();
            if (content == null) {
                return;
            }
            int size = dp(64);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = Gravity.END | Gravity.TOP;
            lp.topMargin = dp(120);
            lp.rightMargin = dp(12);
            content.addView(this, lp);
        }
        bringToFront();
        setVisibility(VISIBLE);
    }

    /**
     * 隐藏悬浮按钮
     */
    public void dismissFloatView() {
        setVisibility(GONE);
    }

    private ViewGroup findContentView() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            View content = ((Activity) context).findViewById(android.R.id.content);
            if (content instanceof ViewGroup) {
                return (ViewGroup) content;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every gesture on the bubble is handled here, whatever the inner views are.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startTranslationX = getTranslationX();
                startTranslationY = getTranslationY();
                moved = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    moved = true;
                    setPressed(false);
                }
                if (moved) {
                    moveTo(startTranslationX + dx, startTranslationY + dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (!moved) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Moves the bubble, keeping it inside its parent. */
    private void moveTo(float tx, float ty) {
        View parent = (View) getParent();
        if (parent != null) {
            float minTx = -getLeft();
            float maxTx = parent.getWidth() - getRight();
            float minTy = -getTop();
            float maxTy = parent.getHeight() - getBottom();
            tx = Math.max(minTx, Math.min(maxTx, tx));
            ty = Math.max(minTy, Math.min(maxTy, ty));
        }
        setTranslationX(tx);
        setTranslationY(ty);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
