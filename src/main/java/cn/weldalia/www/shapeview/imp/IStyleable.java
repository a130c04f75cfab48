/*
 * Each method returns a position in a widget's attribute array rather than a value, so one
 * CustomBuilder can read any widget whose table implements this.
 */
package cn.weldalia.www.shapeview.imp;

/**
 * The attribute indexes of one shape widget's styleable array; CustomBuilder reads its TypedArray
 * through them.
 */
public interface IStyleable {
    int getShape();

    int getSolidColor();

    int getStrokeColor();

    int getStartColor();

    int getCenterColor();

    int getEndColor();

    int getStartSelectColor();

    int getCenterSelectColor();

    int getEndSelectColor();

    int getOrientation();

    int getGradientType();

    int getGradientRadius();

    int getStrokeWidth();

    int getDashWidth();

    int getDashGap();

    int getRadius();

    int getTopLeftRadius();

    int getTopRightRadius();

    int getBottomLeftRadius();

    int getBottomRightRadius();

    /**
     * This returns an index like the rest; the flag itself lives in the array at that index.
     */
    int isOpenSelector();

    int getTextNormalColor();

    int getTextSelectColor();

    int getSolidSelectColor();

    int getStrokeSelectColor();
}
