package com.telnofen.plus.hlper;

import android.content.Context;

/**
 * Screen size in pixels and dp to px conversion, from the display metrics of a context.
 */
public class DensityUtil {

    public static float getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounds to the nearest pixel. For example, 18 dp at a density of 3 gives 54 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
