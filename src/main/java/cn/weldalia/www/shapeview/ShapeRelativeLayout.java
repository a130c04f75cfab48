/*
 * Draws a RelativeLayout's background as a GradientDrawable taken from a CustomBuilder. Inflation
 * reads the ShapeRelativeLayout attributes into a TypedArray and wraps them in a builder with a
 * static styleable map, then paints the background once. Calling setBuilder replaces the builder
 * and paints again. Painting sets the builder's layer type on the layout, asks
 * GradientDrawableUtil for a fresh drawable, sets it as background and clears both focus flags.
 */
package cn.weldalia.www.shapeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.weldalia.www.shapeview.builder.CustomBuilder;
import cn.weldalia.www.shapeview.styleable.ShapeRelativeLayoutStyleable;
import cn.weldalia.www.shapeview.util.GradientDrawableUtil;

/**
 * @Description 创建自定义形状ShapeRelativeLayout
 */
public class ShapeRelativeLayout extends RelativeLayout {

    /**
     * One instance serves all layouts; each CustomBuilder receives it with its own TypedArray.
     */
    private static final ShapeRelativeLayoutStyleable STYLEABLE = new ShapeRelativeLayoutStyleable();

    private CustomBuilder builder;
    /**
     * Keeps the drawable from the latest paint; it is null until the first paint completes.
     */
    private GradientDrawable gradientDrawable;

    public ShapeRelativeLayout(Context context) {
        this(context, null);
    }

    public ShapeRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShapeRelativeLayout);
        // Must be set before setCustomBackground, whose null guard would otherwise skip the first
        // paint.
        builder = new CustomBuilder(this, ta, STYLEABLE);
        setCustomBackground();
    }

    /**
     * 设置自定义的构造器
     */
    public void setBuilder(CustomBuilder builder) {
        this.builder = builder;
        setCustomBackground();
    }

    /**
     * 获取边框构造器
     */
    public CustomBuilder getBuilder() {
        return builder;
    }

    /**
     * 获取背景GradientDrawable
     */
    public GradientDrawable getGradientDrawable() {
        return gradientDrawable;
    }

    private void setCustomBackground() {
        // Passing null to setBuilder leaves the old background and drawable untouched; only the
        // builder field changes.
        if (builder == null) {
            return;
        }
        builder.setLayerType(this);
        this.gradientDrawable = GradientDrawableUtil.init().getNormalDrawable(builder);
        setBackground(this.gradientDrawable);
        // Repeated on every paint, so focusability set earlier is lost whenever setBuilder is
        // called.
        setFocusable(false);
        setFocusableInTouchMode(false);
    }
}
