/*
 * Drives a row's close button and the confirm dialog that follows. Each test seeds a partial file,
 * queues the download, taps close (which must show the stop status first) and answers the dialog.
 * "No" lets the download finish from the partial file, and "yes" removes the queue entry and the
 * file. The media request log shows that nothing was fetched while the dialog was open.
 */
package com.telnofen.plus.downloader;

import android.content.DialogInterface;

import com.telnofen.plus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** A row's ✕ stops its download and asks; "no" goes on, "yes" removes the row and its file. */
public class StopCancelTest extends DownloadCase {
    private static final String NAME = "[Test Card] 1";

    /**
     * The row must show the stop status before the dialog is read; the dialog is returned for the
     * caller to answer.
     */
    private androidx.appcompat.app.AlertDialog tapClose(DownloadMainActivity main) {
        row(main, 0).findViewById(R.id.download_del).performClick();
        assertEquals(app().getString(R.string.download_status_stop), status(main));
        androidx.appcompat.app.AlertDialog dialog = confirm();
        assertEquals(app().getString(R.string.downloader_cancel_msg), message(dialog));
        return dialog;
    }

    @Test
    public void noLetsTheStoppedDownloadGoOn() throws Exception {
        partial(NAME, "movie.mp4", 5000);
        DownloadMainActivity main = queue(MEDIA + "movie.mp4", NAME);
        androidx.appcompat.app.AlertDialog dialog = tapClose(main);
        waitMain(2000);
        // While the dialog is open nothing is fetched, even after two seconds.
        assertEquals(Collections.emptyList(), mediaRequests());
        // The negative button is "no": the status returns to the default message and the download
        // then completes.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitMain(20);
        assertEquals(app().getString(R.string.download_msg_default), status(main));
        waitFor("the queue to empty", () -> queued().isEmpty(), 5000);
        assertArrayEquals(served("movie.mp4"), Files.readAllBytes(saved(NAME).toPath()));
    }

    @Test
    public void yesRemovesTheRowAndItsFile() throws Exception {
        partial(NAME, "movie.mp4", 5000);
        DownloadMainActivity main = queue(MEDIA + "movie.mp4", NAME);
        // The positive button is "yes": a toast confirms the delete, the queue empties and the
        // partial file is removed.
        tapClose(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitMain(20);
        assertEquals("삭제가 완료 되었습니다", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), queued());
        assertFalse(saved(NAME).exists());
        waitMain(2000);
        // Two seconds later the row is still gone and no request was ever sent.
        assertNull(row(main, 0));
        assertEquals(Collections.emptyList(), mediaRequests());
    }
}
