package com.telnofen.plus.hlper;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 화면 단위 변환과 태블릿 판별
 */
public class DisplayUtils {

    // 디자인 기준 화면 밀도 (hdpi)
    private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;

    /**
     * hdpi 기준 픽셀 값을 현재 화면 밀도의 픽셀 값으로 바꾼다
     */
    public static int DPFromPixel(int pixel, Context ctx) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (pixel / DEFAULT_HDIP_DENSITY_SCALE * scale);
    }

    /**
     * 화면 크기가 large 이상이면 태블릿
     */
    public static boolean isTablet(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
