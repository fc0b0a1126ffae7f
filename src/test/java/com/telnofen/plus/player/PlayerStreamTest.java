/*
 * Tests for titles streamed after the page's callPlayer and for the rules the player rests on:
 * playing from the resume time and reporting on close, opening the pay popup when a title is not
 * bought, choosing an HLS or progressive source from the URL, passing a cast result back to the
 * web screen and showing the server error dialog. All but the source test open the web screen
 * first, so requested() and reported() see only the requests made since then. The source test
 * starts the player straight through Player.gi(app()) just to have an activity.
 */
package com.telnofen.plus.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.telnofen.plus.R;
import com.telnofen.plus.player.data.PlayerSzSetData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A bought title streamed from the page's callPlayer; the rules it rests on. */
public class PlayerStreamTest extends PlayerCase {

    @Test
    public void boughtTitlePlaysFromItsResumeTimeAndReportsThePositionOnClose() throws Exception {
        openWeb();
        // Volley threads are counted before the player starts, so the end can check that the count
        // falls back once the calls are answered.
        long volley = volleyThreads();
        // openWeb() set OC2001's resume time to 1 s, so the ready player must sit at 1000 ms or
        // later.
        callPlayer("vod", "502", "2001", "tv", "7002", 0, "N");
        PlayerActivity player = nextForResult(web, PlayerActivity.class, 500);

        assertTrue(runUntilState(player, STATE_READY, 4000));
        assertTrue(exo(player).getCurrentPosition() >= 1000);
        assertEquals("Color Bars 1", ((TextView) player.findViewById(R.id.upper_title)).getText().toString());
        // The buy check, the streaming call and a segment of the HLS stream must all have reached
        // the site; their order is not checked.
        assertTrue(requested("api=getBuyCheck&productInfo_seq=2001"));
        assertTrue(requested("api=getStreaming&mob_size=1000&order_code=OC2001"));
        assertTrue(requested("/media/episode1_0.ts"));

        assertTrue(runUntil(() -> ticked(player), 3000));
        player.findViewById(R.id.playerClose).performClick();
        assertTrue(player.isFinishing());
        // After close the PlayerView holds no player.
        assertNull(exo(player));
        // The report on close carries a whole-second position of at least 1.
        assertTrue(runUntil(() -> reported("OC2001") >= 1, 3000));
        // the request queues of its server calls are stopped once answered
        assertTrue(runUntil(() -> volleyThreads() <= volley, 2000));
    }

    private static long volleyThreads() {
        // Counts the live threads whose class sits in Volley's package.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void notBoughtWithoutAPreviewLeftOpensThePayPopup() throws Exception {
        openWeb();
        // not bought, no preview asked: straight to the pay popup
        callPlayer("vod", "503", "3001", "movie", "7003", 0, "N");
        PlayerActivity player = nextForResult(web, PlayerActivity.class, 500);
        // The wait's result is not asserted; nextForResult fails if no popup was started.
        runUntil(() -> shadowOf(player).peekNextStartedActivityForResult() != null, 3000);
        PlayerPopupActivity popup = nextForResult(player, PlayerPopupActivity.class, 400);
        assertEquals("ctx_pay", popup.getIntent().getStringExtra("type"));
        assertEquals(webUrl() + "/storeFoxPlayer/ctxPay?productInfo_seq=3001", shadowOf(page(popup)).getLastLoadedUrl());
        // A title not bought with preview "N" asks for neither a preview nor a stream.
        assertFalse(requested("api=getPreview"));
        assertFalse(requested("api=getStreaming"));

        // preview asked but the title has none (used up): the pay popup too
        callPlayer("vod", "502", "2002", "tv", "7002", 0, "Y");
        PlayerActivity second = nextForResult(web, PlayerActivity.class, 500);
        runUntil(() -> shadowOf(second).peekNextStartedActivityForResult() != null, 3000);
        assertTrue(requested("api=getPreview&productInfo_seq=2002&product_seq=502"));
        assertEquals("ctx_pay", nextForResult(second, PlayerPopupActivity.class, 400).getIntent().getStringExtra("type"));
        assertNull(exo(second).getCurrentMediaItem());
    }

    @Test
    public void streamKindFollowsTheUrlsLastSegment() throws Exception {
        // The mp4 start only gives an activity; buildMediaSource picks HLS when the last path
        // segment ends in .m3u8, even with a query after it, and progressive when .m3u8 appears
        // only in a directory or there is no extension at all.
        Player.gi(app()).callPlayer(webUrl() + "/media/movie.mp4", "Test Card", "0", "");
        PlayerActivity player = next(PlayerActivity.class);
        assertTrue(player.buildMediaSource(Uri.parse(webUrl() + "/media/episode1.m3u8")) instanceof HlsMediaSource);
        assertTrue(player.buildMediaSource(Uri.parse(webUrl() + "/media/episode1.m3u8?t=1")) instanceof HlsMediaSource);
        assertTrue(player.buildMediaSource(Uri.parse(webUrl() + "/m3u8/movie.mp4")) instanceof ProgressiveMediaSource);
        assertTrue(player.buildMediaSource(Uri.parse(webUrl() + "/media/movie")) instanceof ProgressiveMediaSource);
    }

    @Test
    public void castPlayResultStartsThePlayerAgainWithoutACastSession() throws Exception {
        openWeb();
        callPlayer("vod", "501", "1001", "movie", "7001", 0, "N");
        PlayerActivity player = nextForResult(web, PlayerActivity.class, 500);
        // callCastPlayer with the player's own opts sets a result of type cast_play; once the web
        // screen gets that result, it starts the player again for request 500 with opts of the
        // same title, 1001.
        player.callCastPlayer(player.opts);
        Intent result = shadowOf(player).getResultIntent();
        assertEquals("cast_play", result.getStringExtra("type"));

        shadowOf(web).receiveResult(player.getIntent(), Activity.RESULT_OK, result);
        PlayerActivity again = nextForResult(web, PlayerActivity.class, 500);
        assertEquals("1001", ((PlayerSzSetData) again.getIntent().getSerializableExtra("opts")).productInfo_seq);
    }

    @Test
    public void serverErrorShowsTheErrorAndClosesThePlayer() throws Exception {
        openWeb();
        // Info seq 9999 makes the site answer with an error; the dialog shows errordata, and its
        // positive button finishes the player.
        callPlayer("vod", "501", "9999", "movie", "7001", 0, "N");
        PlayerActivity player = nextForResult(web, PlayerActivity.class, 500);
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null, 3000));
        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.errordata), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitMain(0);
        assertTrue(player.isFinishing());
    }

    static String webUrl() {
        return app().getString(R.string.web_url);
    }
}

