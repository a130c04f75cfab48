/*
 * Maps each IStyleable accessor to the index of the matching attribute in the ShapeRadioButton
 * styleable array. Every method returns a constant generated in R, letting shared setup code read
 * a ShapeRadioButton TypedArray purely by index. The map covers all IStyleable accessors: shape,
 * solid and stroke colours, the three normal and three selected gradient colours, gradient
 * orientation, type and radius, stroke width, dash width and gap, the overall and four corner
 * radii, and the selector flag with the text and selected solid and stroke colours.
 */
package cn.weldalia.www.shapeview.styleable;

import cn.weldalia.www.shapeview.R;
import cn.weldalia.www.shapeview.imp.IStyleable;

/**
 * Stateless, since every method returns a fixed constant, so one instance can be shared by all
 * views using these attributes.
 */
public class ShapeRadioButtonStyleable implements IStyleable {
    /**
     * Returns an index into the ShapeRadioButton TypedArray; the shape value itself is read from
     * the array.
     */
    @Override
    public int getShape() {
        return R.styleable.ShapeRadioButton_shape;
    }

    @Override
    public int getSolidColor() {
        return R.styleable.ShapeRadioButton_solidColor;
    }

    @Override
    public int getStrokeColor() {
        return R.styleable.ShapeRadioButton_strokeColor;
    }

    @Override
    public int getStartColor() {
        return R.styleable.ShapeRadioButton_startColor;
    }

    @Override
    public int getCenterColor() {
        return R.styleable.ShapeRadioButton_centerColor;
    }

    @Override
    public int getEndColor() {
        return R.styleable.ShapeRadioButton_endColor;
    }

    /**
     * These three select indexes hold the gradient colours for the selected state, matching the
     * start, centre and end indexes above.
     */
    @Override
    public int getStartSelectColor() {
        return R.styleable.ShapeRadioButton_startSelectColor;
    }

    @Override
    public int getCenterSelectColor() {
        return R.styleable.ShapeRadioButton_centerSelectColor;
    }

    @Override
    public int getEndSelectColor() {
        return R.styleable.ShapeRadioButton_endSelectColor;
    }

    @Override
    public int getOrientation() {
        return R.styleable.ShapeRadioButton_orientation;
    }

    @Override
    public int getGradientType() {
        return R.styleable.ShapeRadioButton_gradientType;
    }

    @Override
    public int getGradientRadius() {
        return R.styleable.ShapeRadioButton_gradientRadius;
    }

    /**
     * Stroke width, dash width and dash gap are three separate indexes; each dimension is read
     * from the array on its own.
     */
    @Override
    public int getStrokeWidth() {
        return R.styleable.ShapeRadioButton_strokeWidth;
    }

    @Override
    public int getDashWidth() {
        return R.styleable.ShapeRadioButton_dashWidth;
    }

    @Override
    public int getDashGap() {
        return R.styleable.ShapeRadioButton_dashGap;
    }

    @Override
    public int getRadius() {
        return R.styleable.ShapeRadioButton_radius;
    }

    @Override
    public int getTopLeftRadius() {
        return R.styleable.ShapeRadioButton_topLeftRadius;
    }

    @Override
    public int getTopRightRadius() {
        return R.styleable.ShapeRadioButton_topRightRadius;
    }

    @Override
    public int getBottomLeftRadius() {
        return R.styleable.ShapeRadioButton_bottomLeftRadius;
    }

    @Override
    public int getBottomRightRadius() {
        return R.styleable.ShapeRadioButton_bottomRightRadius;
    }

    /**
     * Returns an int attribute index, not a boolean, even though the name starts with "is".
     */
    @Override
    public int isOpenSelector() {
        return R.styleable.ShapeRadioButton_openSelector;
    }

    /**
     * The text normal and select indexes cover the text colour, apart from the background colours
     * above.
     */
    @Override
    public int getTextNormalColor() {
        return R.styleable.ShapeRadioButton_textNormalColor;
    }

    @Override
    public int getTextSelectColor() {
        return R.styleable.ShapeRadioButton_textSelectColor;
    }

    @Override
    public int getSolidSelectColor() {
        return R.styleable.ShapeRadioButton_solidSelectColor;
    }

    @Override
    public int getStrokeSelectColor() {
        return R.styleable.ShapeRadioButton_strokeSelectColor;
    }
}
