/*
 * Declares the callbacks an implementer receives: each success method carries the values of one
 * kind of result, from a stream link and sprite image to a buy-check record, while onError and
 * onNotLogin carry none.
 */
package com.telnofen.plus.player.listener;

import com.telnofen.plus.chormecast.data.CastSzData;
import com.telnofen.plus.player.data.PlayerSzOrderBuyData;

public interface PlayerServerDataListener {
    void onSuccessVodData(String link, String sprite_img);
    void onSuccessTrailer(String path);
    void onSuccessRecommendView(String product_seq, String productInfo_seq, String title, String st_url, String img);
    void onSuccessCastVodData(CastSzData vodData);

    void onSuccessPlaylistNextData(String title, String productInfo_seq, String img);
    void onSuccessPreview(String path);
    void onSuccessBuyCheck(PlayerSzOrderBuyData buyCheck);
    void onError();
    void onNotLogin();
}
