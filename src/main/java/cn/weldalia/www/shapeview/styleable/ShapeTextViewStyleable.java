/*
 * The class has no fields and returns the positions in the ShapeTextView styleable array for each
 * IStyleable getter. CustomBuilder uses these only as arguments to TypedArray reads, so they must
 * match the array the TypedArray came from. The text colour getters belong to the interface but
 * are not read by CustomBuilder.
 */
package cn.weldalia.www.shapeview.styleable;

import cn.weldalia.www.shapeview.R;
import cn.weldalia.www.shapeview.imp.IStyleable;

/**
 * Maps every IStyleable getter to an index in the ShapeTextView attribute array.
 */
public class ShapeTextViewStyleable implements IStyleable {
    @Override
    public int getShape() {
        return R.styleable.ShapeTextView_shape;
    }

    /**
     * This is read with getColor, defaulting to 0, and is used as the fill only when the start and
     * end colours are both 0.
     */
    @Override
    public int getSolidColor() {
        return R.styleable.ShapeTextView_solidColor;
    }

    /**
     * The stroke colour matters only when the stroke width is above 0.
     */
    @Override
    public int getStrokeColor() {
        return R.styleable.ShapeTextView_strokeColor;
    }

    @Override
    public int getStartColor() {
        return R.styleable.ShapeTextView_startColor;
    }

    @Override
    public int getCenterColor() {
        return R.styleable.ShapeTextView_centerColor;
    }

    @Override
    public int getEndColor() {
        return R.styleable.ShapeTextView_endColor;
    }

    @Override
    public int getStartSelectColor() {
        return R.styleable.ShapeTextView_startSelectColor;
    }

    @Override
    public int getCenterSelectColor() {
        return R.styleable.ShapeTextView_centerSelectColor;
    }

    @Override
    public int getEndSelectColor() {
        return R.styleable.ShapeTextView_endSelectColor;
    }

    @Override
    public int getOrientation() {
        return R.styleable.ShapeTextView_orientation;
    }

    @Override
    public int getGradientType() {
        return R.styleable.ShapeTextView_gradientType;
    }

    @Override
    public int getGradientRadius() {
        return R.styleable.ShapeTextView_gradientRadius;
    }

    @Override
    public int getStrokeWidth() {
        return R.styleable.ShapeTextView_strokeWidth;
    }

    /**
     * A dash width above 0 both dashes the stroke and moves the view to a software layer in
     * setLayerType.
     */
    @Override
    public int getDashWidth() {
        return R.styleable.ShapeTextView_dashWidth;
    }

    @Override
    public int getDashGap() {
        return R.styleable.ShapeTextView_dashGap;
    }

    /**
     * This is the fallback radius for all four corners when no single corner is set.
     */
    @Override
    public int getRadius() {
        return R.styleable.ShapeTextView_radius;
    }

    /**
     * One positive corner, say topLeftRadius 12 with the rest 0, makes GradientDrawableUtil pass
     * {12,12,0,0,0,0,0,0} to setCornerRadii and ignore radius.
     */
    @Override
    public int getTopLeftRadius() {
        return R.styleable.ShapeTextView_topLeftRadius;
    }

    @Override
    public int getTopRightRadius() {
        return R.styleable.ShapeTextView_topRightRadius;
    }

    @Override
    public int getBottomLeftRadius() {
        return R.styleable.ShapeTextView_bottomLeftRadius;
    }

    @Override
    public int getBottomRightRadius() {
        return R.styleable.ShapeTextView_bottomRightRadius;
    }

    @Override
    public int isOpenSelector() {
        return R.styleable.ShapeTextView_openSelector;
    }

    @Override
    public int getTextNormalColor() {
        return R.styleable.ShapeTextView_textNormalColor;
    }

    @Override
    public int getTextSelectColor() {
        return R.styleable.ShapeTextView_textSelectColor;
    }

    @Override
    public int getSolidSelectColor() {
        return R.styleable.ShapeTextView_solidSelectColor;
    }

    @Override
    public int getStrokeSelectColor() {
        return R.styleable.ShapeTextView_strokeSelectColor;
    }
}
