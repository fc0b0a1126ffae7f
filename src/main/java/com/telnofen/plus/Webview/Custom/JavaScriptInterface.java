/*
 * Gives page JavaScript a set of calls into the app. The WebView runs these on a background
 * thread, so each method only posts a Runnable to the owner's handler and does its work there. The
 * Runnables start activities (Custom Tab, billing, settings, downloads, modal pages), forward
 * arguments to the owner's cWebViewCustomListener, or reload the owner's URL. callModal sets
 * Common.IS_PAUSE_RESUME to true before opening a modal, and callModalClose sets it back to false
 * when the modal finishes.
 */
package com.telnofen.plus.Webview.Custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.browser.customtabs.CustomTabsIntent;

import com.telnofen.plus.R;
import com.telnofen.plus.Webview.WebviewCustom;
import com.telnofen.plus.activity.SettingsActivity;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.billing.BillingActivity;
import com.telnofen.plus.downloader.DownloadSettingActivity;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.player.data.PlayerSzSetData;

public class JavaScriptInterface {
    /**
     * The owner supplies act, ctx, handler, the listener and the web view. All of them must be set
     * before the page calls in.
     */
    private WebviewCustom oWebviewCustom;

    public JavaScriptInterface(WebviewCustom oWebviewCustom) {
        this.oWebviewCustom = oWebviewCustom;
    }

    @JavascriptInterface
    public void googlelogin(final String g_url) {
        // Arguments are captured as finals and used later, on the handler's thread.
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                Log.e(BaseApplication.TAG, "JavascriptInterface googlepay buying_code " + g_url + " item_code " + g_url);
                try {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                            .setShowTitle(true)
                            .build();
                    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the tab out of the back stack and
                    // the recents list once the user leaves it. A URL the tab rejects is only
                    // logged.
                    customTabsIntent.intent.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    customTabsIntent.launchUrl(oWebviewCustom.act, Uri.parse(g_url));
                } catch (IllegalArgumentException e) {
                    Log.e(BaseApplication.TAG, "Error opening URL: " + e.getMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public void googlepay(final String buying_code, final String item_code, final String is_auto) {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                // The three strings pass unchanged to BillingActivity as extras; is_auto stays a
                // string.
                Intent intent = new Intent(oWebviewCustom.ctx.getApplicationContext(), BillingActivity.class);
                intent.putExtra("buying_code", buying_code);
                intent.putExtra("item_code", item_code);
                intent.putExtra("is_auto", is_auto);
                oWebviewCustom.act.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void appSetting() {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(oWebviewCustom.ctx.getApplicationContext(), SettingsActivity.class);
                oWebviewCustom.act.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void playerListCallVod(final String productInfo_seq) {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                // This method and the ones through sideMenuCallback only hop threads and hand
                // their arguments to the owner's listener, which decides what they do.
                oWebviewCustom.cWebViewCustomListener.playerListCallVod(productInfo_seq);
            }
        });
    }

    @JavascriptInterface
    public void playerListPopupClose() {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                oWebviewCustom.cWebViewCustomListener.playerListPopupClose();
            }
        });
    }

    @JavascriptInterface
    public void ctPayPopupClose() {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                oWebviewCustom.cWebViewCustomListener.ctPayPopupClose();
            }
        });
    }

    @JavascriptInterface
    public void ctPaySuccessCall(final String productInfo_seq, final String order_code, final String title) {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                oWebviewCustom.cWebViewCustomListener.ctPaySuccessCall(productInfo_seq, order_code, title);
            }
        });
    }

    @JavascriptInterface
    public void buyPageCall(final String url) {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                oWebviewCustom.cWebViewCustomListener.buyPageCall(url);
            }
        });
    }

    @JavascriptInterface
    public void setNavIconOn(final String navIcon) {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                oWebviewCustom.cWebViewCustomListener.onNavIconOn(navIcon);
            }
        });
    }

    @JavascriptInterface
    public void sideMenuCallback(final String result) {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                oWebviewCustom.cWebViewCustomListener.callSideMenuCallback(result);
            }
        });
    }

    @JavascriptInterface
    public void callModal(final String url) {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                // Set before the modal starts; callModalClose resets it when the modal finishes.
                Common.IS_PAUSE_RESUME = true;

                Intent intent = new Intent(oWebviewCustom.ctx.getApplicationContext(), WebviewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("is_modal", true);
                // is_search is sent as an extra and also picks the request code,
                // SEARCH_MODAL_ACT_CODE or MODAL_ACT_CODE. The opener's onActivityResult can then
                // tell a search modal from any other.
                intent.putExtra("is_search", oWebviewCustom.is_search);
                if (!oWebviewCustom.is_search) {
                    oWebviewCustom.act.startActivityForResult(intent, Common.MODAL_ACT_CODE);
                } else {
                    oWebviewCustom.act.startActivityForResult(intent, Common.SEARCH_MODAL_ACT_CODE);
                }
                oWebviewCustom.act.overridePendingTransition(R.anim.fadein_short, R.anim.fadenone);
            }
        });
    }

    @JavascriptInterface
    public void callModalClose() {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                Common.IS_PAUSE_RESUME = false;

                // Finishes the activity that hosts this web view with RESULT_OK. The result
                // reaches the opener under the request code that callModal chose.
                oWebviewCustom.act.setResult(Activity.RESULT_OK);
                oWebviewCustom.act.finish();
                oWebviewCustom.act.overridePendingTransition(R.anim.fadenone, R.anim.fadeout);
            }
        });
    }

    @JavascriptInterface
    public void callDownload(final String url, final String save_name) {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                // The page's URL and file name go to DownloadSettingActivity as down_url and
                // down_save_name.
                Intent intent = new Intent(oWebviewCustom.ctx.getApplicationContext(), DownloadSettingActivity.class);
                intent.putExtra("down_url", url);
                intent.putExtra("down_save_name", save_name);
                oWebviewCustom.act.startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void callPlayer(final String sid, final String call_type, final String product_seq, final String productInfo_seq, final String metadata_type, final String metadata_seq, final String coverimg, final String disp_class, final String auth_age, final String is_login, final String open_msg, final String is_sell, final int next_view_time, final String is_preview) {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Builds the player data from all fourteen arguments; only next_view_time
                    // comes in as an int. Any exception from the build or from the listener is
                    // swallowed, so a bad call from the page does not crash the handler thread.
                    PlayerSzSetData playerSzSetData = new PlayerSzSetData.Builder()
                            .setSid(sid)
                            .setCall_type(call_type)
                            .setProduct_seq(product_seq)
                            .setProductInfo_seq(productInfo_seq)
                            .setMetadata_type(metadata_type)
                            .setMetadata_seq(metadata_seq)
                            .setCoverimg(coverimg)
                            .setDisp_class(disp_class)
                            .setAuth_age(auth_age)
                            .setIs_login(is_login)
                            .setOpen_msg(open_msg)
                            .setIs_sell(is_sell)
                            .setIs_preview(is_preview)
                            .setNext_view_time(next_view_time).build();

                    oWebviewCustom.cWebViewCustomListener.callPlayer(playerSzSetData);
                } catch (Exception e) {

                }
            }
        });
    }

    @JavascriptInterface
    public void callErrorHome() {
        oWebviewCustom.handler.post(new Runnable() {

            @Override
            public void run() {
                // Reloads the owner's url field with its headers. This lets the bundled error page
                // that onReceivedError shows bring the user back.
                oWebviewCustom.oWebview.loadUrl(oWebviewCustom.url, oWebviewCustom.setCinefoxHeaders());
            }
        });
    }
}
