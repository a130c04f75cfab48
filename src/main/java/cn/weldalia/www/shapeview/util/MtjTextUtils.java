package cn.weldalia.www.shapeview.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Text helpers for the shape widgets' screens.
 */
public class MtjTextUtils {

    /** Shows text with the characters from start (inclusive) to end (exclusive) in color. */
    public static void setTextColor(TextView tv, String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(span);
    }
}
