/*
 * Calls methods of the page's `app` bridge directly, as page script would, and checks the
 * activities started, the results returned and the URLs loaded. Each call is followed by
 * waitMain(50) before its effect is checked. Modals open as a WebviewActivity for a result, with
 * request code 200 from the main screen and 300 from the search screen or from another modal.
 */
package com.telnofen.plus.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnofen.plus.R;
import com.telnofen.plus.activity.SettingsActivity;
import com.telnofen.plus.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's JS bridge `app`. */
public class JsBridgeTest extends WebCase {

    @Test
    public void modalOpensFromThePageAndClosesWithItsResult() throws Exception {
        WebviewActivity web = mainScreen();
        bridge(web).callModal("/product/501");
        waitMain(50);
        ShadowActivity.IntentForResult started = shadowOf(web).peekNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("is_modal", false));
        WebviewActivity modal = nextForResult(web, WebviewActivity.class);
        assertEquals(webUrl() + "/product/501", lastUrl(modal));

        // callModalClose finishes the modal with RESULT_OK, and delivering that result back leaves
        // the main screen open.
        bridge(modal).callModalClose();
        waitMain(50);
        assertTrue(modal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(modal).getResultCode());
        shadowOf(web).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertFalse(web.isFinishing());
    }

    @Test
    public void resultCodesOfModalsFromSearchAndFromModals() throws Exception {
        WebviewActivity web = mainScreen();
        tap(web, R.id.nav_search);
        WebviewActivity search = nextForResult(web, WebviewActivity.class);

        bridge(search).callModal("/product/502");
        waitMain(50);
        ShadowActivity.IntentForResult fromSearch = shadowOf(search).peekNextStartedActivityForResult();
        assertEquals(300, fromSearch.requestCode);
        WebviewActivity modal = nextForResult(search, WebviewActivity.class);
        // A RESULT_OK from its modal leaves the search screen open. The same result from a nested
        // modal finishes the parent modal with RESULT_OK, so the close is passed up the chain.
        shadowOf(search).receiveResult(fromSearch.intent, Activity.RESULT_OK, null);
        assertFalse(search.isFinishing());

        bridge(modal).callModal("/product/503");
        waitMain(50);
        ShadowActivity.IntentForResult fromModal = shadowOf(modal).getNextStartedActivityForResult();
        assertEquals(300, fromModal.requestCode);
        shadowOf(modal).receiveResult(fromModal.intent, Activity.RESULT_OK, null);
        assertTrue(modal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(modal).getResultCode());
    }

    @Test
    public void navHighlightAndSideMenuFollowThePage() throws Exception {
        WebviewActivity web = mainScreen();
        BottomNavigationView nav = web.findViewById(R.id.navigationView);

        // setNavIconOn selects a tab. Opening the side menu selects the menu tab, and closing it
        // brings back the earlier selection without loading a new URL.
        bridge(web).setNavIconOn("wishlist");
        waitMain(50);
        assertEquals(R.id.nav_wishlist, nav.getSelectedItemId());
        bridge(web).sideMenuCallback("open");
        waitMain(50);
        assertEquals(R.id.nav_menu_open, nav.getSelectedItemId());
        bridge(web).sideMenuCallback("close");
        waitMain(50);
        assertEquals(R.id.nav_wishlist, nav.getSelectedItemId());
        assertEquals(webUrl(), lastUrl(web));
    }

    @Test
    public void settingsAndLoginTab() throws Exception {
        WebviewActivity web = mainScreen();

        bridge(web).appSetting();
        waitMain(50);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        String login = "https://accounts.google.com/o/oauth2/auth?client_id=x";
        // The login link opens as an ACTION_VIEW intent carrying the custom tabs session extra.
        bridge(web).googlelogin(login);
        waitMain(50);
        Intent tab = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(login, tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void playerAsksToLogInFirst() throws Exception {
        WebviewActivity web = mainScreen();
        // A vod player call here shows the login-required alert and starts no player, and
        // confirming the alert loads the login box script.
        bridge(web).callPlayer("", "vod", "501", "1001", "movie", "7001", "", "", "", "N", "", "", 0, "N");
        waitMain(50);

        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.is_login), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitMain(50);
        assertEquals("javascript:_getAppLoginBox()", lastUrl(web));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
