/*
 * Maps each IStyleable accessor to the index of the matching attribute inside the ShapeCheckBox
 * styleable array. Each method returns a constant generated in R, so the same view setup code can
 * read a TypedArray by index without knowing which widget's array it holds. The map covers all
 * IStyleable accessors: shape, solid and stroke colours, the gradient start, centre and end
 * colours, orientation, type and radius, stroke and dash sizes, the overall and per-corner radii,
 * and the selector and text colours.
 */
package cn.weldalia.www.shapeview.styleable;

import cn.weldalia.www.shapeview.R;
import cn.weldalia.www.shapeview.imp.IStyleable;

/**
 * Holds no state, so a single shared instance can serve every view that uses the ShapeCheckBox
 * attributes.
 */
public class ShapeCheckBoxStyleable implements IStyleable {
    /**
     * The value is an index into the ShapeCheckBox TypedArray, not the shape itself; the shape
     * must be read from the array at this index.
     */
    @Override
    public int getShape() {
        return R.styleable.ShapeCheckBox_shape;
    }

    @Override
    public int getSolidColor() {
        return R.styleable.ShapeCheckBox_solidColor;
    }

    @Override
    public int getStrokeColor() {
        return R.styleable.ShapeCheckBox_strokeColor;
    }

    @Override
    public int getStartColor() {
        return R.styleable.ShapeCheckBox_startColor;
    }

    @Override
    public int getCenterColor() {
        return R.styleable.ShapeCheckBox_centerColor;
    }

    @Override
    public int getEndColor() {
        return R.styleable.ShapeCheckBox_endColor;
    }

    /**
     * The select colours below mirror the normal start, centre and end colours for the selected
     * state.
     */
    @Override
    public int getStartSelectColor() {
        return R.styleable.ShapeCheckBox_startSelectColor;
    }

    @Override
    public int getCenterSelectColor() {
        return R.styleable.ShapeCheckBox_centerSelectColor;
    }

    @Override
    public int getEndSelectColor() {
        return R.styleable.ShapeCheckBox_endSelectColor;
    }

    @Override
    public int getOrientation() {
        return R.styleable.ShapeCheckBox_orientation;
    }

    @Override
    public int getGradientType() {
        return R.styleable.ShapeCheckBox_gradientType;
    }

    @Override
    public int getGradientRadius() {
        return R.styleable.ShapeCheckBox_gradientRadius;
    }

    @Override
    public int getStrokeWidth() {
        return R.styleable.ShapeCheckBox_strokeWidth;
    }

    @Override
    public int getDashWidth() {
        return R.styleable.ShapeCheckBox_dashWidth;
    }

    @Override
    public int getDashGap() {
        return R.styleable.ShapeCheckBox_dashGap;
    }

    /**
     * The single radius has its own index, separate from the four per-corner radii that follow.
     */
    @Override
    public int getRadius() {
        return R.styleable.ShapeCheckBox_radius;
    }

    @Override
    public int getTopLeftRadius() {
        return R.styleable.ShapeCheckBox_topLeftRadius;
    }

    @Override
    public int getTopRightRadius() {
        return R.styleable.ShapeCheckBox_topRightRadius;
    }

    @Override
    public int getBottomLeftRadius() {
        return R.styleable.ShapeCheckBox_bottomLeftRadius;
    }

    @Override
    public int getBottomRightRadius() {
        return R.styleable.ShapeCheckBox_bottomRightRadius;
    }

    /**
     * Despite its name this returns an int attribute index, not a boolean; the flag is read from
     * the TypedArray at this index.
     */
    @Override
    public int isOpenSelector() {
        return R.styleable.ShapeCheckBox_openSelector;
    }

    @Override
    public int getTextNormalColor() {
        return R.styleable.ShapeCheckBox_textNormalColor;
    }

    @Override
    public int getTextSelectColor() {
        return R.styleable.ShapeCheckBox_textSelectColor;
    }

    /**
     * The solid and stroke select indexes pair with the normal solid and stroke colour indexes
     * above.
     */
    @Override
    public int getSolidSelectColor() {
        return R.styleable.ShapeCheckBox_solidSelectColor;
    }

    @Override
    public int getStrokeSelectColor() {
        return R.styleable.ShapeCheckBox_strokeSelectColor;
    }
}
