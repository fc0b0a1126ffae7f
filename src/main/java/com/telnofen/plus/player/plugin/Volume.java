/*
 * Controls media-stream volume from the controller's sound seek bar, whose range runs to the
 * device's STREAM_MUSIC maximum. The constructor takes the saved player_volume preference or, when
 * none exists, the current stream volume, then set() configures the bar and applies that volume.
 * Each later bar change stores the raw stream index, sets STREAM_MUSIC to it and picks an icon
 * from its percent of the maximum. Dragging the bar pauses the controller's hide runnable.
 */
package com.telnofen.plus.player.plugin;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.telnofen.plus.R;
import com.telnofen.plus.hlper.Prefs;

public class Volume {
    private int maxVolume;
    private Controller oController;
    private AudioManager mAudioManager;
    private int curVolume;
    public Prefs prefs;
    Volume(Controller oController) {
        this.oController = oController;
        this.prefs = Prefs.gi(this.oController.ctx);
        // The saved value is a raw stream index on the 0-to-maximum scale, not a percent.
        String pp_volume = prefs.get("player_volume");
        mAudioManager = (AudioManager) this.oController.act.getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if(pp_volume!=null){
            curVolume = Integer.parseInt(pp_volume);
        }else{
            curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        this.set();
    }

    /**
     * setProgress runs before the listener is attached, so setVolum is called directly to apply
     * the starting volume.
     */
    private void set() {
        this.oController.sound_seekBar.setMax(this.maxVolume);
        this.oController.sound_seekBar.setProgress(this.curVolume);
        this.oController.sound_seekBar.setOnSeekBarChangeListener(setSeekBarListener);
        this.setVolum(this.curVolume);
    }


    private SeekBar.OnSeekBarChangeListener setSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setVolum(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Volume.this.oController.mHandler.removeCallbacks(Volume.this.oController.hideRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Volume.this.oController.mHandler.postDelayed(Volume.this.oController.hideRunnable, Controller.HIDE_TIME);
        }
    };

    private void setVolum(int volume) {
        //save value
        prefs.set("player_volume", String.valueOf(volume));
        //save end
        int value = (volume * 100) / this.maxVolume;
        // Flags 0 changes the volume without asking the system to show its volume UI.
        this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // value is the percent of max with integer division. With max 15, volume 7 gives 46 and
        // the mute icon. Volume 1 gives 6, still the mute icon. Only volume 0 shows the off icon.
        if(value>80){
            // With max 15, volume 13 gives 86 and this icon; volume 12 gives exactly 80 and falls
            // to the down icon.
            this.oController.sound_img.setImageResource(R.drawable.ic_baseline_volume_up_24);
        }else if(value>50){
            this.oController.sound_img.setImageResource(R.drawable.ic_baseline_volume_down_24);
        }else if(value>1){
            this.oController.sound_img.setImageResource(R.drawable.ic_baseline_volume_mute_24);
        }else{
            this.oController.sound_img.setImageResource(R.drawable.ic_baseline_volume_off_24);
        }
    }
}
