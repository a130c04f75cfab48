/*
 * Each shape attribute is read from the TypedArray through the IStyleable's indexes, falling back
 * to a rectangle, a linear gradient and zeros. The array is then recycled, so the caller must not
 * use it afterwards. setLayerType acts on the dash width read here.
 */
package cn.weldalia.www.shapeview.builder;

import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import cn.weldalia.www.shapeview.imp.IStyleable;

/**
 * The shape attributes of one widget, read from its styleable array through the widget's
 * IStyleable indexes; GradientDrawableUtil draws its background from them.
 */
public class CustomBuilder {

    public int shape;
    public int solidColor;
    public int strokeColor;
    public int startColor;
    public int centerColor;
    public int endColor;
    /**
     * This value indexes GradientDrawable.Orientation.values(), so it must lie from 0 to 7; the
     * default 0 gives TOP_BOTTOM.
     */
    public int orientation;
    public int gradientType;
    public float gradientRadius;
    public int strokeWidth;
    public float dashWidth;
    public float dashGap;
    public float radius;
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;

    public CustomBuilder(View view, TypedArray ta, IStyleable styleable) {
        shape = ta.getInt(styleable.getShape(), GradientDrawable.RECTANGLE);
        solidColor = ta.getColor(styleable.getSolidColor(), 0);
        strokeColor = ta.getColor(styleable.getStrokeColor(), 0);
        // A start or end colour of 0 counts as unset: with both at 0, GradientDrawableUtil fills
        // with solidColor instead of a gradient.
        startColor = ta.getColor(styleable.getStartColor(), 0);
        centerColor = ta.getColor(styleable.getCenterColor(), 0);
        endColor = ta.getColor(styleable.getEndColor(), 0);
        orientation = ta.getInt(styleable.getOrientation(), 0);
        gradientType = ta.getInt(styleable.getGradientType(), GradientDrawable.LINEAR_GRADIENT);
        gradientRadius = ta.getDimension(styleable.getGradientRadius(), 0);
        strokeWidth = ta.getDimensionPixelSize(styleable.getStrokeWidth(), 0);
        dashWidth = ta.getDimension(styleable.getDashWidth(), 0);
        dashGap = ta.getDimension(styleable.getDashGap(), 0);
        // This radius is used only when the four corner radii sum to 0; with topLeftRadius 8 and
        // the rest 0, the corners become 8, 0, 0, 0.
        radius = ta.getDimension(styleable.getRadius(), 0);
        topLeftRadius = ta.getDimension(styleable.getTopLeftRadius(), 0);
        topRightRadius = ta.getDimension(styleable.getTopRightRadius(), 0);
        bottomLeftRadius = ta.getDimension(styleable.getBottomLeftRadius(), 0);
        bottomRightRadius = ta.getDimension(styleable.getBottomRightRadius(), 0);
        ta.recycle();
    }

    /** A dashed stroke is drawn only in software. */
    public void setLayerType(View view) {
        if (dashWidth > 0) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
