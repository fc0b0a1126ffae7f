/*
 * Checks how the page's WebViewClient routes each kind of link and a load error. Each test opens
 * the main web screen, hands a URL to the client, and then checks which screen or intent started,
 * or what the page loaded next. Pay links open a second web screen for a result, while other links
 * either load in the page or go to another app.
 */
package com.telnofen.plus.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnofen.plus.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** What the page's links and load errors do (CustomWebViewClient). */
public class LinkRoutingTest extends WebCase {

    @Test
    public void payLinkOpensThePayScreenWhoseLinksStayInIt() {
        WebviewActivity web = mainScreen();
        WebView page = page(web);
        // True means the client handled the link itself rather than letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, webUrl() + "/buy/point?item=3"));

        // Peeking leaves the record in place so that nextForResult can still take it; request code
        // 700 marks a pay screen.
        ShadowActivity.IntentForResult started = shadowOf(web).peekNextStartedActivityForResult();
        assertEquals(700, started.requestCode);
        WebviewActivity pay = nextForResult(web, WebviewActivity.class);
        // The query is dropped, so /buy/point?item=3 opens /buy/point.
        assertEquals(webUrl() + "/buy/point", lastUrl(pay));
        WebView payPage = page(pay);
        shadowOf(payPage).getWebViewClient().shouldOverrideUrlLoading(payPage, webUrl() + "/buy/ticket");
        assertEquals(webUrl() + "/buy/ticket", lastUrl(pay));
        // A pay link inside the pay screen loads there and starts no further screen.
        assertNull(shadowOf(pay).getNextStartedActivityForResult());
    }

    @Test
    public void payScreenClosedByItsPageLeavesTheNextPayLinkToANewPayScreen() {
        WebviewActivity web = mainScreen();
        WebView page = page(web);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, webUrl() + "/buy/point");
        // The intent is kept so the result can be delivered for it later, as the system would
        // after the pay screen closes.
        Intent payIntent = shadowOf(web).peekNextStartedActivityForResult().intent;
        WebviewActivity pay = nextForResult(web, WebviewActivity.class);
        bridge(pay).callModalClose();
        idleMainLooper();
        assertTrue(pay.isFinishing());
        // Only after the RESULT_OK comes back does the next pay link start a new pay screen with
        // code 700 again.
        shadowOf(web).receiveResult(payIntent, Activity.RESULT_OK, null);

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, webUrl() + "/buy/ticket"));
        assertEquals(700, shadowOf(web).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void storeOutsideAppAndLoginLinksAndPlainLinks() {
        WebviewActivity web = mainScreen();
        WebView page = page(web);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // A store web link becomes a market: link with the same id.
        client.shouldOverrideUrlLoading(page, "https://play.google.com/store/apps/details?id=com.example.app");
        assertEquals("market://details?id=com.example.app", shadowOf(app()).getNextStartedActivity().getDataString());

        // The outlink scheme is swapped for http and the link is opened with ACTION_VIEW.
        client.shouldOverrideUrlLoading(page, "outlink://www.example.com/notice");
        Intent out = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://www.example.com/notice", out.getDataString());

        // A login-scheme link goes to another app unchanged.
        client.shouldOverrideUrlLoading(page, "nidlogin://access.naver.com");
        assertEquals("nidlogin://access.naver.com", shadowOf(app()).getNextStartedActivity().getDataString());

        // An intent: URL turns into the store page of the package it names.
        client.shouldOverrideUrlLoading(page, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        assertEquals("market://details?id=com.example.scanner", shadowOf(app()).getNextStartedActivity().getDataString());

        // The OAuth page loads in place, and the page's user agent then contains Chrome/18.0.
        String oauth = "https://accounts.google.com/o/oauth2/auth?client_id=x";
        client.shouldOverrideUrlLoading(page, oauth);
        assertEquals(oauth, lastUrl(web));
        assertTrue(page.getSettings().getUserAgentString().contains("Chrome/18.0"));

        // Site links load in the page with the app_name header.
        client.shouldOverrideUrlLoading(page, webUrl() + "/product/501");
        assertEquals(webUrl() + "/product/501", lastUrl(web));
        assertEquals("telnofen_v7_pluse", shadowOf(page).getLastAdditionalHttpHeaders().get("app_name"));

    }

    @Test
    public void outsideSiteOpensInTheBrowserAndAStoreLinkWithNoStoreIsNoCrash() {
        WebviewActivity web = mainScreen();
        WebView page = page(web);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // A site outside webUrl opens in the browser while the page stays where it was.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.example.com/notice"));
        Intent out = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.example.com/notice", out.getDataString());
        assertEquals(webUrl(), lastUrl(web));

        // With this set, Robolectric throws when no activity resolves an intent, so the store link
        // must fail without closing the screen.
        shadowOf(app()).checkActivities(true);
        client.shouldOverrideUrlLoading(page, "market://details?id=com.example.app");
        assertFalse(web.isFinishing());
    }

    @Test
    public void loadErrorShowsTheErrorPageWhoseButtonGoesHome() throws Exception {
        WebviewActivity web = mainScreen();
        WebView page = page(web);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", webUrl());
        assertEquals("file:///android_asset/error.html", lastUrl(web));
        // The asset's button calls the bridge method used below.
        try (InputStream errorPage = app().getAssets().open("error.html")) {
            assertTrue(new String(errorPage.readAllBytes(), StandardCharsets.UTF_8).contains("onclick=\"app.callErrorHome()\""));
        }
        bridge(web).callErrorHome();
        waitMain(50);
        assertEquals(webUrl(), lastUrl(web));
    }
}
