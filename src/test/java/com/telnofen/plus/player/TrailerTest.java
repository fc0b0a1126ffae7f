/*
 * Tests the trailer box that slides over the web screen and the separate TrailerPlayerActivity. A
 * "trailer" player call requests the trailer for a title type and number from the test site and
 * plays it in the box. While the box is open its translationY equals its height, and after it
 * closes translationY is 0 and the web screen's player is released. A title whose trailer can't be
 * played shows an error alert, and confirming the alert closes the box or finishes the screen.
 * trailerOf and screen build the options and the intent for the screen, and confirmErrorAfter
 * waits for an alert newer than the one passed in.
 */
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trailer box over the web page, and the trailer screen. */
public class TrailerTest extends PlayerCase {

    @Test
    public void trailerCallOpensTheBoxWhoseBuyButtonAsksThePageForThePlayer() throws Exception {
        openWeb();
        callPlayer("trailer", "501", "1001", "movie", "7001", 0, "N");
        View box = web.findViewById(R.id.trailer_view_box);
        // Waits for the web screen to play the trailer media, then checks that the trailer request
        // carried the title's type and number.
        assertTrue(runUntil(() -> playing(web, "/media/trailer.mp4"), 4000));
        assertTrue(requested("api=getTrailerr&metadata_type=movie&metadata_seq=7001"));
        // The box must first have a height, so a box that has not been laid out yet does not count
        // as open.
        assertTrue(runUntil(() -> box.getHeight() > 0 && box.getTranslationY() == box.getHeight(), 2000));

        web.findViewById(R.id.sbuy_button).performClick();
        // The buy button doesn't start the player itself: it loads a script call into the page,
        // and then the box closes and its player is released.
        assertEquals("javascript:callPlayer('vod')", shadowOf(page(web)).getLastLoadedUrl());
        assertTrue(runUntil(() -> box.getTranslationY() == 0 && exo(web) == null, 2000));

        // opened again from a product page (with history), the back key closes it
        shadowOf(page(web)).pushEntryToHistory(app().getString(R.string.web_url));
        shadowOf(page(web)).pushEntryToHistory(app().getString(R.string.web_url) + "/product/501");
        callPlayer("trailer", "501", "1001", "movie", "7001", 0, "N");
        assertTrue(runUntil(() -> exo(web) != null && box.getTranslationY() == box.getHeight(), 4000));
        assertTrue(exo(web).getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/media/trailer.mp4"));
        // A full down and up pair is sent. The back key closes the box and leaves the page history
        // alone, so goBack is never invoked.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(runUntil(() -> box.getTranslationY() == 0 && exo(web) == null, 2000));
        assertEquals(0, shadowOf(page(web)).getGoBackInvocations());
    }

    @Test
    public void titleWithoutTrailerIsFetchedAndAlertedAgainWhenReopened() throws Exception {
        openWeb();
        // There are two rounds. The alert must appear at each open, and the request count checked
        // after the loop shows the trailer is fetched again on reopening and not kept from the
        // first time.
        for (int open = 1; open <= 2; open++) {
            // Taking the latest dialog before the call lets the wait tell a new alert from an
            // older one.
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
        // getActivityInfo throws when the activity is not declared in the manifest, so a missing
        // declaration fails here before the screen is built.
        app().getPackageManager().getActivityInfo(new ComponentName(app(), TrailerPlayerActivity.class), 0);
        TrailerPlayerActivity trailer = Robolectric.buildActivity(TrailerPlayerActivity.class, screen(trailerOf("7001"))).setup().get();

        assertTrue(runUntil(() -> playing(trailer, "/media/trailer.mp4"), 4000));
        assertEquals(View.GONE, trailer.findViewById(R.id.videoViewBg).getVisibility());
        // Once playback ends, the screen finishes by itself within 5000 ms and its player is
        // released.
        assertTrue(runUntil(trailer::isFinishing, 5000));
        assertNull(exo(trailer));
    }

    @Test
    public void buyButtonDrawsAStyledLabel() throws Exception {
        openWeb();
        IconButton buy = web.findViewById(R.id.sbuy_button);
        buy.setText(new SpannableString("구매하기"));
        // There is no assertion: the test passes if the button draws a spanned label onto a 200 by
        // 48 bitmap without throwing.
        buy.draw(new Canvas(Bitmap.createBitmap(200, 48, Bitmap.Config.ARGB_8888)));
    }

    private static PlayerSzSetData trailerOf(String metadataSeq) {
        return new PlayerSzSetData.Builder().setCall_type("trailer").setMetadata_type("movie")
                .setMetadata_seq(metadataSeq).setCoverimg(COVER).build();
    }

    private static Intent screen(PlayerSzSetData opts) {
        return new Intent(app(), TrailerPlayerActivity.class).putExtra("opts", opts);
    }

    /** The error alert shown after shown, confirmed. */
    private static void confirmErrorAfter(Dialog shown) throws Exception {
        // Waits up to 4000 ms for a dialog other than shown, checks that its message is the error
        // text, then presses its positive button.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != shown, 4000));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.errordata), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void trailerThePlayerCannotReadIsAlertedAndClosed() throws Exception {
        openWeb();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Title 7004 is called with an empty episode number. Both the box and the screen alert the
        // error, and after the alert is confirmed the box is gone with its player and the screen
        // finishes.
        callPlayer("trailer", "504", "", "movie", "7004", 0, "N");
        confirmErrorAfter(shown);
        assertTrue(runUntil(() -> !web.is_trailer_view && exo(web) == null, 2000));

        shown = ShadowDialog.getLatestDialog();
        TrailerPlayerActivity trailer = Robolectric.buildActivity(TrailerPlayerActivity.class, screen(trailerOf("7004"))).setup().get();
        confirmErrorAfter(shown);
        assertTrue(runUntil(trailer::isFinishing, 1000));
    }

    @Test
    public void trailerLeftBeforeItsUrlArrivesIsNotPlayedAndAScreenWithoutOptsCloses() throws Exception {
        openWeb();
        // The trailer is asked for directly and the back press comes before its URL can arrive,
        // and the screen is paused straight after create. The request is still made, but no player
        // may appear on either within 1500 ms.
        web.getTrailerView(trailerOf("7001"));
        web.onBackPressed();
        TrailerPlayerActivity left = Robolectric.buildActivity(TrailerPlayerActivity.class, screen(trailerOf("7001"))).create().pause().get();
        assertTrue(left.isFinishing());
        assertFalse(runUntil(() -> exo(web) != null || exo(left) != null, 1500));
        assertTrue(requested("api=getTrailerr&metadata_type=movie&metadata_seq=7001"));

        // Without the "opts" extra the screen finishes during create.
        assertTrue(Robolectric.buildActivity(TrailerPlayerActivity.class).create().get().isFinishing());
    }
}
