/*
 * Backs an AppCompatTextView with a GradientDrawable built by a CustomBuilder. The constructor
 * obtains the ShapeTextView attributes as a TypedArray, builds a CustomBuilder from it and the
 * shared styleable map, then installs the background. setBuilder installs a new builder's drawable
 * the same way. Each install applies the builder's layer type, creates the drawable through
 * GradientDrawableUtil, sets it and makes the view unfocusable.
 */
package cn.weldalia.www.shapeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.weldalia.www.shapeview.builder.CustomBuilder;
import cn.weldalia.www.shapeview.styleable.ShapeTextViewStyleable;
import cn.weldalia.www.shapeview.util.GradientDrawableUtil;

/**
 * @Description 创建自定义形状TextView
 */
public class ShapeTextView extends AppCompatTextView {

    /**
     * A single static map shared by every text view and handed to each CustomBuilder with that
     * view's TypedArray.
     */
    private static final ShapeTextViewStyleable STYLEABLE = new ShapeTextViewStyleable();

    private CustomBuilder builder;
    /**
     * The drawable from the most recent install; null until one has been installed.
     */
    private GradientDrawable gradientDrawable;

    public ShapeTextView(Context context) {
        this(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShapeTextView);
        // Set before setCustomBackground so its null check lets the first install through.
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
        // A null builder leaves the old background in place; getGradientDrawable keeps returning
        // the earlier drawable.
        if (builder == null) {
            return;
        }
        builder.setLayerType(this);
        this.gradientDrawable = GradientDrawableUtil.init().getNormalDrawable(builder);
        setBackground(this.gradientDrawable);
        // Runs on every install, overriding any setFocusable(true) called before setBuilder.
        setFocusable(false);
        setFocusableInTouchMode(false);
    }
}
