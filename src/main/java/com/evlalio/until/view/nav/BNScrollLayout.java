/*
 * Makes a FrameLayout act as a panel whose content is moved by its own scrollY, which is kept
 * between -maxOffset and -minOffset. onInterceptTouchEvent decides whether a vertical move belongs
 * to the panel, based on the gesture direction, the panel position and whether an inner list is at
 * its top. onTouchEvent then moves the content with the finger and, on release, picks a state from
 * the fling velocity or the midpoint. setToOpen and setToClosed start a Scroller animation that
 * computeScroll plays out frame by frame, and status changes only through those two methods.
 */
package com.evlalio.until.view.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 可上下拖动的底部面板。
 * Its content is pushed down by the current offset (as a negative scrollY). Two resting states:
 * open = pushed down by maxOffset (only the bottom part of the content shows, the page behind stays
 * visible and touchable above it) and closed = pushed down by minOffset (0: content fully shown).
 * A vertical drag moves the content; on release it settles on the nearer state (or the one the
 * fling points to). Touches above the content's top are not taken, so they reach the views below.
 */
public class BNScrollLayout extends FrameLayout {

    public enum Status {
        OPENED, CLOSED
    }

    /**
     * Settle animation length in milliseconds.
     */
    private static final int SETTLE_DURATION = 300;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * Obtained on the first event this view handles itself and recycled at the end of each such
     * gesture.
     */
    private VelocityTracker velocityTracker;

    private int minOffset = 0;
    /**
     * Both offsets are distances the content is pushed down; scrollY holds them negated.
     */
    private int maxOffset = 0;
    private Status status = Status.CLOSED;

    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Set when a gesture starts above the content's top; every later event of that gesture is
     * refused, so it reaches the views behind.
     */
    private boolean ignoreGesture;

    public BNScrollLayout(Context context) {
        this(context, null);
    }

    public BNScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BNScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Four times the system's minimum fling speed, so only a clear flick overrides the
        // midpoint rule.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    /**
     * 设置面板打开时内容下移的距离
     */
    public void setMaxOffset2(int offset) {
        // Never below minOffset, so -maxOffset never exceeds -minOffset. If the panel rests open
        // it jumps to the new offset at once, while a running animation is left to finish.
        maxOffset = Math.max(offset, minOffset);
        if (status == Status.OPENED && scroller.isFinished()) {
            scrollTo(0, -maxOffset);
        }
    }

    public void setMinOffset(int offset) {
        minOffset = Math.max(0, offset);
    }

    public Status getCurrentStatus() {
        return status;
    }

    /**
     * 打开: 内容下移 maxOffset, 只露出底部
     */
    public void setToOpen() {
        settleTo(-maxOffset);
        // status changes right away, while the content is still animating toward the new state.
        status = Status.OPENED;
    }

    /**
     * 关闭: 内容完全展开
     */
    public void setToClosed() {
        settleTo(-minOffset);
        status = Status.CLOSED;
    }

    private void settleTo(int targetScrollY) {
        // A new target replaces any animation in progress, starting from where the content is now.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        int dy = targetScrollY - getScrollY();
        // The content is already at the target, so no animation or redraw is needed.
        if (dy == 0) {
            return;
        }
        scroller.startScroll(0, getScrollY(), 0, dy, SETTLE_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame moves the content to the Scroller's position and asks for another frame
            // until the animation ends.
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /** Top of the content in this view's coordinates. */
    private float contentTop() {
        // scrollY is negative while the content is pushed down, so a scrollY of -600 puts the
        // content's top at y 600.
        return -getScrollY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                // A press above the content marks the gesture as ignored, so neither interception
                // nor onTouchEvent will take it.
                ignoreGesture = ev.getY() < contentTop();
                // A press during an animation stops it and takes the gesture at once, so the
                // finger catches the moving panel.
                if (!ignoreGesture && !scroller.isFinished()) {
                    scroller.abortAnimation();
                    dragging = !ignoreGesture;
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (ignoreGesture) {
                    return false;
                }
                float dy = ev.getY() - downY;
                // dy is measured from the press, not from the last move, and moves within the
                // touch slop stay with the children.
                if (Math.abs(dy) > touchSlop) {
                    if (getScrollY() > -maxOffset + 0 && getScrollY() < -minOffset) {
                        // Between the two states: always drag the panel.
                        dragging = true;
                    } else if (getScrollY() <= -maxOffset) {
                        // Fully open (content low): dragging up raises it.
                        dragging = dy < 0;
                    } else {
                        // Fully closed: dragging down lowers it once the list is at its top.
                        dragging = dy > 0 && !canContentScrollUp(this, ev.getX(), ev.getY() + getScrollY());
                    }
                    // lastY restarts here, so the first drag step in onTouchEvent does not jump by
                    // the slop distance.
                    if (dragging) {
                        lastY = ev.getY();
                    }
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reached only for gestures still with the children, so there is nothing to
                // settle.
                dragging = false;
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (ignoreGesture) {
            return false;
        }
        // Covers a press that reaches this view directly because no child took it; the same
        // above-content rule applies.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getY() < contentTop()) {
            ignoreGesture = true;
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    lastY = event.getY();
                }
                if (dragging) {
                    // A finger moving down by 50 px gives a delta of -50, which lowers scrollY and
                    // moves the content down 50, clamped between the two states.
                    int delta = (int) (lastY - event.getY());
                    int target = getScrollY() + delta;
                    target = Math.max(-maxOffset, Math.min(-minOffset, target));
                    scrollTo(0, target);
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    // A positive Y velocity means the finger moved down, which sends the content
                    // to the lower, open state; a negative one raises it to closed.
                    if (velocity > minFlingVelocity) {
                        setToOpen();
                    } else if (velocity < -minFlingVelocity) {
                        setToClosed();
                    } else if (-getScrollY() > (maxOffset + minOffset) / 2) {
                        setToOpen();
                    } else {
                        setToClosed();
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap without a drag counts as a click on this view.
                    performClick();
                }
                dragging = false;
                // The tracker is recycled at every gesture end, whether or not the panel was
                // dragged.
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Whether a scrolling view under (x, y) (in the content's coordinates) can still scroll up.
     */
    private static boolean canContentScrollUp(ViewGroup parent, float x, float y) {
        // Walks the children from the last added, which is drawn on top, down to the first,
        // looking only at visible ones under the point.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            if (x < child.getLeft() || x >= child.getRight() || y < child.getTop() || y >= child.getBottom()) {
                continue;
            }
            // Only these scrolling types are asked. canScrollVertically(-1) is true when they are
            // not at their top, so a pull down scrolls the list instead of the panel.
            if ((child instanceof ScrollView || child instanceof RecyclerView || child instanceof AbsListView)
                    && child.canScrollVertically(-1)) {
                return true;
            }
            if (child instanceof ViewGroup) {
                // The point is moved into the child's coordinates, adding the child's scroll,
                // before that child's own children are checked.
                float cx = x - child.getLeft() + child.getScrollX();
                float cy = y - child.getTop() + child.getScrollY();
                if (canContentScrollUp((ViewGroup) child, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }
}
