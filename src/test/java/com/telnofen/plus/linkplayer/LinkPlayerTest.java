/*
 * Exercises PlayerActivity under Robolectric, where the test plays the video engine's part: it
 * sets the duration, fires the prepared and completion listeners, and moves the position with
 * seekTo. Resume positions come from intent extras, soon_time in seconds and stime in
 * milliseconds. On leaving, the player saves either to the MediaStore bookmark or to the local
 * site server, which the test reads back through the getBuyCheck endpoint and the server's request
 * log. Swipes send raw touch sequences to test brightness, volume, seeking and the lock. Other
 * tests cover the preview end time, the count of Timer threads after a second prepare, and a save
 * made before the video was ready.
 */
package com.telnofen.plus.linkplayer;

import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telnofen.plus.AppCase;
import com.telnofen.plus.Data.ServerConfigData;
import com.telnofen.plus.R;
import com.telnofen.plus.activity.PlayerActivity;
import com.telnofen.plus.activity.SchemeActivity;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.hlper.Common;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The `streaming` link plays in the old link player (activity.PlayerActivity). Robolectric's
 * VideoView has no video engine: the test plays its part (prepared, position, completion) through
 * the ShadowVideoView. The order_code save goes to the site stand-in, whose getBuyCheck gives it back.
 */
public class LinkPlayerTest extends AppCase {

    @After
    public void clearConfig() {
        // Common.serverConfig is static, so it is cleared after each test to keep one test's
        // config from leaking into the next.
        Common.serverConfig = null;
    }

    /** The resume position (seconds) the stand-in gives back for OC1001 once it reads {@code expected}, else its last answer. */
    private String keptSoonTime(String expected) throws Exception {
        // Polls up to 50 rounds, each after waitMain(50), until the server's soon_time equals
        // expected, and returns the last answer either way so the caller's assertEquals shows any
        // mismatch; optString gives an empty string when the field is missing.
        String kept = null;
        for (int i = 0; i < 50 && !expected.equals(kept); i++) {
            waitMain(50);
            // web_url must reach the same server that received the save, for product 1001.
            try (InputStream in = new URL(app().getString(R.string.web_url)
                    + "/storeFoxPlayer/cfVideojs?api=getBuyCheck&productInfo_seq=1001").openStream()) {
                kept = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").optString("soon_time");
            }
        }
        return kept;
    }

    /** The position saves the stand-in has received in this test class. */
    private List<String> saves() throws Exception {
        // Keeps only setSoonTime calls from the site log; callers compare counts before and after
        // an action to isolate its saves.
        return site().requests().stream().filter(r -> r.startsWith("/storeFoxContentsBuy/setSoonTime")).collect(Collectors.toList());
    }

    private String movie() throws Exception {
        return "http://127.0.0.1:" + site().port() + "/media/movie.mp4";
    }

    private static ActivityController<PlayerActivity> player(Intent extras) {
        // setup runs create, start and resume and makes the activity visible, so the player is on
        // screen before the test drives it.
        return Robolectric.buildActivity(PlayerActivity.class, extras.setClass(app(), PlayerActivity.class)).setup();
    }

    private static VideoView video(PlayerActivity p) {
        return p.findViewById(R.id.videoview);
    }

