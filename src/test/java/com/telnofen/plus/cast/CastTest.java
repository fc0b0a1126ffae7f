/*
 * Robolectric tests of casting without Play services. The app must start and play with Cast off,
 * and the cast playlist popup must hand its pick back as result 600. CastSzData must survive a
 * JSON round trip, and the mini controller must draw times, progress and the next-episode box from
 * progress updates. The cast pay popup must chain buy checks and send buy pages to the main
 * screen. Helpers reach the page's app JavaScript bridge and set private CastMiniController fields
 * by reflection, in place of what a cast device would report.
 */
package com.telnofen.plus.cast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaStatus;
import com.telnofen.plus.AppCase;
import com.telnofen.plus.R;
import com.telnofen.plus.Webview.Custom.JavaScriptInterface;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.chormecast.CastMiniController;
import com.telnofen.plus.chormecast.data.CastSzData;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.player.Player;
import com.telnofen.plus.player.PlayerActivity;
import com.telnofen.plus.player.PlayerPopupActivity;
import com.telnofen.plus.player.data.PlayerSzSetData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app without the Cast framework (as here: no Play services), the cast playlist's result 600, and the cast rules that need no device. */
public class CastTest extends AppCase {

    /**
     * Looks up the object the WebView registered under the name app, the one page scripts call.
     */
    private static JavaScriptInterface bridge(Activity a) {
        return (JavaScriptInterface) shadowOf(find(a.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("app");
    }

    private static PlayerSzSetData startedPlayer(Activity from) {
        // Consumes the next started-for-result intent, so a test that still needs that intent
        // peeks at it first.
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(PlayerActivity.class.getName(), r.intent.getComponent().getClassName());
        // 500 is the request code the main screen uses to start the player.
        assertEquals(500, r.requestCode);
        return (PlayerSzSetData) r.intent.getSerializableExtra("opts");
    }

    @Test
    public void appStartsAndPlaysWithTheCastFrameworkUnavailable() throws Exception {
        // Starting the site first lets the player's streaming request reach it.
        site();
        WebviewActivity web = mainScreen();
        // Robolectric has no Play services, so BaseApplication's CastContext probe failed and no
        // screen builds a Cast manager.
        assertFalse(Common.is_cast_api);
        assertNull(web.oCastManager);
        assertEquals(View.GONE, web.findViewById(R.id.home_media_route_button).getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.cast_mini_controller).getVisibility());

        bridge(web).callPlayer("", "vod", "501", "1001", "movie", "7001", "", "", "", "Y", "", "Y", 0, "N");
        waitMain(50);
        // Peeked before startedPlayer consumes it, so the same intent can start the player below.
        ShadowActivity.IntentForResult r = shadowOf(web).peekNextStartedActivityForResult();
        assertEquals("1001", startedPlayer(web).productInfo_seq);

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, r.intent).setup().get();
        assertNull(player.oCastManager);
        assertEquals(View.GONE, player.findViewById(R.id.home_media_route_button_warp).getVisibility());
        // The streaming request arrives asynchronously, so this polls up to 100 times, 50 ms
        // apart, for order code OC1001 to reach the site.
        for (int i = 0; i < 100 && !site().requests().toString().contains("order_code=OC1001"); i++) waitMain(50);
        assertTrue(site().requests().toString().contains("api=getStreaming&mob_size=1000&order_code=OC1001"));
    }

