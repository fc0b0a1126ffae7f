/*
 * Checks what happens when the web page asks the app to pay and no store answers. The test builds
 * the main web screen and calls the bridge's googlepay directly. It then reads the BillingActivity
 * that call started and expects the fixed toast text. Finally it expects that activity to be
 * finishing and to have started no further screen.
 */
package com.telnofen.plus.core;

import android.content.Intent;
import android.webkit.WebView;

import com.telnofen.plus.AppCase;
import com.telnofen.plus.Webview.Custom.JavaScriptInterface;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.billing.BillingActivity;
import com.telnofen.plus.hlper.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's googlepay; no Play Store is reachable here, so Play Billing answers unavailable. */
public class BillingTest extends AppCase {

    @Test
    public void googlepayWithNoStoreTellsTheUserAndClosesUnpaid() throws Exception {
        // Set before the web screen is built, so that it comes up without a splash in front of it.
        Common.is_web_first = true;
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("is_main", true)).setup().get();
        WebView page = find(web.getWindow().getDecorView(), WebView.class);
        ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("app")).googlepay("B100", "item_1001", "N");
        // Gives posted main-thread work time to run, so the start of BillingActivity is recorded
        // before next() reads it.
        waitMain(50);
        BillingActivity pay = next(BillingActivity.class);
        waitMain(100);
        assertEquals("결제 서비스를 사용할 수 없습니다", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // Nothing queued after the billing screen shows the unpaid close did not lead on to
        // another screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
