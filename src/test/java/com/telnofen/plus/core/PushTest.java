/*
 * Simulates push messages arriving as the receive broadcast and checks the notice and popup they
 * produce. deliver() sends the broadcast, idles the main looper so receivers run, then runs the
 * started GcmService's handleIntent on the test thread. notice() then reads the first posted
 * notification, whose content intent is unwrapped to see where a tap leads. next() and
 * getNextStartedActivity() pick up the popup and what its OK button opens. The tests cover an
 * in-app link, an outside link, two pushes in a row, and the cases where nothing may show.
 */
package com.telnofen.plus.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.telnofen.plus.AppCase;
import com.telnofen.plus.Manifest;
import com.telnofen.plus.R;
import com.telnofen.plus.activity.PushActivity;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.Prefs;
import com.telnofen.plus.service.GcmService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message as Google's service broadcasts it to the app. */
public class PushTest extends AppCase {

    /**
     * The category is the app's own package name so that the app's receiver matches, and the whole
     * payload travels as one JSON string in the "msg" extra.
     */
    private static Intent push(String msg) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName()).putExtra("msg", msg);
    }

    /**
     * Only link_type and url vary between tests; the title, text, empty image, action 1 and
     * msg_seq "7" are fixed.
     */
    private static Intent push(String linkType, String url) throws Exception {
        return push(new JSONObject().put("title", "새 영화").put("msg", "지금 보세요").put("url", url).put("img", "")
                .put("link_type", linkType).put("action", 1).put("msg_seq", "7").toString());
    }

    /** Broadcasts the push to the receivers registered for it and runs the service they start. */
    private static void deliver(Intent push) {
        // The permission argument limits delivery to receivers holding C2D_MESSAGE.
        app().sendBroadcast(push, Manifest.permission.C2D_MESSAGE);
        ShadowLooper.idleMainLooper();
        // Null when no receiver started the service, in which case delivery ends here without
        // running GcmService.
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null) Robolectric.buildIntentService(GcmService.class, service).create().handleIntent();
    }

    private static Notification notice() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Returns null when nothing was posted, which the last test relies on to prove no notice
        // appeared.
        return all.isEmpty() ? null : all.get(0);
    }

    @Test
    public void pushShowsNoticeAndPopupWhoseOkOpensTheLinkInTheWebScreen() throws Exception {
        // Built from the web_url resource so that it counts as a link inside the app's own site.
        String link = app().getString(R.string.web_url) + "/event/7";
        deliver(push("in", link));

        // getSavedIntent unwraps the PendingIntent the notice fires when tapped.
        Intent tap = shadowOf(notice().contentIntent).getSavedIntent();
        assertEquals(WebviewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(link, tap.getStringExtra("url"));

        // The popup is started alongside the notice, so it is the next started activity.
        PushActivity popup = next(PushActivity.class);
        assertEquals("새 영화", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals("지금 보세요", ((TextView) popup.findViewById(R.id.txt)).getText().toString());
        popup.findViewById(R.id.bt_con).performClick();
        assertTrue(popup.isFinishing());
        Common.is_web_first = true; // no splash over the web screen
        WebviewActivity web = next(WebviewActivity.class);
        assertEquals(link, shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void eachPushNoticeOpensItsOwnLink() throws Exception {
        String web = app().getString(R.string.web_url);
        deliver(push("in", web + "/event/202"));
        deliver(push("in", web + "/event/303"));
        // After two deliveries, the notice read back must carry the later url, so the first push's
        // extras are not kept in it.
        assertEquals(web + "/event/303", shadowOf(notice().contentIntent).getSavedIntent().getStringExtra("url"));
    }

    @Test
    public void outsideLinkGoesToTheBrowserFromNoticeAndPopup() throws Exception {
        // Not under web_url, and sent with link_type "out".
        String link = "http://127.0.0.1:18180/outside";
        deliver(push("out", link));

        Intent tap = shadowOf(notice().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(link, tap.getDataString());

        // The popup's OK now starts a view intent for the browser instead of the web screen.
        next(PushActivity.class).findViewById(R.id.bt_con).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());
    }

    @Test
    public void nothingShowsWithPushOffOrWithoutMessageText() throws Exception {
        // Push turned off, so even a complete message must produce neither a notice nor a popup.
        Prefs.gi(app()).set("config_gcm", "N");
        deliver(push("in", "/event/7"));
        assertNull(notice());
        assertNull(shadowOf(app()).getNextStartedActivity());

        Prefs.gi(app()).set("config_gcm", "Y");
        // Push is on again but the message text is empty, and this alone must keep both the notice
        // and the popup away.
        deliver(push("{\"title\":\"새 영화\",\"msg\":\"\"}"));
        assertNull(notice());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
