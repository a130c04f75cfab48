package com.evlalio.until.view.nav;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 导航下一个转向图标。
 * The AMap navigation SDK's view maps NaviInfo.getIconType() to its own turn pictures (setIconType);
 * a bitmap from NaviInfo.getIconBitmap() can be shown with setImageBitmap.
 */
public class NextTurnTipView extends com.amap.api.navi.view.NextTurnTipView {

    public NextTurnTipView(Context context) {
        super(context);
    }

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextTurnTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
