/*
 * Checks that a queued download waits with a specific status message while the device is offline,
 * on mobile data with wifi only set, short of storage, or asking for a file the server lacks, and
 * that it goes on once the condition clears. Network changes are made by setting Robolectric's
 * active NetworkInfo and then sending the connectivity broadcast, so the app reacts as it would to
 * a real change. With the screen open the message is read from the row; with a small screen config
 * and the screen closed, only the download notification carries it. The media server's request log
 * shows whether any download was attempted.
 */
package com.telnofen.plus.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Switch;
import android.widget.TextView;

import com.telnofen.plus.R;
import com.telnofen.plus.activity.SettingsActivity;
import com.telnofen.plus.base.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The network rules (wifi-only, connectivity changes) and the error messages of a row. */
public class NetworkRulesTest extends DownloadCase {
    private static final String NAME = "[Test Card] 1";

    /** The system changes the active network (type, or -1 for none) and says so. */
    private static void network(int type) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network; any other value installs a connected,
        // available network of that type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast tells the app's receivers about the new state.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitMain(20);
    }

    /**
     * Waits for the row to show the message, then waits two more seconds to prove it stays and
     * that no media request went out; a download that started late would fail the last check.
     */
    private void waitsWith(DownloadMainActivity main, int message) throws Exception {
        String text = app().getString(message);
        waitFor(text, () -> text.equals(status(main)), 5000);
        waitMain(2000);
        assertEquals(text, status(main));
        assertEquals(Collections.emptyList(), mediaRequests());
    }

    /**
     * The shared ending of the waiting tests: once the block lifts, the queue must drain and the
     * file must equal the served movie.
     */
    private void completes() throws Exception {
        waitFor("the queue to empty", () -> queued().isEmpty(), 6000);
        assertArrayEquals(served("movie.mp4"), Files.readAllBytes(saved(NAME).toPath()));
    }

    @Test
    public void offlineWaitsWithTheNetworkMessageUntilConnected() throws Exception {
        network(-1);
        DownloadMainActivity main = queue(MEDIA + "movie.mp4", NAME);
        waitsWith(main, R.string.networke_error);
        network(ConnectivityManager.TYPE_WIFI);
        completes();
    }

    @Test
    public void wifiOnlyWaitsOnMobileDataUntilTheSettingIsOff() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // Unchecking this switch makes the download wait with the wifi-only message on mobile
        // data, and checking it lets the download go on.
        Switch allowMobile = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.is_wifi_only);
        allowMobile.setChecked(false);
        DownloadMainActivity main = queue(MEDIA + "movie.mp4", NAME);
        waitsWith(main, R.string.networke_is_wifi);
        allowMobile.setChecked(true);
        completes();
    }

    @Test
    public void tooLittleSpaceShowsTheSpaceNeeded() throws Exception {
        // Gives the download path 100 blocks, 2 free and 2 available: too little room for the
        // 13.9kB movie.
        ShadowStatFs.registerStats(BaseApplication.DOWNLOAD_PATH, 100, 2, 2);
        DownloadMainActivity main = queue(MEDIA + "movie.mp4", NAME);
        // The expected text is the storage error string followed by the needed size in the same
        // format the progress row uses.
        String text = app().getString(R.string.storage_error) + " 13.9kB 공간이 필요합니다";
        waitFor(text, () -> text.equals(status(main)), 5000);
        // Nothing is written before the space check stops it; length() is 0 whether the file is
        // empty or absent.
        assertEquals(0, saved(NAME).length());
    }

    @Test
    public void missingFileShowsTheServerMessageAndATapRestartsIt() throws Exception {
        // gone.mp4 is a path the media server does not serve.
        DownloadMainActivity main = queue(MEDIA + "gone.mp4", NAME);
        String text = app().getString(R.string.server_error);
        waitFor(text, () -> text.equals(status(main)), 5000);
        // Only one request is made, so the failure is not retried on its own.
        assertEquals(1, mediaRequests().size());
        // Tapping the row's title asks for a restart: a toast confirms it and a second request
        // follows.
        row(main, 0).findViewById(R.id.down_title).performClick();
        assertEquals("다운로드 재시작 요청을 합니다", ShadowToast.getTextOfLatestToast());
        waitFor("the new try", () -> mediaRequests().size() == 2, 5000);
    }

    /** Queues first, then second as NAME, and closes the screen, where only the first row fits: NAME never gets a row. */
    private void queueBehindTheClosedScreen(String first, String second) throws Exception {
        // The first file goes straight to the service and the second through the screen, which is
        // closed at once.
        callDownload(MEDIA + first, "[Color Bars] 2");
        close(queue(MEDIA + second, NAME));
    }

    /** The download notification's status line. */
    private static String notified() {
        // Reads the status line of notification id 1 by inflating its custom view; it returns null
        // before anything is posted, so waits on it keep polling.
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        return n == null ? null : ((TextView) n.contentView.apply(app(), null).findViewById(R.id.noti_status)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w320dp-h180dp")
    public void wifiOnlySetWhileTheScreenIsClosedHoldsTheNextFileWithTheMessage() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        Switch allowMobile = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.is_wifi_only);
        queueBehindTheClosedScreen("episode2.mp4", "movie.mp4");
        // The first file finishes on mobile data before the setting changes.
        stepUntil("the first file to finish", () -> task("[Color Bars] 2") == null, 5000);
        // Turning wifi only on now must hold the queued second file with no screen open, so the
        // message is read from the notification.
        allowMobile.setChecked(false);
        String text = app().getString(R.string.networke_is_wifi);
        waitFor(text, () -> text.equals(notified()), 5000);
        waitMain(2000);
        assertEquals(Collections.singletonList("/media/episode2.mp4"), mediaRequests());
    }

    @Test
    @Config(qualifiers = "w320dp-h180dp")
    public void tooLittleSpaceForTheNextFileWithTheScreenClosedShowsTheSpaceNeeded() throws Exception {
        // One more available block than in the open-screen case; the second file must still get
        // the space message and stay empty.
        ShadowStatFs.registerStats(BaseApplication.DOWNLOAD_PATH, 100, 3, 3);
        queueBehindTheClosedScreen("preview.mp4", "movie.mp4");
        String text = app().getString(R.string.storage_error) + " 13.9kB 공간이 필요합니다";
        waitFor(text, () -> text.equals(notified()), 5000);
        assertEquals(0, saved(NAME).length());
    }

    @Test
    @Config(qualifiers = "w320dp-h180dp")
    public void missingNextFileWithTheScreenClosedShowsTheServerMessage() throws Exception {
        queueBehindTheClosedScreen("episode2.mp4", "gone.mp4");
        String text = app().getString(R.string.server_error);
        waitFor(text, () -> text.equals(notified()), 5000);
        waitMain(2000);
        // Each file was requested once, in order, and the missing one is not retried within the
        // two seconds.
        assertEquals(Arrays.asList("/media/episode2.mp4", "/media/gone.mp4"), mediaRequests());
    }

    @Test
    public void aFileTheServerLacksLeavesTheNextOneToDownload() throws Exception {
        // The head of the queue fails on the server, yet the service must move on to the next
        // file.
        callDownload(MEDIA + "gone.mp4", "[Color Bars] 2");
        queue(MEDIA + "movie.mp4", NAME);
        long size = served("movie.mp4").length;
        // Completion is judged by the next file reaching the served length.
        waitFor("the next file", () -> saved(NAME).length() == size, 6000);
        assertEquals(Arrays.asList("/media/gone.mp4", "/media/movie.mp4"), mediaRequests());
    }
}
