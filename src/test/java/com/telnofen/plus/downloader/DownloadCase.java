package com.telnofen.plus.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnofen.plus.AppCase;
import com.telnofen.plus.R;
import com.telnofen.plus.Webview.Custom.JavaScriptInterface;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.downloader.adpter.DownloadAsync;
import com.telnofen.plus.downloader.data.DownloaderData;
import com.telnofen.plus.downloader.db.DBControl;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.stubs.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the download tests: the page's bridge call that queues a file, the queue and box
 * rows as the user sees them, the queue table, and the files the site stand-in serves.
 */
abstract class DownloadCase extends AppCase {
    static final String MEDIA = "http://127.0.0.1:18180/media/";
    private JavaScriptInterface bridge;
    private int seen;
    private SiteServer server;

    /** Each test starts with an empty download folder and counts only its own requests to the site. */
    @Before
    public void emptyDownloadFolder() throws Exception {
        File[] old = new File(BaseApplication.DOWNLOAD_PATH).listFiles();
        if (old != null) for (File f : old) f.delete();
        server = site();
        seen = server.requests().size();
    }

    /** The page calls app.callDownload(url, save_name); DownloadSettingActivity saves it and opens the queue. */
    void callDownload(String url, String saveName) throws Exception {
        site();
        if (bridge == null) {
            WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
            bridge = (JavaScriptInterface) shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("app");
            shadowOf(app()).clearNextStartedActivities();
        }
        bridge.callDownload(url, saveName);
        waitMain(20);
        next(DownloadSettingActivity.class);
    }

    /** Queues a file and shows the download screen the app opens for it. */
    DownloadMainActivity queue(String url, String saveName) throws Exception {
        callDownload(url, saveName);
        return show(DownloadMainActivity.class);
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Like next(type), keeping the screen so that it can be closed (its tab threads end with it). */
    <T extends Activity> T show(Class<T> type) {
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        screens.add(c);
        return c.get();
    }

    /** The user leaves the screen: it is destroyed with its fragments. */
    void close(Activity a) {
        for (ActivityController<?> c : screens) {
            if (c.get() == a && !a.isDestroyed()) c.pause().stop().destroy();
        }
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) close(c.get());
    }

    static File saved(String saveName) {
        return new File(BaseApplication.DOWNLOAD_PATH, saveName + ".mp4");
    }

    static byte[] served(String media) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/host/media", media));
    }

    static List<String> queued() {
        DBControl db = new DBControl(app()).open();
        List<String> names = new ArrayList<>();
        for (DownloaderData d : db.getList()) names.add(d.down_save_name);
        db.close();
        return names;
    }

    static ListView list(Activity a, int id) {
        return a.findViewById(id);
    }

    static View row(Activity main, int n) {
        return list(main, R.id.downloader_list).getChildAt(n);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first row's status line. */
    static String status(Activity main) {
        View r = row(main, 0);
        return r == null ? null : text(r, R.id.status_msg);
    }

    /** Lets the app's threads run and the main looper work until cond holds (fails after ms). */
    static void waitFor(String what, BooleanSupplier cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            waitMain(50);
        }
    }

    /** Runs the main looper one message at a time (the app's threads go on) until cond holds. */
    static void stepUntil(String what, BooleanSupplier cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            if (main.isIdle()) Thread.sleep(10);
            else main.runOneTask();
        }
    }

    /** Writes the first bytes of a served file where the app saves it, as an interrupted download leaves it. */
    static void partial(String saveName, String media, int length) throws Exception {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(saved(saveName))) {
            out.write(served(media), 0, length);
        }
    }

    /** The confirm dialog the app shows last (Common.confirm). */
    static androidx.appcompat.app.AlertDialog confirm() {
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    static String message(androidx.appcompat.app.AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static DownloadAsync task(String saveName) {
        return Common.downloadTaskMap.get(saveName);
    }

    /** The video files asked of the site during this test, in order (images a player of an earlier test may still fetch are left out). */
    List<String> mediaRequests() {
        List<String> all = server.requests(), media = new ArrayList<>();
        for (String r : all.subList(seen, all.size())) if (r.startsWith("/media/") && r.endsWith(".mp4")) media.add(r);
        return media;
    }
}
