/*
 * Tests that play files from the download folder, started through Player.gi(app()) instead of the
 * web page. downloaded() copies the site's movie into the folder and has the media scanner index
 * it, and column() reads one MediaStore column of that file's row by its absolute path. One test
 * plays a finished download from its bookmark and checks the bookmark written back on close; the
 * other plays a file that is still downloading, where forward and seek are refused and no bookmark
 * is written.
 */
package com.telnofen.plus.player;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Files of the download box played from the device. */
public class PlayerLocalTest extends PlayerCase {

    /** A downloaded video in the download folder, scanned into the MediaStore; returns its row id. */
    private static String downloaded(File f) throws Exception {
        // mkdirs() makes the folder on a fresh device; REPLACE_EXISTING lets the copy overwrite a
        // file already at that path.
        f.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/host/media/movie.mp4"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The scan request adds the file's row; waitMain(0) runs the scan before the row is
        // queried.
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
        waitMain(0);
        return column(f, MediaStore.Video.Media._ID);
    }

    private static String column(File f, String name) {
        // The row is matched on DATA equal to the absolute path; the result is null when no row
        // matches, or the stored value, which is null for a column never set.
        try (Cursor c = app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{name},
                MediaStore.Video.Media.DATA + " = ?", new String[]{f.getAbsolutePath()}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void downloadedVideoPlaysFromItsBookmarkAndSavesItBack() throws Exception {
        File f = new File(BaseApplication.DOWNLOAD_PATH, "Test Card.mp4");
        String id = downloaded(f);

        // "500" is the start position in milliseconds and id the MediaStore row, so the ready
        // player sits at 500 ms or later.
        Player.gi(app()).callPlayer(f.getAbsolutePath(), "Test Card", "500", id);
        PlayerActivity player = next(PlayerActivity.class);
        assertTrue(runUntilState(player, STATE_READY, 3000));
        assertTrue(exo(player).getCurrentPosition() >= 500);
        assertEquals("Test Card", ((TextView) player.findViewById(R.id.upper_title)).getText().toString());

        // After the timer has ticked, closing writes the bookmark in milliseconds, which must land
        // between 500 and 3000.
        assertTrue(runUntil(() -> ticked(player), 3000));
        player.findViewById(R.id.playerClose).performClick();
        assertTrue(player.isFinishing());
        int bookmark = Integer.parseInt(column(f, MediaStore.Video.Media.BOOKMARK));
        assertTrue(bookmark >= 500 && bookmark < 3000);
    }

    @Test
    public void fileStillDownloadingPlaysWithoutSeekingAndSavesNothing() throws Exception {
        File f = new File(BaseApplication.DOWNLOAD_PATH, "Color Bars.mp4");
        downloaded(f);

        Player.gi(app()).callDownloadPlayer(f.getAbsolutePath(), "Color Bars");
        PlayerActivity player = next(PlayerActivity.class);
        // The warning toast is shown as the player starts, before playback is ready.
        assertEquals("다운로드 속도 보다 재생이 빠를경우 재생이 중단 됩니다", ShadowToast.getTextOfLatestToast());
        assertTrue(runUntilState(player, STATE_READY, 3000));
        touch(player.findViewById(R.id.video_touch_layout), 0.5f);
        player.findViewById(R.id.big_play_btn).performClick();
        waitMain(0);
        // The paused position is the reference: neither the forward button nor a tap at 80% of the
        // seek bar may move it, and the seek bar answers with its own toast.
        long at = exo(player).getCurrentPosition();

        player.findViewById(R.id.forward_btn).performClick();
        SeekBar seekbar = player.findViewById(R.id.seekbar);
        touch(seekbar, 0.8f);
        assertEquals("다운로드 중에는 이동이 불가능 합니다", ShadowToast.getTextOfLatestToast());
        waitMain(0);
        assertEquals(at, exo(player).getCurrentPosition());

        player.findViewById(R.id.playerClose).performClick();
        assertTrue(player.isFinishing());
        // Nothing is written for a file still downloading, so the bookmark column stays null.
        assertNull(column(f, MediaStore.Video.Media.BOOKMARK));
    }
}


