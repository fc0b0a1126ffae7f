package com.telnofen.plus.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.stubs.SiteServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * J11: the update check the main screen starts (GetServerConfig). Its server cannot be reached here, so the
 * request the app sends is held at the HTTP client and the test hands its response handler the answer.
 */
@Config(shadows = UpdateCheckTest.HeldRequests.class, instrumentedPackages = "com.loopj.android.http")
public class UpdateCheckTest extends WebCase {

    /** Holds the app's GET requests instead of sending them: their URL and response handler. */
    @Implements(AsyncHttpClient.class)
    public static class HeldRequests {
        static String url;
        static JsonHttpResponseHandler handler;

        @Implementation
        protected RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler) {
            HeldRequests.url = url;
            HeldRequests.handler = (JsonHttpResponseHandler) handler;
            return null;
        }
    }

    private SiteServer site;
    private SiteServer newerSite;

    @After
    public void stopSites() {
        if (site != null) site.stop();
        if (newerSite != null) newerSite.stop();
        HeldRequests.url = null;
        HeldRequests.handler = null;
    }

    private static JSONObject answer(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void mainScreenChecksForUpdatesAndGoesOnWhenTheServerIsOut() {
        WebviewActivity web = mainScreen();
        assertEquals("https://ssl.moviehub.example/APPMoviehubCombine/getConfig?v=7", HeldRequests.url);

        HeldRequests.handler.onFailure(0, null, new UnknownHostException("ssl.moviehub.example"), (JSONObject) null);
        idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(web.isFinishing());
        assertEquals(webUrl(), lastUrl(web));
    }

    @Test
    public void newerVersionAsksForTheUpdateAndForcedOneCannotBeDismissed() throws Exception {
        WebviewActivity web = mainScreen();
        JsonHttpResponseHandler app = HeldRequests.handler;

        // The site stand-in over its own data, on a port of its own (this test runs in a sandbox of its own).
        site = new SiteServer(Paths.get(System.getProperty("site.dir", "stubs/host")));
        site.startOn(0);
        app.onSuccess(200, null, answer("http://127.0.0.1:" + site.port() + "/APPMoviehubCombine/getConfig?v=7"));
        idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("1", Common.serverConfig.version_code);
        assertNull(ShadowDialog.getLatestDialog());

        Path dir = Files.createTempDirectory("site-newer");
        Files.write(dir.resolve("site-data.txt"), ("config version_code=2 | compulsion_update=Y | update_msg=Update now."
                + " | update_url=market://details?id=com.telnofen.plus | splash_img= | is_player_ad=N | is_trailer_ad=N"
                + " | is_preview_ad=N\n").getBytes(StandardCharsets.UTF_8));
        newerSite = new SiteServer(dir);
        newerSite.startOn(0);
        app.onSuccess(200, null, answer("http://127.0.0.1:" + newerSite.port() + "/APPMoviehubCombine/getConfig?v=7"));
        idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        idleMainLooper(1, TimeUnit.SECONDS);

        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update now.", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(update).isCancelable());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.telnofen.plus", store.getDataString());
        assertTrue(web.isFinishing());
    }
}
