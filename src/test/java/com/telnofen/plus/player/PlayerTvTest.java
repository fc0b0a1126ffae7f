/*
 * Drives the player screen through Robolectric for a tv title's episodes, the playlist popup, a
 * movie's end screen and picture-in-picture on leaving. Each test opens the web screen and calls
 * the player with a call type, product and episode numbers and a title type. It then takes the
 * PlayerActivity the web screen started for a result and waits for a playback state before
 * checking views, requests seen by the test site and the popups the player starts. The private
 * helpers read a popup's WebView and hand a popup's result back to the player, so popup() must run
 * before returnResult() for the same popup.
 */
package com.telnofen.plus.player;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.telnofen.plus.R;
import com.telnofen.plus.Webview.Custom.JavaScriptInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Episodes of a tv title, the playlist popup, the end screen and picture-in-picture. */
public class PlayerTvTest extends PlayerCase {

    /**
     * Returns the object registered under the name "app" on the WebView found under the popup's
     * decor view, so a test can call it the way the popup's page script would.
     */
    private static JavaScriptInterface bridge(PlayerPopupActivity popup) {
        return (JavaScriptInterface) shadowOf(find(popup.getWindow().getDecorView(), android.webkit.WebView.class)).getJavascriptInterface("app");
    }

    /**
     * The last URL the popup's WebView loaded shows which web page the popup was asked for, for
     * example the pay page for productInfo_seq=2002.
     */
    private static String url(PlayerPopupActivity popup) {
        return shadowOf(find(popup.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl();
    }

    /**
     * Polls up to 4000 ms for the player to start any activity for a result, then takes it as a
     * PlayerPopupActivity; if nothing starts in time the assertion fails the test.
     */
    private static PlayerPopupActivity popup(PlayerActivity player) throws Exception {
        assertTrue(runUntil(() -> shadowOf(player).peekNextStartedActivityForResult() != null, 4000));
        return nextForResult(player, PlayerPopupActivity.class, 400);
    }

    /**
     * Idling the main looper first lets work the popup posted run before its result code and
     * result intent are read. The popup's own intent is passed as the request, so the player
     * handles it as the answer to that popup.
     */
    private static void returnResult(PlayerPopupActivity popup, PlayerActivity player) {
        waitMainNow();
        shadowOf(player).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    private static void waitMainNow() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static String webUrl() {
        return app().getString(R.string.web_url);
    }

    @Test
    public void nextEpisodeIsOfferedNearTheEndAndFollowsByItself() throws Exception {
        openWeb();
        // the next episode is offered in the last 3 s
        callPlayer("vod", "502", "2001", "tv", "7002", 3, "N");
        PlayerActivity player = nextForResult(web, PlayerActivity.class, 500);
        assertTrue(runUntilState(player, STATE_READY, 4000));
        assertEquals(View.VISIBLE, player.findViewById(R.id.playlist_btn_warp).getVisibility());

        assertTrue(runUntil(() -> player.findViewById(R.id.next_vod_layout).getVisibility() == View.VISIBLE, 2000, 5));
        // The offer comes from a next-episode request naming product 502 and the current episode
        // 2001, and the label puts the next title and a second line on separate rows.
        assertTrue(requested("api=getPlayListNextVodInfo&product_seq=502&sel_productInfo_seq=2001"));
        assertEquals("Color Bars 2\n바로보기", ((TextView) player.findViewById(R.id.next_text)).getText().toString());

        // at the end the next episode follows: not bought, so its pay popup opens
        PlayerPopupActivity pay = popup(player);
        // A buy check for episode 2002 comes before the pay page, so an unbought next episode goes
        // to payment instead of playing.
        assertTrue(requested("api=getBuyCheck&productInfo_seq=2002"));
        assertEquals(webUrl() + "/storeFoxPlayer/ctxPay?productInfo_seq=2002", url(pay));
    }

    @Test
    public void playlistPopupResumesOnCloseAndPlaysThePickedEpisode() throws Exception {
        openWeb();
        callPlayer("vod", "502", "2001", "tv", "7002", 0, "N");
        PlayerActivity player = nextForResult(web, PlayerActivity.class, 500);
        assertTrue(runUntilState(player, STATE_READY, 4000));

        player.findViewById(R.id.playlist_btn).performClick();
        // Opening the playlist pauses playback, and closing it through playerListPopupClose and
        // returning the result resumes it.
        assertFalse(exo(player).getPlayWhenReady());
        PlayerPopupActivity list = popup(player);
        assertEquals("playlist", list.getIntent().getStringExtra("type"));
        assertEquals(webUrl() + "/storeFoxPlayer/playList?product_seq=502", url(list));
        bridge(list).playerListPopupClose();
        returnResult(list, player);
        assertTrue(exo(player).getPlayWhenReady());

        player.findViewById(R.id.playlist_btn).performClick();
        list = popup(player);
        // Picking episode 2002 in the list ends on the same pay popup that the automatic next
        // episode reaches.
        bridge(list).playerListCallVod("2002");
        returnResult(list, player);
        PlayerPopupActivity pay = popup(player);
        assertEquals(webUrl() + "/storeFoxPlayer/ctxPay?productInfo_seq=2002", url(pay));
    }

    @Test
    public void endOfAMovieShowsTheRecommendationWhichOpensOnItsButton() throws Exception {
        openWeb();
        callPlayer("vod", "501", "1001", "movie", "7001", 0, "N");
        PlayerActivity player = nextForResult(web, PlayerActivity.class, 500);
        assertTrue(runUntilState(player, STATE_ENDED, 6000));

        assertTrue(runUntil(() -> player.findViewById(R.id.rc_video_layout).getVisibility() == View.VISIBLE, 3000));
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_end).getVisibility());
        assertTrue(requested("api=getRecommendAPP&product_seq=501"));
        assertEquals("Preview Only", ((TextView) player.findViewById(R.id.rc_title)).getText().toString());
        // The recommendation plays its own clip in a second PlayerView whose player is separate
        // from the main one, so it is checked for READY and for the preview media on its own.
        com.google.android.exoplayer2.Player clip = ((com.google.android.exoplayer2.ui.PlayerView) player.findViewById(R.id.rcVideoView)).getPlayer();
        assertTrue(runUntil(() -> clip.getPlaybackState() == STATE_READY, 3000));
        assertTrue(clip.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/media/preview.mp4"));

        // The recommendation button runs a buy check for the recommended item 3001, opens its pay
        // page and hides the end screen.
        player.findViewById(R.id.rc_btn).performClick();
        PlayerPopupActivity pay = popup(player);
        assertTrue(requested("api=getBuyCheck&productInfo_seq=3001"));
        assertEquals(webUrl() + "/storeFoxPlayer/ctxPay?productInfo_seq=3001", url(pay));
        assertEquals(View.GONE, player.findViewById(R.id.player_end).getVisibility());
    }

    /** The movie's player screen, kept to be paused as when the user leaves it. */
    private ActivityController<PlayerActivity> playingMovie() throws Exception {
        openWeb();
        callPlayer("vod", "501", "1001", "movie", "7001", 0, "N");
        // The screen is built with an ActivityController from the intent the web screen started,
        // instead of nextForResult, so the tests can drive its lifecycle with pause().
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(web).getNextStartedActivityForResult().intent).setup();
        PlayerActivity player = screen.get();
        assertTrue(runUntilState(player, STATE_READY, 4000));
        return screen;
    }

    @Test
    public void leavingWhilePlayingGoesToPictureInPicture() throws Exception {
        ActivityController<PlayerActivity> screen = playingMovie();
        PlayerActivity player = screen.get();

        // Pausing while playing puts the activity into picture-in-picture. The test then calls
        // onPictureInPictureModeChanged itself, after which playback carries on and the upper
        // controls are gone.
        screen.pause();
        assertTrue(player.isInPictureInPictureMode());
        player.onPictureInPictureModeChanged(true);
        assertTrue(exo(player).getPlayWhenReady());
        assertEquals(View.GONE, player.findViewById(R.id.upper_layout).getVisibility());
    }

    @Test
    public void leavingDuringACallStaysOutOfPictureInPicture() throws Exception {
        ActivityController<PlayerActivity> screen = playingMovie();
        PlayerActivity player = screen.get();

        // With the phone ringing, the same pause leaves the activity out of picture-in-picture.
        shadowOf((TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        screen.pause();
        assertFalse(player.isInPictureInPictureMode());
    }
}
