package com.telnofen.plus.player;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Brightness of one activity's window on the 0–255 scale of the system setting. Only the window is
 * changed, never the system setting.
 */
public class LightnessController {

    private Activity act;

    public LightnessController(Activity act) {
        this.act = act;
    }

    /**
     * The window's own brightness when it has one; otherwise the system brightness, or 128 when
     * that cannot be read.
     */
    public int getLightness() {
        float brightness = act.getWindow().getAttributes().screenBrightness;
        if (brightness >= 0) {
            return Math.round(brightness * 255);
        }
        return Settings.System.getInt(act.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /**
     * Clamps to 0–255. For example, 128 sets the window to about 0.5.
     */
    public void setLightness(int lightness) {
        if (lightness > 255) {
            lightness = 255;
        } else if (lightness < 0) {
            lightness = 0;
        }
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        lp.screenBrightness = lightness / 255f;
        act.getWindow().setAttributes(lp);
    }
}