    @Test
    public void castPlaylistPickComesBackAsResult600AndStartsThatTitle() throws Exception {
        site();
        WebviewActivity web = mainScreen();
        // The popup opens the cast playlist page for product 502, as the main screen would.
        Intent open = new Intent(web, PlayerPopupActivity.class).putExtra("type", "castplaylist")
                .putExtra("url", web.getString(R.string.cast_playlist_url) + "?product_seq=502");
        PlayerPopupActivity popup = Robolectric.buildActivity(PlayerPopupActivity.class, open).setup().get();

        // A title picked in the playlist ends the popup with its result instead of starting the
        // player there.
        bridge(popup).callPlayer("", "vod", "502", "2001", "tv", "7002", "", "", "", "Y", "", "Y", 2, "N");
        waitMain(50);
        assertTrue(popup.isFinishing());
        // Robolectric does not deliver results between activities, so the popup's result code and
        // intent are passed to the main screen by hand under request 600.
        shadowOf(web).callOnActivityResult(600, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertEquals("2001", startedPlayer(web).productInfo_seq);

        // closing the list starts nothing
        shadowOf(web).callOnActivityResult(600, Activity.RESULT_OK, new Intent().putExtra("type", "playerListPopupClose"));
        // getNextStartedActivityForResult returns null when nothing was started after the previous
        // intent was consumed.
        assertNull(shadowOf(web).getNextStartedActivityForResult());
    }

    @Test
    public void castDataTravelsAsJsonAndAMissingFieldLeavesTheOthersRead() throws Exception {
        CastSzData d = new CastSzData.Builder().setTitle("Color Bars 1").setSubTitle("1화").setUrl("http://h/e1.m3u8")
                .imgUrl("http://h/i.jpg").setbigImageUrl("http://h/b.jpg").setMetadata_type("tv").setProductInfo_seq("2001")
                .setOrder_code("OC2001").setProduct_seq("502").setNextvod_viewtime(60).setContent_type("application/x-mpegurl")
                .setSoon_time(90).build();
        // The data goes through a JSON string and back, so all twelve fields joined by | must
        // match what the builder set.
        CastSzData back = CastSzData.getCastSzData(new JSONObject(CastSzData.getJsonData(d).toString()));
        assertEquals("Color Bars 1|1화|http://h/e1.m3u8|http://h/i.jpg|http://h/b.jpg|tv|2001|OC2001|502|60|application/x-mpegurl|90",
                back.title + "|" + back.subTitle + "|" + back.url + "|" + back.imgUrl + "|" + back.bigImageUrl + "|" + back.metadata_type
                        + "|" + back.productInfo_seq + "|" + back.order_code + "|" + back.product_seq + "|" + back.nextvod_viewtime
                        + "|" + back.content_type + "|" + back.soon_time);

        // a receiver's numbers may come as text
        JSONObject text = CastSzData.getJsonData(d).put("nextvod_viewtime", "120");
        assertEquals(120, CastSzData.getCastSzData(text).nextvod_viewtime);

        // a movie without subtitle: the key is left out and only that field stays unset
        CastSzData movie = new CastSzData.Builder().setTitle("Test Card").setUrl("http://h/m.mp4").setMetadata_type("movie").build();
        JSONObject json = CastSzData.getJsonData(movie);
        assertFalse(json.has("subTitle"));
        CastSzData part = CastSzData.getCastSzData(json);
        assertEquals("Test Card", part.title);
        assertNull(part.subTitle);
        assertEquals("http://h/m.mp4", part.url);
        assertEquals("movie", part.metadata_type);

        // the old link player's cast item is typed as an mp4 video
        assertEquals("video/mp4", new com.telnofen.plus.chromecast.CastManager(app())
                .buildMediaInfo("Test Card", "", "http://h/m.mp4", "http://h/i.jpg", "http://h/s.jpg").getContentType());
    }

    @Test
    public void miniControllerShowsTimesProgressAndTheNextEpisodeNearTheEnd() throws Exception {
        // The main screen is enough here, because the controller's fields are set directly and no
        // cast device or site is needed.
        WebviewActivity web = mainScreen();
        CastMiniController mini = web.findViewById(R.id.cast_mini_controller);
        mini.init(web, null);
        // the bar never shows before an item's data has been drawn
        mini.controllerBarShow();
        assertEquals(View.GONE, mini.getVisibility());

        // what the remote client's status and the next-episode answer set
        set(mini, "cast_media_status", new MediaStatus.Builder().setPlayerState(MediaStatus.PLAYER_STATE_PLAYING).build());
        set(mini, "cast_data", new CastSzData.Builder().setMetadata_type("tv").setNextvod_viewtime(60).build());
        set(mini, "is_next_vod_data", true);
        // clientProgressListener is an inner class, so it is created through mini to reach the
        // controller's fields.
        CastMiniController.clientProgressListener progress = mini.new clientProgressListener();
        TextView now = web.findViewById(R.id.cast_play_time), total = web.findViewById(R.id.cast_total_time);
        SeekBar bar = web.findViewById(R.id.cast_seek_bar);
        View next = web.findViewById(R.id.cast_next_vod_box);

        // 900,000 of 3,600,000 ms is 15 of 60 minutes, so it shows 00:15:00, 01:00:00 and 25; with
        // 45 minutes left the next-episode box stays hidden.
        progress.onProgressUpdated(900_000, 3_600_000);
        assertEquals("00:15:00 01:00:00 25", now.getText() + " " + total.getText() + " " + bar.getProgress());
        assertEquals(View.GONE, next.getVisibility());
        // 50 s left is within nextvod_viewtime 60, so the box shows; 600 s left at 3,000,000 ms
        // hides it again.
        progress.onProgressUpdated(3_550_000, 3_600_000);
        assertEquals(View.VISIBLE, next.getVisibility());
        progress.onProgressUpdated(3_000_000, 3_600_000);
        assertEquals(View.GONE, next.getVisibility());
        // A zero duration draws nothing, so the time stays at 00:50:00 from the 3,000,000 ms
        // update.
        progress.onProgressUpdated(0, 0);
        assertEquals("00:50:00", now.getText().toString());

        // paused: nothing moves; a movie never offers a next episode
        set(mini, "cast_media_status", new MediaStatus.Builder().setPlayerState(MediaStatus.PLAYER_STATE_PAUSED).build());
        // While paused, the 1,000,000 ms update is ignored and 00:50:00 remains.
        progress.onProgressUpdated(1_000_000, 3_600_000);
        assertEquals("00:50:00", now.getText().toString());
        set(mini, "cast_media_status", new MediaStatus.Builder().setPlayerState(MediaStatus.PLAYER_STATE_PLAYING).build());
        set(mini, "cast_data", new CastSzData.Builder().setMetadata_type("movie").setNextvod_viewtime(60).build());
        // 10 s left would show the box for a tv item, but the movie keeps it hidden.
        progress.onProgressUpdated(3_590_000, 3_600_000);
        assertEquals(View.GONE, next.getVisibility());

        // past six hours the percentage still comes out right
        progress.onProgressUpdated(22_000_000, 24_000_000);
        // 22,000,000 × 100 exceeds the int range, so this checks that the percentage still comes
        // out as 91 (91.67 truncated).
        assertEquals(91, bar.getProgress());
    }

    /** The cast pay popup the app opened last (is_cast C), for that episode. */
    private static PlayerPopupActivity castPayPopup(Activity from, String productInfoSeq) throws Exception {
        Intent i = null;
        // The popup is started asynchronously after its check, so this polls up to 100 times, 30
        // ms apart, for the next started activity.
        for (int n = 0; n < 100 && i == null; n++) {
            waitMain(30);
            i = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(from.getString(R.string.ctx_pay_url) + "?productInfo_seq=" + productInfoSeq, i.getStringExtra("url"));
        // C marks a pay popup opened from the mini controller; the player's own pay popup uses Y.
        assertEquals("C", i.getStringExtra("is_cast"));
        return Robolectric.buildActivity(PlayerPopupActivity.class, i).setup().get();
    }

    @Test
    public void castPopupsPickedEpisodeIsBuyCheckedAndTheirBuyPageShowsOnTheMainScreen() throws Exception {
        site();
        WebviewActivity web = mainScreen();
        CastMiniController mini = web.findViewById(R.id.cast_mini_controller);
        mini.init(web, null);
        set(mini, "next_productInfo_seq", "2002");              // the next-episode answer's episode, not bought:
        web.findViewById(R.id.cast_next_vod_btn).performClick(); // the cast pay popup opens
        PlayerPopupActivity pay = castPayPopup(web, "2002");

        bridge(pay).playerListCallVod("3001");                  // another episode picked there: its own buy check
        waitMain(50);
        PlayerPopupActivity again = castPayPopup(web, "3001");
        // The picked episode 3001 gets its own getBuyCheck request before its pay popup opens.
        assertTrue(site().requests().toString().contains("api=getBuyCheck&productInfo_seq=3001"));

        bridge(again).buyPageCall("/buy/point?productInfo_seq=3001");
        waitMain(50);
        String main = web.getString(R.string.web_url);
        // The buy page path is loaded on the main screen's WebView under web_url, not in the
        // popup.
        assertEquals(main + "/buy/point?productInfo_seq=3001", shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        // the same choice from the player's cast pay popup (is_cast Y)
        Player player = Player.gi(app());
        // Pointing the Player singleton at the main screen makes its buyPageCall event load the
        // page there.
        player.setActivity(web);
        player.castDataEventCallback(new Player.CastDataEvent("buyPageCall", null, null, null, "/buy/ticket"));
        assertEquals(main + "/buy/ticket", shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    private static void set(Object o, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared in CastMiniController itself, not in its
        // parents.
        Field f = CastMiniController.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
