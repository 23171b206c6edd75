package com.belnovio.smarthome.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class UIFactory {

    private UIFactory() {
    }

    /**
     * dp to whole pixels, rounded, e.g. 48 dp on a density 3 screen gives 144.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
