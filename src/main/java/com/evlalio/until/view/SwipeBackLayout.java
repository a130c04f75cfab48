/*
 * Lets the user swipe the layout's first child away to the right or downward through a
 * ViewDragHelper. Touches go to the helper only once that child has been found at inflation. The
 * drag callback keeps the child on one axis and, on release, settles it either off the layout or
 * back at the origin. computeScroll drives that settle frame by frame and, once a finishing settle
 * stops, hands off to the listener a single time.
 */
package com.evlalio.until.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

/**
 * 滑动返回布局: the first child can be dragged down or to the right; released past a third of the
 * layout it slides out and the listener is told, otherwise it springs back.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        void onSwipeBackFinish();
    }

    /** Finishes the given activity once the content has been swiped away. */
    public static class SwipeBackFinishActivityListener implements SwipeBackListener {
        /**
         * May be null; the callback then does nothing.
         */
        private final Activity activity;

        public SwipeBackFinishActivityListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwipeBackFinish() {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
                // Zero animations are passed because the content has already slid off, so no extra
                // window animation plays on top of the slide.
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    private static final float FINISH_RATIO = 1f / 3f;

    private final ViewDragHelper dragHelper;
    private View content;
    private SwipeBackListener swipeBackListener;
    /**
     * Set on a release past the threshold and never cleared, so after a finishing swipe no new
     * drag can start and the listener runs once.
     */
    private boolean finished;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        this.swipeBackListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // content is set only here, so the swipe works only when the child comes from XML
            // inflation; with no child, touch handling falls back to FrameLayout.
            content = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (content == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, so the helper sees
        // every move.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        } else if (finished && swipeBackListener != null) {
            // The field is cleared before the call so that a later computeScroll pass cannot
            // notify twice.
            SwipeBackListener l = swipeBackListener;
            swipeBackListener = null;
            l.onSwipeBackFinish();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == content && !finished;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Only one direction at a time: a mostly vertical drag keeps x at 0.
            if (child.getTop() > 0) {
                // Once the child has moved down, horizontal movement is pinned at 0. The vertical
                // clamp does the mirror, so a drag locks to whichever axis moved first.
                return 0;
            }
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            if (child.getLeft() > 0) {
                return 0;
            }
            return Math.max(0, Math.min(top, getHeight()));
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // Non-zero drag ranges let the helper start a drag even over child views that take
            // clicks.
            return getWidth();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return getHeight();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int left = releasedChild.getLeft();
            int top = releasedChild.getTop();
            // With a width of 900 the threshold is 300, so a release at left 301 slides the child
            // out to 900 while 300 springs back. The horizontal test is checked first.
            if (left > getWidth() * FINISH_RATIO) {
                finished = true;
                dragHelper.settleCapturedViewAt(getWidth(), 0);
            } else if (top > getHeight() * FINISH_RATIO) {
                finished = true;
                dragHelper.settleCapturedViewAt(0, getHeight());
            } else {
                dragHelper.settleCapturedViewAt(0, 0);
            }
            // Triggers computeScroll, which runs the settle animation.
            invalidate();
        }
    }
}
