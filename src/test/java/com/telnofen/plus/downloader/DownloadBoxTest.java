/*
 * Runs a downloaded video through the download box: listing, playing, bookmarking and deleting it.
 * The first test copies a served video into the download folder and has the media store scan it.
 * It then opens the box through the downloadbox link and reads the row. The file plays in
 * PlayerActivity until about a second has passed, and the closed player's bookmark must show in
 * the reopened row as progress. The file is then deleted through the confirm dialog. The second
 * test counts the box's watcher threads by class name before the screen opens and after it closes,
 * so threads already running from earlier tests are not blamed on it.
 */
package com.telnofen.plus.downloader;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnofen.plus.R;
import com.telnofen.plus.activity.SchemeActivity;
import com.telnofen.plus.downloader.data.GetMediaStoreData;
import com.telnofen.plus.player.PlayerActivity;
import com.telnofen.plus.player.data.PlayerSzLocalData;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download box lists the downloaded videos, plays one from its bookmark and deletes one. */
public class DownloadBoxTest extends DownloadCase {
    /**
     * saved(NAME) turns this into NAME + ".mp4" inside the download folder.
     */
    private static final String NAME = "[Test Card] 1";

    private DownloadMainActivity openBox() {
        // Only the link activity is set up here; show() builds the DownloadMainActivity it started
        // and keeps that screen so close() can destroy it.
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("telnofenplus://downloadbox"))).setup();
        DownloadMainActivity main = show(DownloadMainActivity.class);
        assertEquals(1, main.viewPager.getCurrentItem());
        return main;
    }

    private PlayerSzLocalData play(View row) {
        // Tapping the thumbnail starts PlayerActivity with the file described in a serializable
        // "local" extra.
        row.findViewById(R.id.sn_image).performClick();
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        PlayerSzLocalData local = (PlayerSzLocalData) i.getSerializableExtra("local");
        assertEquals(saved(NAME).getAbsolutePath(), local.path);
        assertEquals(NAME, local.title);
        return local;
    }

    @Test
    public void boxListsTheVideoPlaysItFromItsBookmarkAndDeletesIt() throws Exception {
        Files.write(saved(NAME).toPath(), served("movie.mp4"));
        // The box lists what the media store knows, so the copied file is scanned first and
        // waitMain lets that scan finish.
        GetMediaStoreData.gi(app()).scan(saved(NAME).getAbsolutePath());
        waitMain(20);
        DownloadMainActivity main = openBox();
        View row = list(main, R.id.download_box_list).getChildAt(0);
        assertEquals(NAME, text(row, R.id.title_box));
        // The row shows the file's size and its three-second length.
        assertEquals("13.9kB time:00:00:03", text(row, R.id.msg));
        // The bar is at 0 because the file has not been played yet.
        assertEquals(0, ((ProgressBar) row.findViewById(R.id.soontime_progressBar)).getProgress());

        // The player plays the 3 s file for a while (its clock runs at about half the real time here,
        // its once-a-second timer in real time) and saves where it stopped when it closes.
        PlayerSzLocalData first = play(row);
        assertEquals(0, first.soon_time);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app(), PlayerActivity.class).putExtra("local", first)).setup();
        TextView shown = player.get().findViewById(R.id.play_time);
        // The loop runs at most 400 rounds, each advancing the main looper 20 ms and sleeping 10
        // ms of real time. It stops once play_time shows 1 or 2 seconds, leaving a nonzero
        // position short of the file's end.
        for (int i = 0; i < 400 && !shown.getText().toString().matches("00:00:0[12]"); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The full teardown runs the player's close path, which stores where playback stopped.
        player.pause().stop().destroy();
        close(main);

        // Reopening rebuilds the row, so it now reads the saved bookmark.
        main = openBox();
        row = list(main, R.id.download_box_list).getChildAt(0);
        int watched = ((ProgressBar) row.findViewById(R.id.soontime_progressBar)).getProgress();
        PlayerSzLocalData again = play(row);
        assertEquals(first.videoid, again.videoid);
        assertTrue(again.soon_time > 0);
        // Progress is the bookmark in milliseconds as a share of the 3000 ms length, rounded down
        // by integer division: 1500 gives 50 and 1999 gives 66.
        assertEquals(again.soon_time * 100 / 3000, watched);

        row.findViewById(R.id.download_del).performClick();
        // The prompt is the name in brackets followed by the file_del string.
        assertEquals("[" + NAME + "] " + app().getString(R.string.file_del), message(confirm()));
        confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitMain(20);
        assertFalse(saved(NAME).exists());
        // The list has no rows left, and the empty view takes its place.
        assertEquals(0, list(main, R.id.download_box_list).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.downloader_box_list_empty).getVisibility());
    }

    /** The box's list watchers (threads) now running. */
    private static Set<Thread> watchers() {
        Set<Thread> found = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // UIThread is a nested class of DownloadTab2Activity, so it is matched by its binary
            // name with "$".
            if (t.isAlive() && t.getClass().getName().equals(DownloadTab2Activity.class.getName() + "$UIThread")) found.add(t);
        }
        return found;
    }

    /** Picking the box tab again redraws its page; leaving the screen then ends every watcher it started. */
    @Test
    public void boxTabPickedAgainLeavesNoWatcherWhenTheScreenCloses() throws Exception {
        // Snapshot taken first; containsAll later passes only when every live watcher already
        // existed before this screen opened.
        Set<Thread> before = watchers();
        DownloadMainActivity main = openBox();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitMain(20);
        close(main);
        // Polls for up to 3000 ms, letting the main looper work between checks.
        waitFor("the box's watchers to end", () -> before.containsAll(watchers()), 3000);
    }
}
