/*
 * Maps the IStyleable accessors to indexes in the ShapeRadioGroup styleable array so shared setup
 * code can read a ShapeRadioGroup TypedArray by index. Shape, solid and stroke colour, the normal
 * and selected gradient colours, gradient orientation, type and radius, stroke and dash sizes, and
 * the overall and corner radii each return a constant generated in R. The five accessors for the
 * selector flag, text colours and selected solid and stroke colours return 0 instead of a
 * ShapeRadioGroup index.
 */
package cn.weldalia.www.shapeview.styleable;

import cn.weldalia.www.shapeview.R;
import cn.weldalia.www.shapeview.imp.IStyleable;

/**
 * Has no fields, so one instance can be shared by every view that reads the ShapeRadioGroup
 * attributes.
 */
public class ShapeRadioGroupStyleable implements IStyleable {
    /**
     * Returns an index into the ShapeRadioGroup TypedArray, not the shape value itself.
     */
    @Override
    public int getShape() {
        return R.styleable.ShapeRadioGroup_shape;
    }

    @Override
    public int getSolidColor() {
        return R.styleable.ShapeRadioGroup_solidColor;
    }

    @Override
    public int getStrokeColor() {
        return R.styleable.ShapeRadioGroup_strokeColor;
    }

    @Override
    public int getStartColor() {
        return R.styleable.ShapeRadioGroup_startColor;
    }

    @Override
    public int getCenterColor() {
        return R.styleable.ShapeRadioGroup_centerColor;
    }

    @Override
    public int getEndColor() {
        return R.styleable.ShapeRadioGroup_endColor;
    }

    /**
     * The three select indexes give the gradient colours for the selected state, next to the
     * normal start, centre and end indexes.
     */
    @Override
    public int getStartSelectColor() {
        return R.styleable.ShapeRadioGroup_startSelectColor;
    }

    @Override
    public int getCenterSelectColor() {
        return R.styleable.ShapeRadioGroup_centerSelectColor;
    }

    @Override
    public int getEndSelectColor() {
        return R.styleable.ShapeRadioGroup_endSelectColor;
    }

    @Override
    public int getOrientation() {
        return R.styleable.ShapeRadioGroup_orientation;
    }

    @Override
    public int getGradientType() {
        return R.styleable.ShapeRadioGroup_gradientType;
    }

    @Override
    public int getGradientRadius() {
        return R.styleable.ShapeRadioGroup_gradientRadius;
    }

    @Override
    public int getStrokeWidth() {
        return R.styleable.ShapeRadioGroup_strokeWidth;
    }

    @Override
    public int getDashWidth() {
        return R.styleable.ShapeRadioGroup_dashWidth;
    }

    @Override
    public int getDashGap() {
        return R.styleable.ShapeRadioGroup_dashGap;
    }

    /**
     * The overall radius has its own index, separate from the four corner radii that follow.
     */
    @Override
    public int getRadius() {
        return R.styleable.ShapeRadioGroup_radius;
    }

    @Override
    public int getTopLeftRadius() {
        return R.styleable.ShapeRadioGroup_topLeftRadius;
    }

    @Override
    public int getTopRightRadius() {
        return R.styleable.ShapeRadioGroup_topRightRadius;
    }

    @Override
    public int getBottomLeftRadius() {
        return R.styleable.ShapeRadioGroup_bottomLeftRadius;
    }

    @Override
    public int getBottomRightRadius() {
        return R.styleable.ShapeRadioGroup_bottomRightRadius;
    }

    /**
     * From here on no ShapeRadioGroup attribute is referenced; 0 is returned as the index, and 0
     * is also the position of the first entry in the array.
     */
    @Override
    public int isOpenSelector() {
        return 0;
    }

    @Override
    public int getTextNormalColor() {
        return 0;
    }

    @Override
    public int getTextSelectColor() {
        return 0;
    }

    /**
     * Like the three accessors above it, the solid and stroke select accessors return the constant
     * 0.
     */
    @Override
    public int getSolidSelectColor() {
        return 0;
    }

    @Override
    public int getStrokeSelectColor() {
        return 0;
    }
}
