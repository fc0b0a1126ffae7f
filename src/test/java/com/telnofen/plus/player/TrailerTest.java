package com.telnofen.plus.player;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telnofen.plus.R;
import com.telnofen.plus.hlper.IconButton;
import com.telnofen.plus.player.data.PlayerSzSetData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: the trailer box over the web page, and the trailer screen. */
public class TrailerTest extends PlayerCase {

    @Test
    public void trailerCallOpensTheBoxWhoseBuyButtonAsksThePageForThePlayer() throws Exception {
        openWeb();
        callPlayer("trailer", "501", "1001", "movie", "7001", 0, "N");
        View box = web.findViewById(R.id.trailer_view_box);
        assertTrue(runUntil(() -> playing(web, "/media/trailer.mp4"), 4000));
        assertTrue(requested("api=getTrailerr&metadata_type=movie&metadata_seq=7001"));
        assertTrue(runUntil(() -> box.getHeight() > 0 && box.getTranslationY() == box.getHeight(), 2000));

        web.findViewById(R.id.sbuy_button).performClick();
        assertEquals("javascript:callPlayer('vod')", shadowOf(page(web)).getLastLoadedUrl());
        assertTrue(runUntil(() -> box.getTranslationY() == 0 && exo(web) == null, 2000));

        // opened again from a product page (with history), the back key closes it
        shadowOf(page(web)).pushEntryToHistory(app().getString(R.string.web_url));
        shadowOf(page(web)).pushEntryToHistory(app().getString(R.string.web_url) + "/product/501");
        callPlayer("trailer", "501", "1001", "movie", "7001", 0, "N");
        assertTrue(runUntil(() -> exo(web) != null && box.getTranslationY() == box.getHeight(), 4000));
        assertTrue(exo(web).getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/media/trailer.mp4"));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(runUntil(() -> box.getTranslationY() == 0 && exo(web) == null, 2000));
        assertEquals(0, shadowOf(page(web)).getGoBackInvocations());
    }

    @Test
    public void titleWithoutTrailerIsFetchedAndAlertedAgainWhenReopened() throws Exception {
        openWeb();
        for (int open = 1; open <= 2; open++) {
            Dialog shown = ShadowDialog.getLatestDialog();
            callPlayer("trailer", "502", "2001", "tv", "7002", 0, "N");
            assertTrue("alert at open " + open, runUntil(() -> ShadowDialog.getLatestDialog() != shown, 3000));
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app().getString(R.string.errordata), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(runUntil(() -> !web.is_trailer_view, 2000));
        }
        assertEquals(2, site().requests().stream().filter(r -> r.contains("api=getTrailerr&metadata_type=tv&metadata_seq=7002")).count());
    }

    @Test
    public void trailerScreenPlaysTheTrailerOfItsOptsAndClosesAtTheEnd() throws Exception {
        site();
        app().getPackageManager().getActivityInfo(new ComponentName(app(), TrailerPlayerActivity.class), 0);
        PlayerSzSetData opts = new PlayerSzSetData.Builder().setCall_type("trailer").setMetadata_type("movie")
                .setMetadata_seq("7001").setCoverimg(COVER).build();
        TrailerPlayerActivity trailer = Robolectric.buildActivity(TrailerPlayerActivity.class,
                new Intent(app(), TrailerPlayerActivity.class).putExtra("opts", opts)).setup().get();

        assertTrue(runUntil(() -> playing(trailer, "/media/trailer.mp4"), 4000));
        assertEquals(View.GONE, trailer.findViewById(R.id.videoViewBg).getVisibility());
        assertTrue(runUntil(trailer::isFinishing, 5000));
        assertNull(exo(trailer));
    }

    @Test
    public void buyButtonDrawsAStyledLabel() throws Exception {
        openWeb();
        IconButton buy = web.findViewById(R.id.sbuy_button);
        buy.setText(new SpannableString("구매하기"));
        buy.draw(new Canvas(Bitmap.createBitmap(200, 48, Bitmap.Config.ARGB_8888)));
    }
}
