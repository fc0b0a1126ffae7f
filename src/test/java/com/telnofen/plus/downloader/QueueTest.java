/*
 * Checks the two ways a file enters the download queue: the page bridge used by the inherited
 * queue helper, and a download scheme link opened through SchemeActivity. The tests assert the
 * cleaned save name in the queue and in the row, the tab the main screen opens on, the toast shown
 * when data is missing, and that a second entry with a name already queued is not added.
 */
package com.telnofen.plus.downloader;

import android.content.Intent;
import android.net.Uri;

import com.telnofen.plus.R;
import com.telnofen.plus.activity.SchemeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Queueing a file from the page's bridge or the download link. */
public class QueueTest extends DownloadCase {

    @Test
    public void bridgeQueuesTheFileAndOpensTheQueueTab() throws Exception {
        // '+' becomes a space and ':' a dash in the saved name.
        DownloadMainActivity main = queue(MEDIA + "movie.mp4", "[Test Card]+1:2");
        assertEquals(Collections.singletonList("[Test Card] 1-2"), queued());
        // Tab 0 is the queue tab; the failure case below lands on tab 1, the box.
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals("[Test Card] 1-2", text(row(main, 0), R.id.down_title));
    }

    @Test
    public void missingUrlOrNameShowsTheMessageAndTheBoxTab() throws Exception {
        // One call has an empty URL and one a null name, and both must be refused the same way.
        for (String[] call : new String[][]{{"", "[Test Card] 1"}, {MEDIA + "movie.mp4", null}}) {
            DownloadMainActivity main = queue(call[0], call[1]);
            assertEquals("다운로드 파일 정보가 없습니다", ShadowToast.getTextOfLatestToast());
            assertEquals(1, main.viewPager.getCurrentItem());
            assertEquals(Collections.emptyList(), queued());
            // Each refused screen is finished so the next round starts fresh.
            main.finish();
        }
    }

    @Test
    public void downloadLinkQueuesAndTheSameNameIsRefused() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("telnofenplus://download?url=" + Uri.encode(MEDIA + "movie.mp4") + "&save_name=" + Uri.encode("[Test Card] 1")));
        Robolectric.buildActivity(SchemeActivity.class, link).setup();
        // The link goes through DownloadSettingActivity before the main screen starts.
        next(DownloadSettingActivity.class);
        assertEquals(DownloadMainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // The same name with a different URL is refused while a new name is accepted, so
        // duplicates are judged by save name.
        callDownload(MEDIA + "episode2.mp4", "[Test Card] 1");
        callDownload(MEDIA + "episode2.mp4", "[Color Bars] 2");
        assertEquals(Arrays.asList("[Test Card] 1", "[Color Bars] 2"), queued());
    }
}
