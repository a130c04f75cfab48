/*
 * Gives a RecyclerView a background GradientDrawable described by a CustomBuilder. The constructor
 * reads the ShapeRecyclerView attributes into a TypedArray and builds a CustomBuilder from it and
 * the shared styleable map, then applies the background. setBuilder swaps the builder and applies
 * it again. Each apply sets the builder's layer type on the view, rebuilds the drawable, installs
 * it and turns focus off.
 */
package cn.weldalia.www.shapeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import cn.weldalia.www.shapeview.builder.CustomBuilder;
import cn.weldalia.www.shapeview.styleable.ShapeRecyclerViewStyleable;
import cn.weldalia.www.shapeview.util.GradientDrawableUtil;

/**
 * @Description 创建自定义形状ShapeRecyclerView
 */
public class ShapeRecyclerView extends RecyclerView {

    /**
     * Shared by every instance and passed to each new CustomBuilder together with that instance's
     * TypedArray.
     */
    private static final ShapeRecyclerViewStyleable STYLEABLE = new ShapeRecyclerViewStyleable();
    private CustomBuilder builder;
    /**
     * Holds the drawable from the last apply; it stays null until an apply succeeds.
     */
    private GradientDrawable gradientDrawable;

    public ShapeRecyclerView(Context context) {
        this(context, null);
    }

    public ShapeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShapeRecyclerView);
        // Assigned before setCustomBackground runs, because a null builder makes that method
        // return without drawing anything.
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
        // With a null builder the previous background and gradientDrawable stay in place, so
        // getBuilder returns null while getGradientDrawable still returns the old drawable.
        if (builder == null) {
            return;
        }
        builder.setLayerType(this);
        this.gradientDrawable = GradientDrawableUtil.init().getNormalDrawable(builder);
        setBackground(this.gradientDrawable);
        // Focus is turned off on every apply, so a setFocusable(true) made before setBuilder is
        // undone.
        setFocusable(false);
        setFocusableInTouchMode(false);
    }
}
