package com.telnofen.plus;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.telnofen.plus.downloader.service.DownloadService;
import com.telnofen.plus.stubs.MediaStoreProvider;
import com.telnofen.plus.stubs.SiteServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: the app's singletons keep their first Context for the process's
 * life, so each test starts with them cleared; the site stand-in runs once per JVM on web_url's port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    private static SiteServer site;

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static synchronized SiteServer site() throws Exception {
        if (site == null) site = SiteServer.start(18180);
        return site;
    }

    /** Frees the port for the next test class, which may run in another Robolectric sandbox. */
    @AfterClass
    public static synchronized void stopSite() {
        if (site != null) site.stop();
        site = null;
    }

    /** The main web screen after a later launcher start; the record of started screens (its splash) is then cleared. */
    protected static com.telnofen.plus.activity.WebviewActivity mainScreen() {
        com.telnofen.plus.hlper.Prefs.gi(app()).set("cinefox_icon", "Y");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        com.telnofen.plus.activity.WebviewActivity web = next(com.telnofen.plus.activity.WebviewActivity.class);
        shadowOf(app()).clearNextStartedActivities();
        return web;
    }

    /** Builds and shows the screen the app started last, with the intent it was started with. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent i = shadowOf(app()).getNextStartedActivity();
        if (i == null || !type.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + i);
        }
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Lets the app's own threads post to the main looper and runs what they posted. */
    protected static void waitMain(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return (V) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Robolectric's StatFs reports no space unless told: the download folder gets 4 GB, half free. */
    @Before
    public void registerStorage() {
        ShadowStatFs.registerStats(com.telnofen.plus.base.BaseApplication.DOWNLOAD_PATH, 1 << 20, 1 << 19, 1 << 19);
    }

    protected ServiceController<DownloadService> downloadService;

    /**
     * The device's parts that Robolectric lacks: the MediaStore (the stand-in answers the `media`
     * authority and the scan broadcast), and DownloadService made for bindService, which Robolectric
     * otherwise answers with no binder.
     */
    @Before
    public void registerMediaStoreAndDownloadService() {
        MediaStoreProvider.register(app());
        downloadService = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DownloadService.class), downloadService.get().onBind(null));
    }

    @After
    public void destroyDownloadService() {
        downloadService.destroy();
    }

    @After
    public void clearSingletons() throws Exception {
        clear("com.telnofen.plus.hlper.Prefs", "instance");
        clear("com.telnofen.plus.hlper.Common", "instance");
        clear("com.telnofen.plus.hlper.StorageCheck", "instance");
        clear("com.telnofen.plus.network.NetworkCheck", "instance");
        clear("com.telnofen.plus.Data.ServerConfigData", "instance");
        clear("com.telnofen.plus.player.Player", "instance");
        clear("com.telnofen.plus.downloader.data.GetMediaStoreData", "instance");
        clear("com.telnofen.plus.downloader.service.DownloadServiceManager", "instance");
        clear("com.telnofen.plus.chromecast.CastManager", "instance");
        com.telnofen.plus.hlper.Common.is_web_first = false;
    }

    private static void clear(String type, String name) throws Exception {
        Field f = Class.forName(type).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
