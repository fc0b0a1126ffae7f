package com.telnofen.plus.player.listener;

import com.telnofen.plus.chormecast.data.CastSzData;
import com.telnofen.plus.player.data.PlayerSzOrderBuyData;

/**
 * Player server callbacks. onError and onNotLogin take no arguments, so no failure detail passes
 * through them.
 */
public interface PlayerServerDataListener {
    void onSuccessVodData(String link, String sub);
    void onSuccessTrailer(String path);
    void onSuccessRecommendView(String video_quality, String curriculum_id, String userViewed_oid, String playlistContentInfo_seq, String playlistMapping_seq);
    void onSuccessCastVodData(CastSzData vodData);

    void onSuccessPlaylistNextData(String link, String video_quality, String title);
    void onSuccessPreview(String path);
    void onSuccessBuyCheck(PlayerSzOrderBuyData buyCheck);
    void onError();
    void onNotLogin();
}
