/*
 * Robolectric tests that drive the player screen of bought title 1001 through its controls: taps
 * on the touch layer, the play, replay and forward buttons, the seek bar with its sprite preview,
 * swipes, pinches, the brightness and volume bars, and the lock. Each test starts from playing(),
 * which opens the web screen, calls the page bridge for the title and waits for ExoPlayer to be
 * ready. Touches are built by event() and fed to one view in order by gesture(), while the
 * runUntil and waitMain loops advance the main looper's clock so the player and the position timer
 * move on. Results are read back from view visibility, player state, Prefs, the audio service and
 * the resume reports the local site recorded.
 */
package com.telnofen.plus.player;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.telnofen.plus.R;
import com.telnofen.plus.hlper.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The player's controls on a bought title (1001 has a sprite sheet). */
public class PlayerControlsTest extends PlayerCase {

    /**
     * openWeb() resets the site's resume positions and marks where this test's requests begin, so
     * reported() sees only the reports made from here on.
     */
    private PlayerActivity playing() throws Exception {
        openWeb();
        // Resume time 0 and preview "N": the player must be started for request code 500 and reach
        // STATE_READY within 4 s of looper time.
        callPlayer("vod", "501", "1001", "movie", "7001", 0, "N");
        PlayerActivity player = nextForResult(web, PlayerActivity.class, 500);
        assertTrue(runUntilState(player, STATE_READY, 4000));
        return player;
    }

    /**
     * xy holds one x,y pair per finger, so n is half its length (an odd trailing value is dropped
     * by the integer division); pointer ids follow pair order, which the index-1 POINTER_DOWN and
     * POINTER_UP actions in pinch() rely on.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = android.os.SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the trailing arguments are meta state 0,
        // button state 0, precision 1 by 1, device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Every event goes to the same view in the given order, so the view reads the sequence as one
     * gesture.
     */
    private static void gesture(View v, MotionEvent... events) {
        for (MotionEvent e : events) v.dispatchTouchEvent(e);
    }

