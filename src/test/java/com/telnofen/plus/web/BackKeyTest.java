/*
 * Tests the back key on the main web screen and on the screens opened from it. On the main screen
 * it closes an open trailer first, then steps back through page history, then asks once before
 * exiting. Modal, search and pay screens finish on back with their own result codes, and the pay
 * screen clears the static Common.is_pay_model flag. pressBack sends a down event and then an up
 * event, as a real key press does.
 */
package com.telnofen.plus.web;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.telnofen.plus.R;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.hlper.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The back key on the web screens. */
public class BackKeyTest extends WebCase {

    static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backClosesTheTrailerThenGoesBackThenAsksBeforeExit() throws Exception {
        site();
        WebviewActivity web = mainScreen();
        WebView page = page(web);
        // Two history entries give the page exactly one step back.
        shadowOf(page).pushEntryToHistory(webUrl());
        shadowOf(page).pushEntryToHistory(webUrl() + "/product/501");
        bridge(web).callPlayer("", "trailer", "501", "1001", "movie", "7001", "", "", "", "Y", "", "", 0, "N");
        waitMain(300);
        assertTrue(web.is_trailer_view);

        // The presses in order: the first closes the trailer without touching history, the second
        // goes back once, the third only shows the exit prompt, and the fourth finishes the
        // screen.
        pressBack(web);
        assertFalse(web.is_trailer_view);
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        pressBack(web);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        pressBack(web);
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        pressBack(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void backWithoutPageHistoryClosesTheTrailerBeforeAskingToExit() throws Exception {
        site();
        WebviewActivity web = mainScreen();
        bridge(web).callPlayer("", "trailer", "501", "1001", "movie", "7001", "", "", "", "Y", "", "", 0, "N");
        waitMain(300);
        pressBack(web);
        assertFalse(web.is_trailer_view);
        // Without history, closing the trailer shows no toast, and the exit prompt comes only at
        // the next press.
        assertNull(ShadowToast.getTextOfLatestToast());
        pressBack(web);
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
    }

    @Test
    public void modalSearchAndPayScreensCloseWithTheirResults() throws Exception {
        WebviewActivity web = mainScreen();

        bridge(web).callModal("/product/501");
        waitMain(50);
        WebviewActivity modal = nextForResult(web, WebviewActivity.class);
        shadowOf(page(modal)).pushEntryToHistory(webUrl() + "/product/501");
        shadowOf(page(modal)).pushEntryToHistory(webUrl() + "/product/502");
        // The modal goes back in its own history first and finishes with RESULT_CANCELED once it
        // can't, while the search screen finishes at once with RESULT_OK.
        pressBack(modal);
        assertEquals(1, shadowOf(page(modal)).getGoBackInvocations());
        assertFalse(modal.isFinishing());
        pressBack(modal);
        assertTrue(modal.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(modal).getResultCode());

        tap(web, R.id.nav_search);
        WebviewActivity search = nextForResult(web, WebviewActivity.class);
        pressBack(search);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // Loading a /buy/point URL through the page's client opens the pay screen and sets
        // Common.is_pay_model. The pay screen's back press clears it again, and since the flag is
        // static it would otherwise outlive the screen.
        shadowOf(page(web)).getWebViewClient().shouldOverrideUrlLoading(page(web), webUrl() + "/buy/point");
        WebviewActivity pay = nextForResult(web, WebviewActivity.class);
        assertTrue(Common.is_pay_model);
        pressBack(pay);
        assertTrue(pay.isFinishing());
        assertFalse(Common.is_pay_model);
    }

    @Test
    public void keysWaitWhileHomeClearsThePageHistory() {
        WebviewActivity web = mainScreen();
        WebView page = page(web);
        // After tapping home, back keys wait: with history still present, back neither goes back
        // nor prompts until onPageFinished for the home URL clears the history and loads the _top
        // script.
        tap(web, R.id.nav_wishlist);
        tap(web, R.id.nav_home);
        shadowOf(page).pushEntryToHistory(webUrl() + "/member/mypage/wishlist");
        shadowOf(page).pushEntryToHistory(webUrl());

        pressBack(web);
        assertEquals(0, shadowOf(page).getGoBackInvocations());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        shadowOf(page).getWebViewClient().onPageFinished(page, webUrl());
        assertFalse(page.canGoBack());
        assertEquals("javascript:_top()", lastUrl(web));
        pressBack(web);
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
    }
}