    /** The video engine reports the video ready (600 s long). */
    private static void prepared(PlayerActivity p) {
        ShadowVideoView v = shadowOf(video(p));
        // The 600000 ms duration is what the time labels and swipe seeks are computed from; the
        // listener gets a new, unused MediaPlayer.
        v.setDuration(600000);
        v.getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    private static void swipe(View v, float x0, float y0, float x1, float y1) {
        // A down, one move and an up, 10 ms apart; the single move carries the whole displacement.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static String text(PlayerActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void streamingLinkPlaysFromSoonTimeSavesByOrderCodeAndClosesAfterTheAd() throws Exception {
        // The server's config allows player ads; the link asks for one.
        ServerConfigData.gi().set(new JSONObject("{\"result\":\"success\",\"data\":{\"info\":{\"version_code\":\"1\","
                + "\"compulsion_update\":\"N\",\"update_msg\":\"\",\"update_url\":\"\",\"splash_img\":\"\","
                + "\"is_player_ad\":\"Y\",\"is_trailer_ad\":\"N\",\"is_preview_ad\":\"N\"}}}"));
        // soon_time is 90 seconds, order_code OC1001 names the save, and is_ad=Y asks for the
        // interstitial; the media URL is encoded so its colon and slashes survive as one
        // parameter.
        Uri link = Uri.parse("telnofenplus://streaming?url=" + Uri.encode(movie())
                + "&title=" + Uri.encode("Movie One") + "&soon_time=90&order_code=OC1001&is_ad=Y");
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // SchemeActivity only forwards the link: it finishes itself, and the next started activity
        // is the player.
        assertTrue(scheme.isFinishing());
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, started).setup();
        PlayerActivity p = c.get();

        assertEquals(movie(), shadowOf(video(p)).getVideoPath());
        assertEquals("Movie One", text(p, R.id.vod_title));
        prepared(p);
        assertTrue(video(p).isPlaying());
        // The 90 s soon_time becomes a 90000 ms seek on prepare, and playback starts.
        assertEquals(90000, video(p).getCurrentPosition());
        // After 1200 ms the labels show 90 s as 00:01:30 and the 600 s duration as 00:10:00.
        waitMain(1200);
        assertEquals("00:01:30", text(p, R.id.play_time));
        assertEquals("00:10:00", text(p, R.id.total_time));

        // Completion finishes the screen with a toast and leaves mFullAd set; the field is
        // private, so it is read by reflection.
        shadowOf(video(p)).getOnCompletionListener().onCompletion(null);
        assertEquals("재생이 완료 되었습니다", ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
        Field ad = PlayerActivity.class.getDeclaredField("mFullAd");
        ad.setAccessible(true);
        assertNotNull("interstitial requested for after playback", ad.get(p));
        // A full teardown runs the save made on leaving.
        c.pause().stop().destroy();
        // Played to the end: the server is told to start over next time.
        assertEquals("0", keptSoonTime("0"));
    }

    @Test
    public void swipesChangeBrightnessVolumeAndPositionUnlessLockedAndViewSizeToggles() throws Exception {
        PlayerActivity p = player(new Intent().putExtra("path", movie()).putExtra("soon_time", "90").putExtra("is_scheme", "Y")).get();
        prepared(p);
        View screen = p.findViewById(R.id.player_main_layout);
        float w = p.getResources().getDisplayMetrics().widthPixels;
        float h = p.getResources().getDisplayMetrics().heightPixels;
        AudioManager audio = (AudioManager) p.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Volume starts at 5 so a downward swipe has room to fall to 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // Each vertical swipe covers half the screen height, enough to push brightness to the top
        // and volume from 5 to 0.
        swipe(screen, w / 4, h * 3 / 4, w / 4, h / 4);          // left half, up: brighter
        assertEquals(1f, p.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals("100", text(p, R.id.lightnessValueText));
        swipe(screen, w * 3 / 4, h / 4, w * 3 / 4, h * 3 / 4);  // right half, down: quieter
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("0", text(p, R.id.volumnValueText));
        swipe(screen, w / 4, h / 2, w * 3 / 4, h / 2);          // half the width right: +1/200 of 600 s
        // 90 s + 3 s = 93000 ms, shown in the seek label as 00:01:33.
        assertEquals(93000, video(p).getCurrentPosition());
        assertEquals("00:01:33", text(p, R.id.seeknowValueText));

        p.findViewById(R.id.lock_btn).performClick();
        assertEquals("화면 잠금 상태 입니다", ShadowToast.getTextOfLatestToast());
        // Advancing the main looper by one second lets the controls hide, so the top bar is GONE
        // while locked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, p.findViewById(R.id.top_layout).getVisibility());
        // While locked, brightness and seek swipes change nothing: the values stay at 1 and 93000.
        swipe(screen, w / 4, h / 4, w / 4, h * 3 / 4);
        swipe(screen, w / 4, h / 2, w * 3 / 4, h / 2);
        assertEquals(1f, p.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals(93000, video(p).getCurrentPosition());
        // A zero-length swipe acts as a tap.
        swipe(screen, w / 2, h / 2, w / 2, h / 2);              // a tap while locked shows the unlock bar
        assertEquals(View.VISIBLE, p.findViewById(R.id.lock_layout).getVisibility());
        p.findViewById(R.id.lock_open_btn).performClick();
        swipe(screen, w / 4, h / 4, w / 4, h * 3 / 4);          // unlocked: left half, down: darker
        assertEquals(0f, p.getWindow().getAttributes().screenBrightness, 0.001);

        ImageView size = p.findViewById(R.id.view_size);
        VideoView v = video(p);
        // An AT_MOST spec of 10 px: in screen-filling mode the view still measures to the display
        // width, and in normal mode it stays within 10.
        int small = View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST);
        size.performClick();                                    // screen-filling size
        // The icon switches on each tap, and its resource id shows which mode is active.
        assertEquals(R.mipmap.ic_view_day_white_48dp, shadowOf(size.getDrawable()).getCreatedFromResId());
        v.measure(small, small);
        assertEquals((int) w, v.getMeasuredWidth());
        size.performClick();                                    // back to the video's own size
        assertEquals(R.mipmap.ic_zoom_out_map_white_48dp, shadowOf(size.getDrawable()).getCreatedFromResId());
        v.measure(small, small);
        assertTrue(v.getMeasuredWidth() <= 10);
    }

    @Test
    public void resumesAtSoonTimeSecondsElseStimeElseStart() throws Exception {
        int[] seen = new int[3];
        // Three cases: a set soon_time wins over stime, an empty soon_time falls back to stime in
        // ms, and with both empty playback starts at 0.
        String[][] cases = {{"90", "5000"}, {"", "5000"}, {"", ""}};
        for (int i = 0; i < cases.length; i++) {
            PlayerActivity p = player(new Intent().putExtra("path", movie()).putExtra("is_scheme", "Y")
                    .putExtra("soon_time", cases[i][0]).putExtra("stime", cases[i][1])).get();
            prepared(p);
            seen[i] = video(p).getCurrentPosition();
        }
        assertEquals(90000, seen[0]);
        assertEquals(5000, seen[1]);
        assertEquals(0, seen[2]);
    }

    @Test
    public void previewCannotSeekAndStopsPastEtimeWithItsMessage() throws Exception {
        ActivityController<PlayerActivity> c = player(new Intent().putExtra("path", movie()).putExtra("is_scheme", "Y")
                .putExtra("is_preview", "Y").putExtra("etime", "30000"));
        PlayerActivity p = c.get();
        prepared(p);
        View screen = p.findViewById(R.id.player_main_layout);
        float w = p.getResources().getDisplayMetrics().widthPixels;
        // A horizontal swipe in preview mode leaves the position at 0.
        swipe(screen, w / 4, 100, w * 3 / 4, 100);
        assertEquals(0, video(p).getCurrentPosition());
        // Calling the seek bar listener as a user drag (fromUser true) gives the preview toast
        // instead of a seek.
        shadowOf((android.widget.SeekBar) p.findViewById(R.id.seekbar)).getOnSeekBarChangeListener()
                .onProgressChanged(p.findViewById(R.id.seekbar), 50, true);
        assertEquals("미리보기 중에는 이동이 불가능 합니다", ShadowToast.getTextOfLatestToast());

        video(p).seekTo(29000);                                 // the engine's clock
        waitMain(1200);
        // At 29 s, still under the 30000 ms etime, playback goes on after a tick.
        assertTrue(video(p).isPlaying());
        // Past etime the player stops and shows the end dialog, and its positive button finishes
        // the screen.
        video(p).seekTo(31000);
        waitMain(1200);
        assertTrue(!video(p).isPlaying());
        android.app.AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("미리보기가 완료 되었습니다\n구매후 이용해 주세요", shadowOf(end).getMessage().toString());
        end.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the button posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.isFinishing());
    }

    @Test
    public void leavingSavesByVideoidToTheMediaStoreElseByOrderCodeInSeconds() throws Exception {
        int before = saves().size();
        // A real file under DOWNLOAD_PATH, announced to the media scanner, gives a MediaStore row
        // whose _id serves as videoid.
        File file = new File(BaseApplication.DOWNLOAD_PATH, "Saved Movie.mp4");
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/host/media/movie.mp4").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        waitMain(100);
        String id;
        // Finds the scanned row by its _data path to get its _id.
        try (Cursor row = app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null)) {
            row.moveToFirst();
            id = row.getString(0);
        }

        // videoid wins over order_code: the bookmark (ms) goes to the MediaStore row, nothing to the server.
        ActivityController<PlayerActivity> local = player(new Intent().putExtra("path", file.getAbsolutePath())
                .putExtra("is_local", "Y").putExtra("videoid", id).putExtra("order_code", "OC1001"));
        prepared(local.get());
        // After a 42 s position, a tick, and pause and stop, the bookmark column must hold 42000
        // ms.
        video(local.get()).seekTo(42000);
        waitMain(1200);
        local.pause().stop();
        try (Cursor row = app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"bookmark"}, "_id = ?", new String[]{id}, null)) {
            row.moveToFirst();
            assertEquals(42000, row.getInt(0));
        }
        // The save count is unchanged, so nothing went to the server for the local play.
        assertEquals(before, saves().size());

        // No videoid: the position goes to the server as whole seconds, with the watched ticks.
        ActivityController<PlayerActivity> streamed = player(new Intent().putExtra("path", movie())
                .putExtra("is_scheme", "Y").putExtra("order_code", "OC1001"));
        prepared(streamed.get());
        // 125400 ms comes back from the server as 125 whole seconds.
        video(streamed.get()).seekTo(125400);
        waitMain(1200);
        streamed.pause().stop();
        assertEquals("125", keptSoonTime("125"));
        assertEquals(before + 1, saves().size());
        // The first save after the baseline carries play_time, which must be a positive number.
        Matcher ticks = Pattern.compile("play_time=(\\d+)").matcher(saves().get(before));
        assertTrue(ticks.find() && Integer.parseInt(ticks.group(1)) > 0);
    }

    private static long timerThreads() {
        // Counts live threads that carry java.util.Timer's default name prefix.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void preparedAgainItKeepsOneTimerAndClosedItNoLongerFollowsCalls() throws Exception {
        ActivityController<PlayerActivity> c = player(new Intent().putExtra("path", movie()).putExtra("is_scheme", "Y"));
        PlayerActivity p = c.get();
        prepared(p);
        // A baseline taken after the first prepare; a second prepare must not leave an extra Timer
        // thread, polled for up to 20 rounds of 50.
        long timers = timerThreads();
        prepared(p);                                            // back on the screen, the video prepares again
        for (int i = 0; i < 20 && timerThreads() > timers; i++) waitMain(50);
        assertEquals(timers, timerThreads());

        c.pause().stop().destroy();
        // After destroy, a call-state change to idle must not restart playback.
        shadowOf((TelephonyManager) app().getSystemService(android.content.Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(video(p).isPlaying());
    }

    @Test
    public void leftBeforeTheVideoIsReadyItKeepsTheResumePosition() throws Exception {
        // Paused and stopped before the video was ready, the player must still save the 77 s from
        // soon_time rather than 0.
        player(new Intent().putExtra("path", movie()).putExtra("is_scheme", "Y").putExtra("soon_time", "77")
                .putExtra("order_code", "OC1001")).pause().stop();
        assertEquals("77", keptSoonTime("77"));
    }
}
