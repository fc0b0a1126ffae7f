/*
 * Drives the owner's web view through page loads and link clicks. Page start and finish show and
 * hide the owner's progress bars and refresh spinner, and update the global flags in Common
 * (nav_menu, is_web_first). Page finish also syncs cookies, clears back history on root, payment
 * and error pages, and focuses the search field. Each link click goes through
 * shouldOverrideUrlLoading. Purchase paths open a modal WebviewActivity, app and market schemes go
 * to outside activities, links to other hosts open in the browser, and everything else reloads
 * here with the owner's headers. Load errors swap in the bundled error page.
 */
package com.telnofen.plus.Webview.Custom;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telnofen.plus.R;
import com.telnofen.plus.Webview.WebviewCustom;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.hlper.Common;

import java.net.URISyntaxException;

public class CustomWebViewClient extends WebViewClient {
	private WebviewCustom oWebviewCustom;
	/**
	 * Base site URL from the string resource. It is matched both exactly and as a prefix, so base
	 * + "/buy/point?a=1" counts as a purchase path.
	 */
	private String webUrl = "";
	
	public CustomWebViewClient(WebviewCustom oWebviewCustom) {
		this.oWebviewCustom = oWebviewCustom;
		// Reads the owner's act, so the owner must set act before it builds this client.
		this.webUrl = this.oWebviewCustom.act.getString(R.string.web_url);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Any exception from the bars is swallowed, such as a bar that is not set, so the
		// menu-state checks below still run.
		try {
			this.oWebviewCustom.progressBar.setVisibility(View.VISIBLE);

			// The second bar shows only on modal pages, or once a first load has finished and set
			// is_web_first.
			if (this.oWebviewCustom.is_modal || Common.is_web_first) {
				this.oWebviewCustom.progressBar2.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}
		//위시리스트/마이리스트 페이지의 경우 메뉴 상태를 wishlist로 설정
		if(url.contains("/member/mypage/wishlist") || url.contains("/member/mypage/mylist")){
			Common.nav_menu = "wishlist";
		}
		//홈 화면의 경우 메뉴 상태를 home으로 설정
		if(this.oWebviewCustom.act.getString(R.string.web_url).equals(url)){
			// The match is exact, so base + "/" leaves nav_menu unchanged.
			Common.nav_menu = "home";
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		try {
			this.oWebviewCustom.progressBar.setVisibility(View.INVISIBLE);
			if (this.oWebviewCustom.is_modal || Common.is_web_first) {
				this.oWebviewCustom.progressBar2.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

		// Writes cookies from memory to storage after each page, so the session outlives the
		// process.
		CookieSyncManager.getInstance().sync();

		// When the owner has asked for its history to be deleted, the history is cleared, the
		// listener is told, and the page's own _top() function is called.
		if(this.oWebviewCustom.isWebHistoryDelete) {
			view.clearHistory();
			this.oWebviewCustom.cWebViewCustomListener.onHistoryDeleteOK();
			this.oWebviewCustom.oWebview.loadUrl("javascript:_top()");

		}

		//검색바 포커스 잡기위한 처리
		if(url.contains("/smart/search")) {
			// The view is given focus first, because showSoftInput only opens the keyboard for a
			// focused view.
			if(!view.hasFocus()) {
				view.requestFocus();
			}
			this.oWebviewCustom.oWebview.loadUrl("javascript:document.getElementsByName('search_q')[0].focus();");

			InputMethodManager imm = (InputMethodManager)this.oWebviewCustom.ctx.getSystemService(this.oWebviewCustom.ctx.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view , 0);
		}

		// Clears history so Back cannot go behind these pages: the base with or without a trailing
		// slash, prefs, the purchase final page, the bundled error page, or any page while in pay
		// modal mode.
		if(url.equals(this.webUrl+'/') || url.equals(this.webUrl) || Common.is_pay_model || url.equals(this.webUrl +"/app/webview/prefs") || url.equals(this.webUrl+"/buy/final") || url.equals("file:///android_asset/error.html")) {
			view.clearHistory();
		}

		if(Common.is_pay_model) {
			this.oWebviewCustom.oWebview.setBackgroundColor(Color.WHITE);

		}

		//URL 로딩이 완료되면
		if(!Common.is_web_first) {
			// The flag is set once and never cleared here, so from then on page starts also show
			// progressBar2.
			Common.is_web_first = true;
		}

		try {
			// Stops the pull-to-refresh spinner. Exceptions are swallowed as above.
			this.oWebviewCustom.refreshLayout.setRefreshing(false);
		}catch (Exception e) {

		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Replaces the failed page with the bundled error page, loaded with the owner's headers.
		this.oWebviewCustom.oWebview.loadUrl("file:///android_asset/error.html", this.oWebviewCustom.setCinefoxHeaders());
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			if(url.indexOf("play.google.com") > -1) {
				url.indexOf("http://");
				url.indexOf("https://");
				url = "market://details?id="+url.split("id=")[1];
			}
		}catch (Exception e) {

		}

		// Outside pay modal mode, each purchase path opens a modal WebviewActivity on that path
		// with its query dropped. For example, base + "/buy/point?x=1" opens base + "/buy/point".
		// Inside the modal, is_pay_model is true, so these links fall through and load in place.
		if(url.startsWith(webUrl+"/buy/point") && !Common.is_pay_model) {

			Intent intent = new Intent(this.oWebviewCustom.ctx.getApplicationContext(), WebviewActivity.class);
			intent.putExtra("url", webUrl + "/buy/point");
			intent.putExtra("is_pay_modal", true);
			this.oWebviewCustom.act.startActivityForResult(intent, Common.MODAL_PAY_ACT_CODE);

			return true;
		}else if(url.startsWith(webUrl+"/buy/ticket") && !Common.is_pay_model) {

			Intent intent = new Intent(this.oWebviewCustom.ctx.getApplicationContext(), WebviewActivity.class);
			intent.putExtra("url", webUrl + "/buy/ticket");
			intent.putExtra("is_pay_modal", true);
			this.oWebviewCustom.act.startActivityForResult(intent, Common.MODAL_PAY_ACT_CODE);

			return true;
		}else if(url.startsWith(webUrl+"/buy/voucher") && !Common.is_pay_model) {

			Intent intent = new Intent(this.oWebviewCustom.ctx.getApplicationContext(), WebviewActivity.class);
			intent.putExtra("url", webUrl + "/buy/voucher");
			intent.putExtra("is_pay_modal", true);
			this.oWebviewCustom.act.startActivityForResult(intent, Common.MODAL_PAY_ACT_CODE);

			return true;
		}

		if(url.startsWith("https://accounts.google.com/o/oauth2")){
			// Sign-in pages load in this view under a fixed user agent. The setting stays on the
			// view's WebSettings for later loads.
			this.oWebviewCustom.oWebview.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");

			this.oWebviewCustom.oWebview.loadUrl(url);

			return true;
		}

		if(url.startsWith("outlink://")) {
			url = url.replace("outlink://", "http://");
			Intent iViewer = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.oWebviewCustom.act.startActivity(iViewer);

			return true;
		}

		if(url.startsWith("nidlogin://")) {
			Intent iViewer = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.oWebviewCustom.act.startActivity(iViewer);

			return true;
		}

		if (url != null && url.startsWith("intent")) {
			try {
				// Parses an intent: URI and adds the browsable category. Clearing the component
				// and selector stops the page from naming an exact target. An installed package is
				// started; otherwise its market page opens. A parse failure is printed, and the
				// URL falls through to the host check and load below.
				Intent intent = Intent.parseUri(url,
						Intent.URI_INTENT_SCHEME);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				if (this.oWebviewCustom.ctx.getPackageManager()
						.getLaunchIntentForPackage(
								intent.getPackage()) != null) {
					try {
						this.oWebviewCustom.act.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(this.oWebviewCustom.act,
								"연결 스키마가 없습니다", Toast.LENGTH_SHORT).show();
						return true;
					}
				} else {
					Intent marketIntent = new Intent(
							Intent.ACTION_VIEW);
						marketIntent.setData(Uri
							.parse("market://details?id="
									+ intent.getPackage()));
						this.oWebviewCustom.act.startActivity(marketIntent);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (url != null && url.startsWith("market")) {
			try {
				// Market URIs are started as browsable intents. A parse error or a missing handler
				// is printed, and the URL falls through to the final load.
				Intent intent = Intent.parseUri(url,
						Intent.URI_INTENT_SCHEME);
				if (intent != null) {
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					this.oWebviewCustom.act.startActivity(intent);
				}
				return true;
			} catch (URISyntaxException | ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Only the site's own pages load here, with the app's headers and bridge; an outside site
		// opens in the browser.
		if((url.startsWith("http://") || url.startsWith("https://")) && !Uri.parse(webUrl).getHost().equals(Uri.parse(url).getHost())) {
			// Hosts are compared exactly, so a subdomain of the site's host also opens in the
			// browser.
			this.oWebviewCustom.act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		// Same-host pages and any other scheme not handled above reload here with the owner's
		// headers. Every branch that ends returns true, so the WebView never follows a link by
		// itself.
		this.oWebviewCustom.oWebview.loadUrl(url, this.oWebviewCustom.setCinefoxHeaders());
		return true;
	}
}
