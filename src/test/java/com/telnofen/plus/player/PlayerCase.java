package com.telnofen.plus.player;

import android.app.Activity;
import android.webkit.WebView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.telnofen.plus.AppCase;
import com.telnofen.plus.R;
import com.telnofen.plus.Webview.Custom.JavaScriptInterface;
import com.telnofen.plus.activity.WebviewActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the player tests: the web screen with its page bridge, the screens it starts for
 * a result, and running ExoPlayer on the site stand-in's streams (no decoders here: its clock runs
 * on Robolectric's, which advances while the main looper is idled).
 */
abstract class PlayerCase extends AppCase {
    static final int STATE_READY = Player.STATE_READY, STATE_ENDED = Player.STATE_ENDED;
    static final String COVER = "//127.0.0.1:18180/media/poster.jpg";

    WebviewActivity web;
    private int seen;

    WebviewActivity openWeb() throws Exception {
        site();
        // the stand-in keeps the positions earlier tests reported: back to its data file's
        resume("OC1001", 0);
        resume("OC2001", 1);
        seen = site().requests().size();
        web = mainScreen();
        return web;
    }

    private static void resume(String order, int seconds) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:18180/storeFoxContentsBuy/setSoonTime?order_code="
                + order + "&soon_time=" + seconds).openConnection();
        c.getInputStream().readAllBytes();
        c.disconnect();
    }

    WebView page(Activity a) {
        return find(a.getWindow().getDecorView(), WebView.class);
    }

    /** The page's app.callPlayer(...) for a logged-in user. */
    void callPlayer(String callType, String productSeq, String infoSeq, String type, String metaSeq, int nextViewTime, String isPreview) throws Exception {
        JavaScriptInterface js = (JavaScriptInterface) shadowOf(page(web)).getJavascriptInterface("app");
        js.callPlayer("", callType, productSeq, infoSeq, type, metaSeq, COVER, "", "", "Y", "", "Y", nextViewTime, isPreview);
        waitMain(50);
    }

    /** Builds the screen that from started for a result, checking the screen and request code. */
    static <T extends Activity> T nextForResult(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertTrue("expected " + type.getSimpleName() + " to start", r != null && type.getName().equals(r.intent.getComponent().getClassName()));
        assertEquals(requestCode, r.requestCode);
        return Robolectric.buildActivity(type, r.intent).setup().get();
    }

    static Player exo(Activity a) {
        return ((PlayerView) a.findViewById(R.id.videoView)).getPlayer();
    }

    /**
     * Runs the main looper with its clock for up to ms until cond holds; false when it never did.
     * The clock runs at half real time, as the Controller's position timer is a real-time
     * java.util.Timer (one tick a second) and the stand-in's videos are 2-3 s long.
     */
    static boolean runUntil(BooleanSupplier cond, long ms) throws InterruptedException {
        return runUntil(cond, ms, 25);
    }

    /** The same with the clock advancing step ms each 50 ms of real time (slow motion for the timer). */
    static boolean runUntil(BooleanSupplier cond, long ms, long step) throws InterruptedException {
        for (long t = 0; t < ms; t += step) {
            if (cond.getAsBoolean()) return true;
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return cond.getAsBoolean();
    }

    static boolean runUntilState(Activity a, int state, long ms) throws InterruptedException {
        return runUntil(() -> exo(a) != null && exo(a).getPlaybackState() == state, ms);
    }

    /** The player is ready on the media whose URL ends with path. */
    static boolean playing(Activity a, String path) {
        Player p = exo(a);
        return p != null && p.getPlaybackState() == Player.STATE_READY && p.getCurrentMediaItem() != null
                && p.getCurrentMediaItem().playbackProperties.uri.toString().endsWith(path);
    }

    /** A finger put down on a laid-out view at share of its width, then lifted there. */
    static void touch(android.view.View v, float share) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() * share, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The Controller's position timer has shown a playing position (HH:MM:SS) and kept it. */
    static boolean ticked(Activity a) {
        return ((android.widget.TextView) a.findViewById(R.id.play_time)).getText().length() == 8;
    }

    /** The last resume position (seconds) the site stand-in received for order, or -1. */
    int reported(String order) {
        int soon = -1;
        try {
            java.util.List<String> all = site().requests();
            for (String r : all.subList(seen, all.size())) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("setSoonTime\\?order_code=" + order + "&soon_time=(\\d+)").matcher(r);
                if (m.find()) soon = Integer.parseInt(m.group(1));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return soon;
    }

    boolean requested(String part) throws Exception {
        java.util.List<String> all = site().requests();
        for (String r : all.subList(seen, all.size())) if (r.contains(part)) return true;
        return false;
    }
}
