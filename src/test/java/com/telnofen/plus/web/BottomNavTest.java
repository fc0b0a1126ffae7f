/*
 * Tests the bottom navigation tabs, pull-to-refresh and the left-edge swipe on the web screen.
 * Tabs load a page URL or a script into the web view, start the download screen, or start the
 * search screen for a result with request code 100, and a RESULT_OK from search selects the home
 * tab. The touch helpers build a single-pointer MotionEvent at the current uptime, dispatch it to
 * a screen's decor view or to a view, and recycle it.
 */
package com.telnofen.plus.web;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnofen.plus.R;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.downloader.DownloadMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The bottom navigation, pull-to-refresh and the left-edge swipe of the web screens. */
public class BottomNavTest extends WebCase {

    private static void touch(Activity screen, int action, float x, float y) {
        touch(screen.getWindow().getDecorView(), action, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tabsOpenTheirPagesAndScreens() {
        WebviewActivity web = mainScreen();
        BottomNavigationView nav = web.findViewById(R.id.navigationView);

        tap(web, R.id.nav_wishlist);
        assertEquals(webUrl() + "/member/mypage/wishlist", lastUrl(web));
        tap(web, R.id.nav_menu_open);
        assertEquals("javascript:_getAppSideMenu()", lastUrl(web));
        tap(web, R.id.nav_home);
        assertEquals(webUrl(), lastUrl(web));

        tap(web, R.id.nav_download);
        // The download tab starts DownloadMainActivity as a plain activity with tap_type "2".
        Intent box = shadowOf(app()).getNextStartedActivity();
        assertEquals(DownloadMainActivity.class.getName(), box.getComponent().getClassName());
        assertEquals("2", box.getStringExtra("tap_type"));

        tap(web, R.id.nav_search);
        ShadowActivity.IntentForResult search = shadowOf(web).peekNextStartedActivityForResult();
        assertEquals(100, search.requestCode);
        assertTrue(search.intent.getBooleanExtra("is_search_main", false));
        WebviewActivity searchScreen = nextForResult(web, WebviewActivity.class);
        assertEquals(webUrl() + "/smart/search", lastUrl(searchScreen));
        // The search screen's home tab finishes it with RESULT_OK, and feeding that result back to
        // the main screen selects home.
        tap(searchScreen, R.id.nav_home);
        assertTrue(searchScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(searchScreen).getResultCode());
        shadowOf(web).receiveResult(search.intent, Activity.RESULT_OK, null);
        assertEquals(R.id.nav_home, nav.getSelectedItemId());
    }

    @Test
    public void pullReloadsAndLeftEdgeSwipeOpensTheSideMenu() throws Exception {
        WebviewActivity web = mainScreen();
        WebView page = page(web);

        // Robolectric's WebView has no size, so the swipe is handed to the page itself.
        touch(page, MotionEvent.ACTION_DOWN, 120, 200);
        touch(page, MotionEvent.ACTION_MOVE, 300, 205);
        touch(page, MotionEvent.ACTION_UP, 300, 205);
        // A drag starting at x=120 moves 180 px without loading anything new, so the URL stays the
        // home URL. A drag starting at x=10 opens the side menu script as soon as it moves.
        assertEquals(webUrl(), lastUrl(web));
        touch(page, MotionEvent.ACTION_DOWN, 10, 200);
        touch(page, MotionEvent.ACTION_MOVE, 200, 205);
        assertEquals("javascript:_getAppSideopen()", lastUrl(web));

        touch(web, MotionEvent.ACTION_DOWN, 100, 100);
        // A downward drag from y=100 to y=700 in 40 px steps pulls the refresh layout far enough
        // to start a refresh.
        for (int y = 120; y <= 700; y += 40) touch(web, MotionEvent.ACTION_MOVE, 100, y);
        touch(web, MotionEvent.ACTION_UP, 100, 700);
        idleMainLooper(1, TimeUnit.SECONDS);
        // Robolectric draws no frames, so the end of the spinner's settle animation is signalled as a drawn frame would.
        ViewGroup refresh = web.findViewById(R.id.contentSwipeLayout);
        // The spinner is whichever child of the refresh layout is not the page.
        View spinner = refresh.getChildAt(0) == page ? refresh.getChildAt(1) : refresh.getChildAt(0);
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        // The reload is counted once, and only after the settle animation has ended.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }
}
