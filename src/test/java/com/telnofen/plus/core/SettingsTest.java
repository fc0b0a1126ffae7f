/*
 * Tests the settings screen that the web page opens. openFromPage() builds the main web screen and
 * keeps its WebView in page. It then calls the bridge's appSetting and returns the
 * SettingsActivity that call started. The first test reads the storage and version lines, confirms
 * the cache dialog, and checks that the page cache and site cookies are cleared. The second test
 * flips the network switch twice, checking the stored config_wifi_only value and Common's flags
 * each time.
 */
package com.telnofen.plus.core;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telnofen.plus.AppCase;
import com.telnofen.plus.MainActivity;
import com.telnofen.plus.R;
import com.telnofen.plus.Webview.Custom.JavaScriptInterface;
import com.telnofen.plus.activity.SettingsActivity;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen the page opens through the bridge's appSetting. */
public class SettingsTest extends AppCase {

    /**
     * Replaced on each openFromPage call; the cache test reads it afterwards to see whether
     * clearCache reached that WebView.
     */
    private WebView page;

    private SettingsActivity openFromPage() throws Exception {
        Common.is_web_first = true; // the page is already up: no splash over it
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("is_main", true)).setup().get();
        page = find(web.getWindow().getDecorView(), WebView.class);
        ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("app")).appSetting();
        waitMain(50);
        return next(SettingsActivity.class);
    }

    @Test
    public void showsStorageAndVersionAndClearsTheCacheForARestart() throws Exception {
        SettingsActivity settings = openFromPage();
        // The expected progress of 50 follows from these numbers: 2 GB of 4 GB is 2 * 100 / 4 =
        // 50.
        assertEquals("4GB 중 2GB 사용 가능 합니다", ((TextView) settings.findViewById(R.id.storagMsg)).getText().toString());
        assertEquals(50, ((ProgressBar) settings.findViewById(R.id.storagProgressBar)).getProgress());
        assertEquals("현재 버전 1.0", ((TextView) settings.findViewById(R.id.verMsg)).getText().toString());

        String site = app().getString(R.string.web_url);
        // Planted so that its removal after the cache clear can be checked.
        CookieManager.getInstance().setCookie(site, "sid=1");
        // With no launcher entry the restart intent is null, so the System.exit(0) after it is not reached.
        shadowOf(app().getPackageManager()).removeActivity(new ComponentName(app(), MainActivity.class));
        settings.findViewById(R.id.cache_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm handler before the results are checked.
        waitMain(0);
        assertTrue(shadowOf(page).wasClearCacheCalled());
        // A null cookie string means no cookie is left for the site.
        assertNull(CookieManager.getInstance().getCookie(site));
        assertEquals("앱이 재시작 됩니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiSwitchShowsAndWritesTheDownloadNetworkRule() throws Exception {
        Switch mobile = (Switch) openFromPage().findViewById(R.id.is_wifi_only);
        assertTrue(mobile.isChecked()); // default config_wifi_only N: mobile networks allowed
        // Reset first, so that a true value afterwards can only have come from this click.
        Common.network_change = false;
        mobile.performClick();
        assertEquals("Y", Prefs.gi(app()).get("config_wifi_only"));
        assertTrue(Common.config_wifi_only);
        assertTrue(Common.network_change);

        // A fresh screen must read back the saved "Y" and show the switch off.
        mobile = (Switch) openFromPage().findViewById(R.id.is_wifi_only);
        assertFalse(mobile.isChecked());
        mobile.performClick();
        assertEquals("N", Prefs.gi(app()).get("config_wifi_only"));
        // The second click reverses both the stored value and the in-memory flag.
        assertFalse(Common.config_wifi_only);
    }
}
