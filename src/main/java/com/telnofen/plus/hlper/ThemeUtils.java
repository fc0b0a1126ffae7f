/*
 * Makes an activity's status bar transparent, with its content drawn underneath.
 */
package com.telnofen.plus.hlper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 화면 테마 도우미
 */
public class ThemeUtils {

    /**
     * 상태바를 투명하게 하고 내용을 그 아래까지 그린다 (super.onCreate 전에 호출)
     */
    public static void transParent(Activity act) {
        Window window = act.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lays content under the status bar while the bar
        // stays visible, so screens must pad for its height themselves.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
