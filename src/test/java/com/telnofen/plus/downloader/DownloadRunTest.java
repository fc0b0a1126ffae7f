/*
 * Runs the download service end to end under Robolectric against local HTTP servers, and checks
 * each saved file byte for byte against what was served. Each test queues one or more files
 * through the inherited helpers, then polls the task, the queue or the file length until the
 * expected state is reached. The first test also reads the progress row, the notification that
 * shows the same status text, and the tap intent of the finished notification. The other tests
 * cover resuming a partial file, a server that answers 200 with the whole body, a chunked
 * response, a service bind that answers late, and the order in which several queued files are
 * fetched while the screen is closed.
 */
package com.telnofen.plus.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnofen.plus.R;
import com.telnofen.plus.downloader.service.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service runs the queue, head first, into the download folder. */
public class DownloadRunTest extends DownloadCase {

    /**
     * Inflates the notification's custom RemoteViews so its TextViews can be read by id.
     */
    private static View content(Notification n) {
        return n.contentView.apply(app(), null);
    }

    @Test
    public void headItemDownloadsShowingProgressThenLeavesTheQueueForTheBox() throws Exception {
        String name = "[Test Card] 1";
        DownloadMainActivity main = queue(MEDIA + "movie.mp4", name);
        // Waits up to 5000 ms for the task under this save name to reach RUNNING, so the progress
        // reads that follow see a live task.
        stepUntil("the download to start", () -> task(name) != null && task(name).getStatus() == AsyncTask.Status.RUNNING, 5000);
        long size = served("movie.mp4").length;
        // The file must reach the served length before the row's percentage is read.
        waitFile(name, size);
        stepUntil("progress in the row", () -> status(main).contains("%"), 3000);
        // The status must match "X / 13.9kB (N%) Y/sec": 13.9kB is the size this test expects for
        // movie.mp4, N is a whole percentage and the tail is a rate.
        assertTrue(status(main), status(main).matches(".+ / 13.9kB \\(\\d+%\\) .+/sec"));
        // The row's ProgressBar must equal the task's progress_val field exactly.
        assertEquals(task(name).progress_val, ((ProgressBar) row(main, 0).findViewById(R.id.progressBar)).getProgress());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The download uses notification id 1; its title is the save name and its status line
        // repeats the row's text.
        View progress = content(shadowOf(nm).getNotification(1));
        assertEquals(name, ((TextView) progress.findViewById(R.id.noti_title)).getText().toString());
        assertEquals(status(main), ((TextView) progress.findViewById(R.id.noti_status)).getText().toString());

        // Completion means both that the queue list is empty and that the first row is gone.
        waitFor("the queue to empty", () -> queued().isEmpty() && row(main, 0) == null, 5000);
        assertArrayEquals(served("movie.mp4"), Files.readAllBytes(saved(name).toPath()));
        // Id 1 is reused, so the finished notification replaces the progress notification.
        Notification done = shadowOf(nm).getNotification(1);
        assertEquals(app().getString(R.string.notification_ok_title), ((TextView) content(done).findViewById(R.id.noti_title)).getText().toString());
        // getSavedIntent reads the intent inside the PendingIntent; a tap opens the main screen
        // with tap_type "2".
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(DownloadMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("2", tap.getStringExtra("tap_type"));
        // The finished file then appears as the only entry in the box list.
        waitFor("the box to list it", () -> list(main, R.id.download_box_list).getChildCount() == 1, 3000);
        assertEquals(name, text(list(main, R.id.download_box_list).getChildAt(0), R.id.title_box));
    }

    @Test
    public void partialFileResumesFromItsLength() throws Exception {
        // Seeds a partial file for the save name, with 5000 passed as its length; the final file
        // must still equal the whole served body.
        partial("[Test Card] 1", "movie.mp4", 5000);
        queue(MEDIA + "movie.mp4", "[Test Card] 1");
        waitFor("the queue to empty", () -> queued().isEmpty(), 6000);
        assertArrayEquals(served("movie.mp4"), Files.readAllBytes(saved("[Test Card] 1").toPath()));
    }

    private HttpServer whole;

    /** A server that answers every request with the whole file (200), its length given or not (chunked). */
    private String wholeFileServer(boolean withLength) throws Exception {
        byte[] body = served("movie.mp4");
        // Port 0 lets the OS choose a free loopback port, and the returned URL reads that port
        // back.
        whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        whole.createContext("/", ex -> {
            // With HttpServer a length of 0 means chunked transfer, so false sends no
            // Content-Length; every request, ranged or not, gets 200 and the full body.
            ex.sendResponseHeaders(200, withLength ? body.length : 0);
            ex.getResponseBody().write(body);
            ex.close();
        });
        whole.start();
        return "http://127.0.0.1:" + whole.getAddress().getPort() + "/movie.mp4";
    }

    @After
    public void stopWholeFileServer() {
        // A delay of 0 stops the server at once.
        if (whole != null) whole.stop(0);
    }

    @Test
    public void partialFileStartsOverWhenTheServerSendsTheWholeFile() throws Exception {
        // The same partial prefix as the resume test, but this server ignores ranges: the file
        // must be rewritten from the start, because appending would leave the first bytes twice.
        partial("[Test Card] 1", "movie.mp4", 5000);
        queue(wholeFileServer(true), "[Test Card] 1");
        waitFor("the queue to empty", () -> queued().isEmpty(), 6000);
        assertArrayEquals(served("movie.mp4"), Files.readAllBytes(saved("[Test Card] 1").toPath()));
    }

    @Test
    public void fileSentWithoutItsLengthDownloads() throws Exception {
        // The response is chunked, so the downloader gets no total length but must still save the
        // full body.
        queue(wholeFileServer(false), "[Test Card] 1");
        waitFor("the queue to empty", () -> queued().isEmpty(), 6000);
        assertArrayEquals(served("movie.mp4"), Files.readAllBytes(saved("[Test Card] 1").toPath()));
    }

    /** On a device the bind's answer may come after the tabs' first layout: the queue runs when it comes. */
    @Test
    public void queueRunsWhenTheServiceConnectsAfterTheFirstLayout() throws Exception {
        ComponentName service = new ComponentName(app(), DownloadService.class);
        // Registers a null binder for the service component, so the screen's bind yields no usable
        // service until the test connects it by hand.
        shadowOf(app()).setComponentNameAndServiceForBindService(service, null);
        DownloadMainActivity main = queue(MEDIA + "movie.mp4", "[Test Card] 1");
        // Without a connected service the row has no status text yet.
        assertEquals(null, status(main));
        List<ServiceConnection> bound = shadowOf(app()).getBoundServiceConnections();
        // The latest bound connection is the screen's; giving it the running DownloadService's
        // real binder plays the late answer.
        bound.get(bound.size() - 1).onServiceConnected(service, downloadService.get().onBind(null));
        waitFor("the queue to empty", () -> queued().isEmpty(), 6000);
        assertArrayEquals(served("movie.mp4"), Files.readAllBytes(saved("[Test Card] 1").toPath()));
    }

    /** Only the first row fits on this screen: the others' tasks never get a row. */
    @Test
    @Config(qualifiers = "w320dp-h180dp")
    public void queueRunsInOrderWithTheScreenClosed() throws Exception {
        // Two files go straight to the service before the screen queues a third and is closed, so
        // the service must work through all three with no rows.
        callDownload(MEDIA + "episode2.mp4", "[Color Bars] 2");
        callDownload(MEDIA + "preview.mp4", "[Preview Only] 1");
        close(queue(MEDIA + "movie.mp4", "[Test Card] 1"));
        waitFor("the queue to empty", () -> queued().isEmpty(), 10000);
        for (String[] f : new String[][]{{"[Color Bars] 2", "episode2.mp4"}, {"[Preview Only] 1", "preview.mp4"}, {"[Test Card] 1", "movie.mp4"}}) {
            assertArrayEquals(served(f[1]), Files.readAllBytes(saved(f[0]).toPath()));
        }
        // The media server's request log shows the fetch order, which matches the order of the
        // calls, head first.
        assertEquals(Arrays.asList("/media/episode2.mp4", "/media/preview.mp4", "/media/movie.mp4"), mediaRequests());
    }

    /**
     * Polls the saved length every 10 ms against a 5-second deadline and fails the test once the
     * deadline passes; a file that does not exist yet reports length 0 and keeps the loop waiting.
     */
    private static void waitFile(String name, long size) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (saved(name).length() < size) {
            assertTrue("timed out waiting for the file", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
