package com.telnofen.plus.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.stubs.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The update check the main screen starts (GetServerConfig) asks the site stand-in's config, here over a
 * data file of the test's own; the app installed is version 1.
 */
public class UpdateCheckTest extends WebCase {

    private SiteServer configSite;

    @Before
    public void noConfigYet() {
        Common.serverConfig = null;
    }

    @After
    public void stopConfigSite() {
        if (configSite != null) configSite.stop();
    }

    /** The site stand-in on web_url's port, answering getConfig with these fields. */
    private void configSite(String versionCode, String compulsionUpdate) throws Exception {
        Path dir = Files.createTempDirectory("site-config");
        Files.write(dir.resolve("site-data.txt"), ("config version_code=" + versionCode + " | compulsion_update="
                + compulsionUpdate + " | update_msg=Update now. | update_url=market://details?id=com.telnofen.plus"
                + " | splash_img= | is_player_ad=N | is_trailer_ad=N | is_preview_ad=N\n").getBytes(StandardCharsets.UTF_8));
        configSite = new SiteServer(dir);
        configSite.startOn(SiteServer.DEFAULT_PORT);
    }

    /** The main screen once the app's config request has been answered, and the 2 s the dialog waits. */
    private WebviewActivity mainScreenWithConfig() throws Exception {
        WebviewActivity web = mainScreen();
        for (int i = 0; i < 40 && Common.serverConfig == null; i++) waitMain(50);
        idleMainLooper(3, TimeUnit.SECONDS);
        return web;
    }

    @Test
    public void noDialogWhenTheServerIsOutOrHasNoNewerVersion() throws Exception {
        WebviewActivity web = mainScreenWithConfig();
        assertNull(Common.serverConfig);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(web.isFinishing());
        assertEquals(webUrl(), lastUrl(web));

        configSite("1", "Y");
        web = mainScreenWithConfig();
        assertEquals("1", Common.serverConfig.version_code);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(web.isFinishing());
    }

    @Test
    public void newerForcedVersionCannotBeDismissedAndOpensTheStore() throws Exception {
        configSite("2", "Y");
        WebviewActivity web = mainScreenWithConfig();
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

    @Test
    public void newerVersionNotForcedCanBeDismissed() throws Exception {
        configSite("2", "N");
        mainScreenWithConfig();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(update);
        assertTrue(shadowOf(update).isCancelable());
    }
}
