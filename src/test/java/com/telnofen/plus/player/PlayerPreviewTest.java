/*
 * Tests for title 3001, which is not bought, and the pay popup that follows its preview. bridge()
 * takes the "app" JavaScript interface from a screen's WebView; payPopup() waits for the player to
 * start PlayerPopupActivity for request code 400 with type ctx_pay; returnResult() hands the
 * finished popup's result code and intent to the player through its shadow. The tests cover the
 * buy button during a preview followed by a paid order that resumes at the preview's position, the
 * end of the preview followed by a close that finishes the player, and a buy page link passed up
 * to the web screen.
 */
package com.telnofen.plus.player;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telnofen.plus.R;
import com.telnofen.plus.Webview.Custom.JavaScriptInterface;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A title not bought plays its preview, then the pay popup decides what follows. */
public class PlayerPreviewTest extends PlayerCase {

    private static JavaScriptInterface bridge(Activity screen) {
        return (JavaScriptInterface) shadowOf(find(screen.getWindow().getDecorView(), android.webkit.WebView.class)).getJavascriptInterface("app");
    }

    /** Hands the popup's result back to the player that started it. */
    private static void returnResult(PlayerPopupActivity popup, PlayerActivity player) {
        // The popup has to have finished before its result code and intent are read.
        assertTrue(popup.isFinishing());
        shadowOf(player).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    private PlayerPopupActivity payPopup(PlayerActivity player) throws Exception {
        // The player starts the popup only after its server calls answer, so the start is waited
        // for before it is built.
        assertTrue(runUntil(() -> shadowOf(player).peekNextStartedActivityForResult() != null, 3000));
        PlayerPopupActivity popup = nextForResult(player, PlayerPopupActivity.class, 400);
        assertEquals("ctx_pay", popup.getIntent().getStringExtra("type"));
        return popup;
    }

    @Test
    public void previewBuyButtonOpensThePayPopupAndAPaidOrderResumesWhereThePreviewStopped() throws Exception {
        openWeb();
        // Preview "Y": the player asks getPreview, plays preview.mp4 and shows the preview title
        // with the buy button.
        callPlayer("vod", "503", "3001", "movie", "7003", 0, "Y");
        PlayerActivity player = nextForResult(web, PlayerActivity.class, 500);

        assertTrue(runUntilState(player, STATE_READY, 4000));
        assertTrue(requested("api=getPreview&productInfo_seq=3001&product_seq=503"));
        assertTrue(requested("/media/preview.mp4"));
        assertEquals("3분 미리보기", ((TextView) player.findViewById(R.id.upper_title)).getText().toString());
        View buy = player.findViewById(R.id.preview_buy_btn);
        assertEquals(View.VISIBLE, buy.getVisibility());

        // At least 1 s of the preview is played before buying, so the resume check later has a
        // position to keep.
        assertTrue(runUntil(() -> exo(player).getCurrentPosition() >= 1000, 3000));
        buy.performClick();
        PlayerPopupActivity popup = payPopup(player);

        // the pay page reports the paid order (one the site stand-in streams)
        bridge(popup).ctPaySuccessCall("3001", "OC1001", "Preview Only");
        waitMain(0);
        returnResult(popup, player);
        assertTrue(runUntil(() -> playing(player, "/media/movie.mp4"), 4000));
        assertTrue(requested("api=getStreaming&mob_size=1000&order_code=OC1001"));
        assertTrue(exo(player).getCurrentPosition() >= 1000);
        assertEquals("Preview Only", ((TextView) player.findViewById(R.id.upper_title)).getText().toString());
    }

    @Test
    public void previewEndOpensThePayPopupWhoseCloseEndsThePlayer() throws Exception {
        openWeb();
        callPlayer("vod", "503", "3001", "movie", "7003", 0, "Y");
        PlayerActivity player = nextForResult(web, PlayerActivity.class, 500);
        // The preview runs to STATE_ENDED within 6 s of looper time, which opens the popup on the
        // ctxPay page for 3001.
        assertTrue(runUntilState(player, STATE_ENDED, 6000));
        PlayerPopupActivity popup = payPopup(player);
        assertEquals(webUrl() + "/storeFoxPlayer/ctxPay?productInfo_seq=3001", shadowOf(find(popup.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());

        // Closing the popup returns a result that makes the player finish.
        bridge(popup).ctPayPopupClose();
        waitMain(0);
        returnResult(popup, player);
        assertTrue(player.isFinishing());
    }

    @Test
    public void buyPageFromThePayPopupIsOpenedByTheWebScreen() throws Exception {
        openWeb();
        // Preview "N" for a title not bought sends the player straight to the popup, without
        // waiting for playback.
        callPlayer("vod", "503", "3001", "movie", "7003", 0, "N");
        PlayerActivity player = nextForResult(web, PlayerActivity.class, 500);
        PlayerPopupActivity popup = payPopup(player);

        // The buy page call closes the popup; the player then finishes with a result of type
        // go_url, and handing that result to the web screen makes its WebView load the path under
        // web_url.
        bridge(popup).buyPageCall("/storeFoxContents/buy?productInfo_seq=3001");
        waitMain(0);
        returnResult(popup, player);
        assertTrue(player.isFinishing());
        Intent result = shadowOf(player).getResultIntent();
        assertEquals("go_url", result.getStringExtra("type"));

        shadowOf(web).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), result);
        assertEquals(webUrl() + "/storeFoxContents/buy?productInfo_seq=3001", shadowOf(find(web.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
    }

    static String webUrl() {
        return app().getString(R.string.web_url);
    }
}
