/*
 * Callbacks for two animation ends, a button press and a playback error.
 */
package com.telnofen.plus.player.listener;

public interface TrailerPlayerListener {
    void onOpenAnimEnd();
    void onCloseAnimEnd();
    void onSbuyButton();
    void onPlayError();
}
