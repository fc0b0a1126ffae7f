/*
 * Drives screen brightness for the player from the controller's brightness seek bar on a 0–100
 * scale. The constructor reads the last saved level from Prefs, or uses 60 if none is saved, then
 * set() configures the bar and applies that level. Every later bar change saves the level, sets
 * the window's screenBrightness and swaps the brightness icon. While the bar is dragged, the
 * controller's hide runnable is cancelled, and it is posted again on release.
 */
package com.telnofen.plus.player.plugin;

import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.telnofen.plus.R;
import com.telnofen.plus.hlper.Prefs;

public class Brightness {
    /**
     * Fallback level used when no player_brightness preference exists yet.
     */
    int default_light = 60;
    float brightnessValue;
    private Controller oController;
    public Prefs prefs;

    Brightness(Controller oController) {
        this.oController = oController;
        this.prefs = Prefs.gi(this.oController.ctx);
        String pp_brightness = prefs.get("player_brightness");
        if(pp_brightness!=null){
            this.default_light = Integer.parseInt(pp_brightness);
        }
        this.set();
    }



    /**
     * The listener field is already set because field initializers run before the constructor
     * body, but it is attached after setProgress, so the starting level comes from the explicit
     * setBrightness call rather than from a callback.
     */
    private void set() {
        this.oController.brightness_seekBar.setMax(100);
        this.oController.brightness_seekBar.setProgress(default_light);
        this.oController.brightness_seekBar.setOnSeekBarChangeListener(setSeekBarListener);
        this.setBrightness(this.default_light);
    }


    private SeekBar.OnSeekBarChangeListener setSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setBrightness(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Keeps the controls from hiding mid-drag; onStopTrackingTouch restarts the HIDE_TIME
            // countdown.
            Brightness.this.oController.mHandler.removeCallbacks(Brightness.this.oController.hideRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Brightness.this.oController.mHandler.postDelayed(Brightness.this.oController.hideRunnable, Controller.HIDE_TIME);
        }
    };


    private void setBrightness(int brightness) {
        //save value
        prefs.set("player_brightness", String.valueOf(brightness));


        // Maps 0–100 onto the 0.0–1.0 range that screenBrightness uses; for example, 45 gives
        // 0.45f.
        float bar_value = (float)brightness/ 100;
        this.brightnessValue = bar_value;
        // This equals brightness, kept on the 0–100 scale for the icon thresholds.
        int value = (brightness * 100) / 100;

        Window mywindow = this.oController.act.getWindow();
        WindowManager.LayoutParams lp = this.oController.act.getWindow().getAttributes();
        lp.screenBrightness = this.brightnessValue;
        mywindow.setAttributes(lp);

        // The thresholds are strict: 70 shows the level-6 icon, 71 shows the high icon, and
        // anything at 20 or below shows the level-1 icon.
        if(value>70){
            this.oController.brightness_img.setImageResource(R.drawable.ic_baseline_brightness_high_24);
        }else if(value>60){
            this.oController.brightness_img.setImageResource(R.drawable.ic_baseline_brightness_6_24);
        }else if(value>50){
            this.oController.brightness_img.setImageResource(R.drawable.ic_baseline_brightness_5_24);
        }else if(value>40){
            this.oController.brightness_img.setImageResource(R.drawable.ic_baseline_brightness_4_24);
        }else if(value>30){
            this.oController.brightness_img.setImageResource(R.drawable.ic_baseline_brightness_3_24);
        }else if(value>20){
            this.oController.brightness_img.setImageResource(R.drawable.ic_baseline_brightness_2_24);
        }else{
            this.oController.brightness_img.setImageResource(R.drawable.ic_baseline_brightness_1_24);
        }
    }
}
