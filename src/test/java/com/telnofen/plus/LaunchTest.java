/*
 * Drives MainActivity as the launcher would and checks the web screen it starts. AppCase clears
 * Prefs after each test, so every test starts as a first run unless it sets the shortcut flag.
 */
package com.telnofen.plus;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.telnofen.plus.activity.SplashActivity;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.hlper.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher start, first and later runs. */
public class LaunchTest extends AppCase {

    /**
     * MainActivity only routes; the test takes the WebviewActivity it started and fails if another
     * screen started first.
     */
    private WebviewActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return next(WebviewActivity.class);
    }

    @Test
    public void firstRunAddsShortcutAndOpensPrefsPageUnderTheSplash() throws Exception {
        WebviewActivity web = launch();
        // On a first run the first broadcast must be the home-screen shortcut request, and the
        // flag is then recorded as Y so later runs skip it.
        Intent shortcut = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Y", Prefs.gi(app()).get("cinefox_icon"));

        WebView page = find(web.getWindow().getDecorView(), WebView.class);
        String webUrl = app().getString(R.string.web_url);
        assertEquals(webUrl + "/app/webview/prefs", shadowOf(page).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertEquals("telnofen_v7_pluse", headers.get("app_name"));
        assertTrue(headers.get("agent").contains("device_model"));

        // The splash is started after the web screen, so it is next in the record. It closes once
        // the prefs page reports finished and the 1500 ms wait runs the posted work, while the web
        // screen stays open.
        SplashActivity splash = next(SplashActivity.class);
        shadowOf(page).getWebViewClient().onPageFinished(page, webUrl + "/app/webview/prefs");
        waitMain(1500);
        assertTrue(splash.isFinishing());
        assertFalse(web.isFinishing());
    }

    @Test
    public void aKeyOtherThanBackLeavesTheSplashToClose() throws Exception {
        WebviewActivity web = launch();
        SplashActivity splash = next(SplashActivity.class);
        // A volume key neither closes the web screen nor ends the splash early; the splash still
        // closes by itself within 3.5 s.
        splash.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(web.isFinishing());
        waitMain(3500);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunOpensTheSiteRoot() {
        Prefs.gi(app()).set("cinefox_icon", "Y");
        WebviewActivity web = launch();
        // With the flag already Y, no shortcut broadcast is sent and the site root is loaded
        // instead of the prefs page.
        assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());
        WebView page = find(web.getWindow().getDecorView(), WebView.class);
        assertEquals(app().getString(R.string.web_url), shadowOf(page).getLastLoadedUrl());
    }
}
