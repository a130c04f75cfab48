/*
 * The class holds no state: each getter returns a fixed position within the ShapeRecyclerView
 * styleable array. CustomBuilder must therefore be handed a TypedArray obtained with that same
 * array, since an array from another widget would send every read to the wrong attribute.
 * CustomBuilder does not read the indexes from the select and text colour getters.
 */
package cn.weldalia.www.shapeview.styleable;

import cn.weldalia.www.shapeview.R;
import cn.weldalia.www.shapeview.imp.IStyleable;

/**
 * Maps every IStyleable getter to an index in the ShapeRecyclerView attribute array.
 */
public class ShapeRecyclerViewStyleable implements IStyleable {
    /**
     * CustomBuilder reads this with getInt, so an unset attribute leaves the shape at
     * GradientDrawable.RECTANGLE.
     */
    @Override
    public int getShape() {
        return R.styleable.ShapeRecyclerView_shape;
    }

    @Override
    public int getSolidColor() {
        return R.styleable.ShapeRecyclerView_solidColor;
    }

    @Override
    public int getStrokeColor() {
        return R.styleable.ShapeRecyclerView_strokeColor;
    }

    @Override
    public int getStartColor() {
        return R.styleable.ShapeRecyclerView_startColor;
    }

    /**
     * A non-zero colour at this index turns GradientDrawableUtil's gradient from two stops into
     * three: start, centre, end.
     */
    @Override
    public int getCenterColor() {
        return R.styleable.ShapeRecyclerView_centerColor;
    }

    @Override
    public int getEndColor() {
        return R.styleable.ShapeRecyclerView_endColor;
    }

    @Override
    public int getStartSelectColor() {
        return R.styleable.ShapeRecyclerView_startSelectColor;
    }

    @Override
    public int getCenterSelectColor() {
        return R.styleable.ShapeRecyclerView_centerSelectColor;
    }

    @Override
    public int getEndSelectColor() {
        return R.styleable.ShapeRecyclerView_endSelectColor;
    }

    /**
     * The int read here indexes GradientDrawable.Orientation.values(), so only 0 to 7 are
     * accepted; 6 gives LEFT_RIGHT.
     */
    @Override
    public int getOrientation() {
        return R.styleable.ShapeRecyclerView_orientation;
    }

    @Override
    public int getGradientType() {
        return R.styleable.ShapeRecyclerView_gradientType;
    }

    @Override
    public int getGradientRadius() {
        return R.styleable.ShapeRecyclerView_gradientRadius;
    }

    @Override
    public int getStrokeWidth() {
        return R.styleable.ShapeRecyclerView_strokeWidth;
    }

    /**
     * A dash width above 0 here makes setLayerType give the view a software layer.
     */
    @Override
    public int getDashWidth() {
        return R.styleable.ShapeRecyclerView_dashWidth;
    }

    @Override
    public int getDashGap() {
        return R.styleable.ShapeRecyclerView_dashGap;
    }

    /**
     * This radius applies only while all four corner radii sum to 0; one non-zero corner makes the
     * corners set separately instead.
     */
    @Override
    public int getRadius() {
        return R.styleable.ShapeRecyclerView_radius;
    }

    @Override
    public int getTopLeftRadius() {
        return R.styleable.ShapeRecyclerView_topLeftRadius;
    }

    @Override
    public int getTopRightRadius() {
        return R.styleable.ShapeRecyclerView_topRightRadius;
    }

    @Override
    public int getBottomLeftRadius() {
        return R.styleable.ShapeRecyclerView_bottomLeftRadius;
    }

    @Override
    public int getBottomRightRadius() {
        return R.styleable.ShapeRecyclerView_bottomRightRadius;
    }

    @Override
    public int isOpenSelector() {
        return R.styleable.ShapeRecyclerView_openSelector;
    }

    @Override
    public int getTextNormalColor() {
        return R.styleable.ShapeRecyclerView_textNormalColor;
    }

    @Override
    public int getTextSelectColor() {
        return R.styleable.ShapeRecyclerView_textSelectColor;
    }

    @Override
    public int getSolidSelectColor() {
        return R.styleable.ShapeRecyclerView_solidSelectColor;
    }

    @Override
    public int getStrokeSelectColor() {
        return R.styleable.ShapeRecyclerView_strokeSelectColor;
    }
}
