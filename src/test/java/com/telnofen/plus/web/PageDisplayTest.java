package com.telnofen.plus.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telnofen.plus.R;
import com.telnofen.plus.activity.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's chrome client shows the page, moves the progress bar, answers JS dialogs and returns a chosen file. */
public class PageDisplayTest extends WebCase {

    /** A JsResult as the WebView hands it over; confirmed[0] is set when the page gets its confirm (cancel is kept by its shadow). */
    private static JsResult jsResult(final boolean[] confirmed) throws Exception {
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object r = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> confirmed[0] = true);
        return (JsResult) JsResult.class.getDeclaredConstructor(receiver).newInstance(r);
    }

    /** Robolectric has no system WebView: for the call, the host's stand-in parses a chooser answer as the system WebView does. */
    private static void withSystemWebView(Runnable call) throws Exception {
        Class<?> factory = Class.forName("android.webkit.WebViewFactoryProvider");
        Class<?> statics = Class.forName("android.webkit.WebViewFactoryProvider$Statics");
        Object parser = Proxy.newProxyInstance(statics.getClassLoader(), new Class<?>[]{statics}, (p, m, a) -> {
            Intent data = (Intent) a[1];
            return (int) a[0] == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        });
        Object provider = Proxy.newProxyInstance(factory.getClassLoader(), new Class<?>[]{factory}, (p, m, a) -> parser);
        Class<?> webViewFactory = Class.forName("android.webkit.WebViewFactory");
        ReflectionHelpers.setStaticField(webViewFactory, "sProviderInstance", provider);
        try {
            call.run();
        } finally {
            ReflectionHelpers.setStaticField(webViewFactory, "sProviderInstance", null);
        }
    }

    private static String clickInLatestDialog(int button) throws Exception {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(button).performClick();
        waitMain(50);
        return msg;
    }

    @Test
    public void pageShowsWithProgressAnswersDialogsAndGetsTheChosenFile() throws Exception {
        WebviewActivity web = mainScreen();
        WebView page = page(web);
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        ProgressBar bar = web.findViewById(R.id.pro);

        assertEquals(View.INVISIBLE, page.getVisibility());
        chrome.onProgressChanged(page, 20);
        assertEquals(20, bar.getProgress());
        assertEquals(View.INVISIBLE, page.getVisibility());
        chrome.onProgressChanged(page, 60);
        assertEquals(60, bar.getProgress());
        assertEquals(View.VISIBLE, page.getVisibility());

        boolean[] confirmed = new boolean[1];
        chrome.onJsAlert(page, webUrl(), "saved", jsResult(confirmed));
        assertEquals("saved", clickInLatestDialog(DialogInterface.BUTTON_POSITIVE));
        assertTrue(confirmed[0]);
        confirmed[0] = false;
        JsResult asked = jsResult(confirmed);
        chrome.onJsConfirm(page, webUrl(), "delete?", asked);
        assertEquals("delete?", clickInLatestDialog(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(shadowOf(asked).wasCancelled());
        assertFalse(confirmed[0]);

        Uri[][] got = new Uri[1][];
        chrome.onShowFileChooser(page, (ValueCallback<Uri[]>) v -> got[0] = v, null);
        ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(WebviewActivity.FILECHOOSER_LOLLIPOP_REQ_CODE, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        withSystemWebView(() -> shadowOf(web).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo)));
        assertArrayEquals(new Uri[]{photo}, got[0]);
        assertNull(web.filePathCallbackLollipop);
    }
}
