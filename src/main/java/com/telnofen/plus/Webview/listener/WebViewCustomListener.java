package com.telnofen.plus.Webview.listener;

import android.net.Uri;
import android.webkit.ValueCallback;

import com.telnofen.plus.player.data.PlayerSzSetData;

public interface WebViewCustomListener {
    void playerListCallVod(String str);

    void playerListPopupClose();

    void callSideMenuCallback(String str);

    void ctPayPopupClose();

    void setFilePathCallbackLollipop(ValueCallback<Uri[]> valueCallback);

    void callPlayer(PlayerSzSetData playerSzSetData);

    void ctPaySuccessCall(String id, String price, String email);

    void onNavIconOn(String str);

    void onHistoryDeleteOK();

    void buyPageCall(String str);
}
