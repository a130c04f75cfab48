package com.evlalio.until.view.nav;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 路线详情列表。
 * It sits inside the route page's ScrollView, so it does not scroll on its own: it lays out all
 * its rows and leaves scrolling to the ScrollView (and dragging to BNScrollLayout).
 */
public class BNRecyclerView extends RecyclerView {

    public BNRecyclerView(Context context) {
        this(context, null);
    }

    public BNRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BNRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Inside a ScrollView the height is UNSPECIFIED; measure with AT_MOST a large size so
        // the layout manager lays out every row instead of a single screen.
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) {
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
