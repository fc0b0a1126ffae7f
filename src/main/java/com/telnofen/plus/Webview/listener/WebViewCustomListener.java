/*
 * Declares the callbacks a web view host implements to react to player list, side menu, payment,
 * file chooser, player launch, navigation icon, history deletion and buy page events.
 */
package com.telnofen.plus.Webview.listener;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.telnofen.plus.player.data.PlayerSzSetData;

public interface WebViewCustomListener {
    void playerListCallVod(String productInfo_seq);

    void playerListPopupClose();

    void callSideMenuCallback(String result);

    void ctPayPopupClose();

    /**
     * Receives the callback that file chooser results are to be delivered to, as an array of URIs.
     */
    void setFilePathCallbackLollipop(ValueCallback<Uri[]> valueCallback);

    void callPlayer(PlayerSzSetData playerSzSetData);

    void ctPaySuccessCall(String id, String price, String email);

    void onNavIconOn(String navIcon);

    void onHistoryDeleteOK();

    void buyPageCall(String str);
}
