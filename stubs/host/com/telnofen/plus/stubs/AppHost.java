package com.telnofen.plus.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.telnofen.plus.MainActivity;
import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.downloader.service.DownloadService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for a run by hand (README: "Start the app in its host"): Robolectric plays the
 * device. It starts the site stand-in, launches MainActivity as a launcher would, follows every
 * screen the app starts and prints it, and the page each WebView loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure f : result.getFailures()) System.out.println("failed: " + f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        SiteServer server = SiteServer.start(18180);
        try {
            Application app = RuntimeEnvironment.getApplication();
            org.robolectric.shadows.ShadowStatFs.registerStats(BaseApplication.DOWNLOAD_PATH, 1 << 20, 1 << 19, 1 << 19);
            // The device's MediaStore, and DownloadService made for bindService (Robolectric binds none).
            MediaStoreProvider.register(app);
            DownloadService downloads = Robolectric.buildService(DownloadService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new android.content.ComponentName(app, DownloadService.class), downloads.onBind(null));
            System.out.println("site stand-in: " + app.getString(R.string.web_url));
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, MainActivity.class);
            List<ActivityController<?>> screens = new ArrayList<>();
            screens.add(show(Robolectric.buildActivity(MainActivity.class, launch)));
            // Follow the screens the app starts; the splash closes itself within 3 s.
            for (int i = 0; i < 40; i++) {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screens.add(show(Robolectric.buildActivity(c, next)));
                    continue;
                }
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                android.widget.TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("dialog: " + (message == null ? "" : message.getText()));
            }
            for (ActivityController<?> s : screens) {
                String name = s.get().getClass().getSimpleName();
                System.out.println(name + (s.get().isFinishing() ? ": closed" : ": open"));
            }
        } finally {
            server.stop();
        }
    }

    private static ActivityController<?> show(ActivityController<? extends Activity> c) {
        Activity a = c.setup().get();
        System.out.println("screen: " + a.getClass().getName() + " " + a.getIntent().getExtras());
        WebView w = findWebView(a.getWindow().getDecorView());
        if (w != null) {
            System.out.println("  page loaded: " + shadowOf(w).getLastLoadedUrl());
            System.out.println("  headers: " + shadowOf(w).getLastAdditionalHttpHeaders());
        }
        return c;
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
