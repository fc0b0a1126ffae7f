package com.telnofen.plus.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.telnofen.plus.AppCase;
import com.telnofen.plus.R;
import com.telnofen.plus.Webview.Custom.JavaScriptInterface;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.hlper.Common;

import org.junit.Before;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the web shell tests: the main screen as the launcher opens it, its page and the page's bridge. */
abstract class WebCase extends AppCase {

    /** The web screens' globals start as in a new app process (other tests in this JVM may have moved them). */
    @Before
    public void freshWebGlobals() {
        Common.home_go_url = "";
        Common.nav_menu = "";
        Common.nav_prev_menu = "";
        Common.IS_PAUSE_RESUME = true;
        Common.is_pay_model = false;
    }

    /** Builds the next screen the given screen started for a result, with its intent. */
    static <T extends Activity> T nextForResult(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** A tap on a bottom navigation tab. */
    static void tap(Activity screen, int tab) {
        screen.findViewById(tab).performClick();
    }

    static WebView page(Activity screen) {
        return find(screen.getWindow().getDecorView(), WebView.class);
    }

    static String lastUrl(Activity screen) {
        return shadowOf(page(screen)).getLastLoadedUrl();
    }

    static JavaScriptInterface bridge(Activity screen) {
        return (JavaScriptInterface) shadowOf(page(screen)).getJavascriptInterface("app");
    }

    static String webUrl() {
        return app().getString(R.string.web_url);
    }
}
