package cn.weldalia.www.shapeview.util;

import android.graphics.drawable.GradientDrawable;

import cn.weldalia.www.shapeview.builder.CustomBuilder;

/**
 * Draws a shape widget's background from its CustomBuilder.
 */
public class GradientDrawableUtil {

    private static final GradientDrawableUtil INSTANCE = new GradientDrawableUtil();

    public static GradientDrawableUtil init() {
        return INSTANCE;
    }

    /** Solid colour, or a gradient when a start or end colour is given; stroke and corners. */
    public GradientDrawable getNormalDrawable(CustomBuilder b) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(b.shape);
        if (b.startColor != 0 || b.endColor != 0) {
            drawable.setColors(b.centerColor != 0
                    ? new int[]{b.startColor, b.centerColor, b.endColor}
                    : new int[]{b.startColor, b.endColor});
            drawable.setOrientation(GradientDrawable.Orientation.values()[b.orientation]);
            drawable.setGradientType(b.gradientType);
            drawable.setGradientRadius(b.gradientRadius);
        } else {
            drawable.setColor(b.solidColor);
        }
        if (b.strokeWidth > 0) {
            drawable.setStroke(b.strokeWidth, b.strokeColor, b.dashWidth, b.dashGap);
        }
        // One corner given: each corner its own radius; otherwise the single radius.
        if (b.topLeftRadius + b.topRightRadius + b.bottomRightRadius + b.bottomLeftRadius > 0) {
            drawable.setCornerRadii(new float[]{b.topLeftRadius, b.topLeftRadius, b.topRightRadius, b.topRightRadius,
                    b.bottomRightRadius, b.bottomRightRadius, b.bottomLeftRadius, b.bottomLeftRadius});
        } else {
            drawable.setCornerRadius(b.radius);
        }
        return drawable;
    }
}
