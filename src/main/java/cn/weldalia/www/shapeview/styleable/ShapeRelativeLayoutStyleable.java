/*
 * This is a stateless index table for the ShapeRelativeLayout styleable array, and its constants
 * only mean anything for a TypedArray obtained from that array. CustomBuilder calls the shape,
 * colour, gradient, stroke, dash and radius getters once each while reading. Adding a getter to
 * IStyleable needs a matching method here.
 */
package cn.weldalia.www.shapeview.styleable;

import cn.weldalia.www.shapeview.R;
import cn.weldalia.www.shapeview.imp.IStyleable;

/**
 * Maps every IStyleable getter to an index in the ShapeRelativeLayout attribute array.
 */
public class ShapeRelativeLayoutStyleable implements IStyleable {
    @Override
    public int getShape() {
        return R.styleable.ShapeRelativeLayout_shape;
    }

    @Override
    public int getSolidColor() {
        return R.styleable.ShapeRelativeLayout_solidColor;
    }

    @Override
    public int getStrokeColor() {
        return R.styleable.ShapeRelativeLayout_strokeColor;
    }

    /**
     * With a red start, a blue end and a centre of 0, GradientDrawableUtil builds the two-stop
     * array {start, end}. With start and end both 0, it fills with the solid colour instead.
     */
    @Override
    public int getStartColor() {
        return R.styleable.ShapeRelativeLayout_startColor;
    }

    @Override
    public int getCenterColor() {
        return R.styleable.ShapeRelativeLayout_centerColor;
    }

    @Override
    public int getEndColor() {
        return R.styleable.ShapeRelativeLayout_endColor;
    }

    @Override
    public int getStartSelectColor() {
        return R.styleable.ShapeRelativeLayout_startSelectColor;
    }

    @Override
    public int getCenterSelectColor() {
        return R.styleable.ShapeRelativeLayout_centerSelectColor;
    }

    @Override
    public int getEndSelectColor() {
        return R.styleable.ShapeRelativeLayout_endSelectColor;
    }

    @Override
    public int getOrientation() {
        return R.styleable.ShapeRelativeLayout_orientation;
    }

    /**
     * CustomBuilder reads this with getInt, defaulting to GradientDrawable.LINEAR_GRADIENT.
     */
    @Override
    public int getGradientType() {
        return R.styleable.ShapeRelativeLayout_gradientType;
    }

    /**
     * This is read with getDimension, and GradientDrawableUtil passes it to setGradientRadius only
     * on the gradient path.
     */
    @Override
    public int getGradientRadius() {
        return R.styleable.ShapeRelativeLayout_gradientRadius;
    }

    /**
     * The width is read as whole pixels through getDimensionPixelSize; no stroke is drawn unless
     * the result is above 0.
     */
    @Override
    public int getStrokeWidth() {
        return R.styleable.ShapeRelativeLayout_strokeWidth;
    }

    @Override
    public int getDashWidth() {
        return R.styleable.ShapeRelativeLayout_dashWidth;
    }

    /**
     * The gap goes to setStroke with the dash width; it alone never triggers the software layer,
     * which checks only the dash width.
     */
    @Override
    public int getDashGap() {
        return R.styleable.ShapeRelativeLayout_dashGap;
    }

    @Override
    public int getRadius() {
        return R.styleable.ShapeRelativeLayout_radius;
    }

    @Override
    public int getTopLeftRadius() {
        return R.styleable.ShapeRelativeLayout_topLeftRadius;
    }

    @Override
    public int getTopRightRadius() {
        return R.styleable.ShapeRelativeLayout_topRightRadius;
    }

    @Override
    public int getBottomLeftRadius() {
        return R.styleable.ShapeRelativeLayout_bottomLeftRadius;
    }

    @Override
    public int getBottomRightRadius() {
        return R.styleable.ShapeRelativeLayout_bottomRightRadius;
    }

    @Override
    public int isOpenSelector() {
        return R.styleable.ShapeRelativeLayout_openSelector;
    }

    @Override
    public int getTextNormalColor() {
        return R.styleable.ShapeRelativeLayout_textNormalColor;
    }

    @Override
    public int getTextSelectColor() {
        return R.styleable.ShapeRelativeLayout_textSelectColor;
    }

    @Override
    public int getSolidSelectColor() {
        return R.styleable.ShapeRelativeLayout_solidSelectColor;
    }

    @Override
    public int getStrokeSelectColor() {
        return R.styleable.ShapeRelativeLayout_strokeSelectColor;
    }
}