    /** Two fingers spreading apart, the first from x 100 to xa then xb, where both lift. */
    private static void pinch(View touch, float xa, float xb) {
        // The second finger, at pointer index 1 (shifted into the action's index bits), moves from
        // 300 to 580 and then to 620; with xa 20 and xb 10 the gap between the fingers grows 200,
        // 560, 610, and with xa = xb = 100 it grows 200, 480, 520.
        gesture(touch, event(MotionEvent.ACTION_DOWN, 100, 100),
                event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100),
                event(MotionEvent.ACTION_MOVE, xa, 100, 580, 100),
                event(MotionEvent.ACTION_MOVE, xb, 100, 620, 100),
                event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xb, 100, 620, 100),
                event(MotionEvent.ACTION_UP, xb, 100));
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with that id.
     */
    private static int visibility(PlayerActivity p, int id) {
        return p.findViewById(id).getVisibility();
    }

    @Test
    public void buttonsAndSeekBarWithSpriteThumbnailsDriveThePlayback() throws Exception {
        PlayerActivity player = playing();
        View touch = player.findViewById(R.id.video_touch_layout);
        // A tap in the middle of the touch layer brings up both bars; waitMain(0) runs the work it
        // posts before visibility is read.
        touch(touch, 0.5f);
        waitMain(0);
        assertEquals(View.VISIBLE, visibility(player, R.id.upper_layout));
        assertEquals(View.VISIBLE, visibility(player, R.id.bottom_layout));

        // The big play button toggles playback: the first click pauses and the second resumes.
        player.findViewById(R.id.big_play_btn).performClick();
        assertFalse(exo(player).getPlayWhenReady());
        player.findViewById(R.id.big_play_btn).performClick();
        assertTrue(exo(player).getPlayWhenReady());

        // The replay button is pressed only after at least 1 s has played.
        assertTrue(runUntil(() -> exo(player).getCurrentPosition() >= 1000, 3000));
        player.findViewById(R.id.replay_btn).performClick();       // -10 s from under 10 s: back to the start
        // The seek text is set by the click itself, whereas the player's position needs looper
        // time before it falls under 500 ms.
        assertEquals("00:00:00", ((TextView) player.findViewById(R.id.seek_now_text)).getText().toString());
        assertTrue(runUntil(() -> exo(player).getCurrentPosition() < 500, 1000));

        // a drag on the seek bar shows the sprite tile of its position, seeks there and reports it
        SeekBar seekbar = player.findViewById(R.id.seekbar);
        ImageView preview = player.findViewById(R.id.previewImageView);
        // x lies 70% of the way along the track between the paddings; with a width of 500 and
        // paddings of 20, for example, x = 20 + 460 * 0.7 = 342.
        float x = seekbar.getPaddingLeft() + (seekbar.getWidth() - seekbar.getPaddingLeft() - seekbar.getPaddingRight()) * 0.7f;
        seekbar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, seekbar.getHeight() / 2f));
        // The preview shows as soon as the finger is down, but its tile arrives later, so the
        // drawable is waited for.
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(runUntil(() -> preview.getDrawable() != null, 3000));
        Drawable tile = preview.getDrawable();
        // The tile cut from the sprite sheet for this position is 64 by 36 pixels.
        assertEquals(64, tile.getIntrinsicWidth());
        assertEquals(36, tile.getIntrinsicHeight());
        // Lifting the finger hides the preview and seeks; the site must then receive the position
        // 2 in whole seconds for OC1001.
        seekbar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, seekbar.getHeight() / 2f));
        assertEquals(View.GONE, preview.getVisibility());
        assertTrue(runUntil(() -> exo(player).getCurrentPosition() >= 2000, 1000));
        assertTrue(runUntil(() -> reported("OC1001") == 2, 3000));

        // Skipping forward from past 2 s carries the player to its end.
        player.findViewById(R.id.forward_btn).performClick();
        assertTrue(runUntilState(player, STATE_ENDED, 2000));
    }

    @Test
    public void swipeSeeksPinchResizesAndLockKeepsOnlyTheLockBar() throws Exception {
        // The mode is stored before the player opens, so the new player reads FIT on start, as
        // checked two steps on.
        Prefs.gi(app()).set("player_resize", "RESIZE_MODE_FIT");
        PlayerActivity player = playing();
        View touch = player.findViewById(R.id.video_touch_layout);
        PlayerView video = player.findViewById(R.id.videoView);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, video.getResizeMode());

        // swipe to the right with the controls hidden: seeks forward and shows the time
        gesture(touch, event(MotionEvent.ACTION_DOWN, 20, 100), event(MotionEvent.ACTION_MOVE, 200, 100));
        // The overlay and its time text are checked while the finger is still down; the lift comes
        // afterwards.
        assertEquals(View.VISIBLE, visibility(player, R.id.seek_view_layout));
        assertFalse(((TextView) player.findViewById(R.id.seek_now_text)).getText().toString().isEmpty());
        gesture(touch, event(MotionEvent.ACTION_UP, 200, 100));

        // two fingers spreading apart: the picture fills the width, kept for the next player
        pinch(touch, 20, 10);
        // Spreading the fingers changes FIT to FIXED_WIDTH, shows the zoom_in toast and saves the
        // mode under player_resize for the next player.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, video.getResizeMode());
        assertEquals(app().getString(R.string.zoom_in), ShadowToast.getTextOfLatestToast());
        assertEquals("RESIZE_MODE_FIXED_WIDTH", Prefs.gi(app()).get("player_resize"));
        waitMain(1500);

        // lock: the bars go, a tap shows only the lock bar, swipes no longer seek
        touch(touch, 0.5f);
        waitMain(0);
        player.findViewById(R.id.lock_btn).performClick();
        waitMain(500);
        assertEquals(View.GONE, visibility(player, R.id.upper_layout));
        // A tap while locked shows only the lock bar and leaves the main bar hidden.
        touch(touch, 0.5f);
        waitMain(0);
        assertEquals(View.VISIBLE, visibility(player, R.id.upper_lock_layout));
        assertEquals(View.GONE, visibility(player, R.id.upper_layout));
        // Pausing first keeps the position still, so an unchanged position after the swipe shows
        // that the locked swipe did not seek.
        long at = exo(player).getCurrentPosition();
        exo(player).setPlayWhenReady(false);
        gesture(touch, event(MotionEvent.ACTION_DOWN, 20, 100), event(MotionEvent.ACTION_MOVE, 200, 100), event(MotionEvent.ACTION_UP, 200, 100));
        assertEquals(at, exo(player).getCurrentPosition());

        // Closing from the locked state finishes the screen.
        player.findViewById(R.id.playerClose2).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void brightnessAndVolumeBarsSetTheScreenAndSoundAndAreKept() throws Exception {
        PlayerActivity player = playing();
        // The tap shows the bars that hold the brightness and volume seek bars.
        touch(player.findViewById(R.id.video_touch_layout), 0.5f);
        waitMain(0);
        SeekBar brightness = player.findViewById(R.id.brightness_seekBar);
        SeekBar volume = player.findViewById(R.id.sound_seekBar);
        // A tap at 30% of the brightness bar sets the window brightness to progress / 100; a tap
        // at the far end of the volume bar sets the music stream to its maximum.
        touch(brightness, 0.3f);
        touch(volume, 1f);
        AudioManager audio = (AudioManager) app().getSystemService(android.content.Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(brightness.getProgress() / 100f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        int level = brightness.getProgress();
        // Only a level strictly between 20 and 40 passes, around the 30% tap.
        assertTrue(level > 20 && level < 40);
        player.findViewById(R.id.playerClose).performClick();

        // The volume is lowered to 1 while no player is open; the next player for the same title
        // must restore both the kept brightness level and the maximum volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        callPlayer("vod", "501", "1001", "movie", "7001", 0, "N");
        PlayerActivity again = nextForResult(web, PlayerActivity.class, 500);
        assertEquals(level, ((SeekBar) again.findViewById(R.id.brightness_seekBar)).getProgress());
        assertEquals(level / 100f, again.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** The watched ticks (play_time) of each report of an OC1001 position past 1 s (a player at its end reports 0). */
    private static List<Integer> watched() {
        // Every recorded request is scanned, not only those since openWeb; soon_time must start
        // with 1 to 9, so reports of 0 drop out, and the play_time values are kept in request
        // order.
        List<Integer> ticks = new ArrayList<>();
        try {
            for (String r : site().requests()) {
                Matcher m = Pattern.compile("setSoonTime\\?order_code=OC1001&soon_time=[1-9]\\d*&play_time=(\\d+)").matcher(r);
                if (m.find()) ticks.add(Integer.valueOf(m.group(1)));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return ticks;
    }

    @Test
    public void pausedPlayerKeepsItsPlaceWhenTheThumbIsTouchedAndCountsNoWatchedTime() throws Exception {
        PlayerActivity player = playing();
        // Waits until the timer has shown a time and at least 1 s has played; then a tap shows the
        // bars and the big button pauses.
        assertTrue(runUntil(() -> ticked(player) && exo(player).getCurrentPosition() >= 1000, 3000));
        touch(player.findViewById(R.id.video_touch_layout), 0.5f);
        waitMain(0);
        player.findViewById(R.id.big_play_btn).performClick();
        long at = exo(player).getCurrentPosition();

        // the thumb touched and let go where it is: the seek stays there, and paused time is not watched time
        SeekBar seekbar = player.findViewById(R.id.seekbar);
        // x is the thumb's current spot, taking progress as a share of 100, so the finger goes
        // down and up without moving.
        float x = seekbar.getPaddingLeft() + (seekbar.getWidth() - seekbar.getPaddingLeft() - seekbar.getPaddingRight()) * seekbar.getProgress() / 100f;
        seekbar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, seekbar.getHeight() / 2f));
        seekbar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, seekbar.getHeight() / 2f));
        // 2.5 s of looper time while paused; the position may drift by at most 100 ms.
        waitMain(2500);
        assertEquals(at, exo(player).getCurrentPosition(), 100);
        // before holds the watched ticks of every report so far; the report sent on close must
        // repeat the last of them, so the paused time added no ticks.
        List<Integer> before = watched();
        player.findViewById(R.id.playerClose).performClick();
        assertTrue(runUntil(() -> watched().size() > before.size(), 3000));
        assertEquals(before.get(before.size() - 1), watched().get(before.size()));
    }

    @Test
    public void pinchWhoseLastLiftIsATapStillLetsSwipesSeekOnceTheBarsHide() throws Exception {
        PlayerActivity player = playing();
        View touch = player.findViewById(R.id.video_touch_layout);
        // Paused, so no position change can come from playback while the gestures run.
        exo(player).setPlayWhenReady(false);
        pinch(touch, 100, 100);   // the first finger stays put: its lift reads as a tap
        assertEquals(app().getString(R.string.zoom_in), ShadowToast.getTextOfLatestToast());
        // 3.5 s of looper time lets the bars shown by the tap hide again before the swipe, which
        // must still open the seek overlay.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);

        gesture(touch, event(MotionEvent.ACTION_DOWN, 20, 100), event(MotionEvent.ACTION_MOVE, 200, 100));
        assertEquals(View.VISIBLE, visibility(player, R.id.seek_view_layout));
    }
}
