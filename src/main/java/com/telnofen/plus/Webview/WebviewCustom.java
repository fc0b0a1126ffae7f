/*
 * Sets up a WebView that the caller passes in, for the hosting activity, and starts its first page
 * load. set() stores the view, the URL and the mode flags, then runs init(). init() looks up the
 * progress bars and the swipe-refresh layout in the activity and applies the view settings and
 * cookie policy. It also adds a JavaScript bridge named "app", page and chrome clients that get
 * this instance, and, if asked, an edge-swipe listener. Fields are public so those clients and the
 * bridge can read and change shared state. set() must run first, because oWebview stays null until
 * then and the header builder uses it.
 */
package com.telnofen.plus.Webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnofen.plus.R;
import com.telnofen.plus.Webview.Custom.CustomWebChormeClient;
import com.telnofen.plus.Webview.Custom.CustomWebViewClient;
import com.telnofen.plus.Webview.Custom.JavaScriptInterface;
import com.telnofen.plus.Webview.listener.WebViewCustomListener;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.CustomSwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * This Class is custom WebView Method
 */
public class WebviewCustom {

    protected static final String TAG = BaseApplication.TAG;
    public Context ctx;
    public Activity act;
    public WebViewCustomListener cWebViewCustomListener;
    public  WebView oWebview; //받은 웹뷰
    public ProgressBar progressBar;
    public ProgressBar progressBar2;
    public String url;
    /**
     * is_modal decides in init whether progressBar2 stays visible, and is_side_touch decides
     * whether the edge-swipe listener is attached. is_search is assigned by set but not read in
     * this class.
     */
    public Boolean is_modal = false;
    public Boolean is_search = false;
    public Boolean is_side_touch = false;
    public CustomSwipeRefreshLayout refreshLayout = null;
    public String setNavClickCheck = "";
    public boolean isWebHistoryDelete = false;

    public final Handler handler = new Handler();
    public WebSettings webSetting;

    /**
     * Pixel positions along X for the edge swipe. They are updated by the touch listener and reset
     * to 0 on finger up.
     */
    public int endX = 0;
    public int startX = 0;
    public float x = 0;
    public float y = 0;
    public WebviewCustom(Context context, Activity activity) {
        ctx = context;
        act = activity;
    }

    public void setWebViewCustomListener(WebViewCustomListener cWebViewCustomListener) {
        this.cWebViewCustomListener = cWebViewCustomListener;
    }

    /**
     * Leaves is_side_touch at its current value, which is false on a new instance, so no swipe
     * listener is attached. Returns the same view it was given.
     */
    public WebView set(WebView wv, String u, boolean modal, boolean search) {
        oWebview = wv;
        url = u;
        is_modal = modal;
        is_search = search;
        init();
        return oWebview;
    }

    public WebView set(WebView wv, String u, boolean modal, boolean search, boolean side_touch) {
        oWebview = wv;
        url = u;
        is_modal = modal;
        is_search = search;
        is_side_touch = side_touch;
        init();
        return oWebview;
    }

    private void init() {
        // If a view is missing from the activity layout, findViewById returns null and the next
        // call on it throws. The catch lets settings and loading go on regardless, and
        // refreshLayout may stay null.
        try {
            progressBar = act.findViewById(R.id.pro);
            progressBar2 = act.findViewById(R.id.progressBar2);
            if (!is_modal) progressBar2.setVisibility(View.GONE);
            setRefreshLayout();
        } catch (Exception e) {
        }
        setWebViewSetting(); //웹뷰 세팅 설정

        // From Lollipop on, http content may load inside https pages, and this view accepts
        // third-party cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            oWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(oWebview, true);
        }

        // Pages reach the bridge as window.app. The bridge is built with this instance, so it can
        // reach the view, the activity and the flags.
        oWebview.addJavascriptInterface(new JavaScriptInterface(this), "app");

        oWebview.setWebViewClient(new CustomWebViewClient(this)); //웹뷰 이벤트
        oWebview.setWebChromeClient(new CustomWebChormeClient(this));
        if(is_side_touch) {
            oWebview.setOnTouchListener(setWebSideMenuTouchListener);
        }

        // Captured only once, from the first configured view, and kept in a static field. Later
        // instances reuse it, and the headers send it as user_agent.
        if(Common.orgAgent == null){
            Common.orgAgent = oWebview.getSettings().getUserAgentString();
        }

        // The view starts hidden, and nothing in this class makes it visible again.
        oWebview.setVisibility(View.INVISIBLE);
        oWebview.loadUrl(url, setCinefoxHeaders());
    }

    public void setNavClickCheck(String str ){
        setNavClickCheck = str;
    }

    /**
     * Builds a new map on each call. Numbers are turned into text with String.valueOf, and a null
     * Common.agent makes toString throw. It also sets UTF-8 as the default encoding on oWebview,
     * so set must have run before it.
     */
    public Map<String, String> setCinefoxHeaders(){
        Map<String, String> noCacheHeaders = new HashMap<String, String>();
        noCacheHeaders.put("app_name","telnofen_v7_pluse");
        noCacheHeaders.put("not_adult","Y");
        noCacheHeaders.put("ver_code",String.valueOf(Common.ver_code));
        noCacheHeaders.put("agent",Common.agent.toString());
        noCacheHeaders.put("user_agent",Common.orgAgent);
        noCacheHeaders.put("status_height",String.valueOf(Common.statusHeight));
        noCacheHeaders.put("gkey", Common.g_key);

        oWebview.getSettings().setDefaultTextEncodingName("UTF-8");

        return noCacheHeaders;
    }

    private void setRefreshLayout(){
        refreshLayout = act.findViewById(R.id.contentSwipeLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor("#222222"));
        // Pulling down reloads the current page of oWebview.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                oWebview.reload();
            }
        });
    }

    private void setWebViewSetting(){
        ctx.getCacheDir().getAbsolutePath();
        webSetting = oWebview.getSettings();
        webSetting.setJavaScriptEnabled(true); //자바스크립트 활성화
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); //자바스크립트 윈도우팝업 열기 활성화
        webSetting.setBuiltInZoomControls(false); //안드로이드 내장 확대 축소 기능 활성화 여부
        webSetting.setSupportZoom(false);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND); //플러그인은 필요할 때만 실행

        webSetting.setSupportMultipleWindows(false); //멀티뷰 비활성화

        webSetting.setBlockNetworkImage(false); //네트워크 이미지 로드 허용
        webSetting.setLoadsImagesAutomatically(true);   // 이미지 자동 로드

        webSetting.setUseWideViewPort(true);            // wide viewport 설정 활성화 html meta viewport속성 지원 설정 true
        webSetting.setLoadWithOverviewMode(true);           // 컨텐츠가 웹뷰보다 클 경우 스크린 크기에 맞게 조정 true

        webSetting.setSavePassword(false); //패스워드 저장 안함
        webSetting.setSaveFormData(false); //폼 자동 저장 비활성화
        webSetting.setAllowFileAccess(true); //웹뷰 내 파일 액세스기능 사용여부

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setLightTouchEnabled(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

            // The AND is nonzero only for debuggable builds. The static call then turns on remote
            // contents debugging for every WebView in the process.
            if (0 != (act.getApplicationInfo().flags & act.getApplicationInfo().FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        webSetting.setEnableSmoothTransition(true);

        // KitKat and later draw on a hardware layer, and older versions use a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            oWebview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            oWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        // Before KitKat an explicit database folder is given under the app's data directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSetting.setDatabasePath("/data/data/" + ctx.getPackageName() + "/databases/");
        }
    }

    // 왼쪽 가장자리에서 오른쪽으로 스와이프하면 사이드 메뉴를 연다
    private View.OnTouchListener setWebSideMenuTouchListener = new View.OnTouchListener() {
        // Worked example: a down at x=30 sets startX=30. A move to x=160 gives endX=160, above 150
        // with startX below 50, so _getAppSideopen runs. A down at x=80 never triggers. Returning
        // false lets the WebView still scroll and click.
        public boolean onTouch(View view, MotionEvent event) {
            float x = event.getX();
            int action = event.getAction();

          switch(action)
         {
          case MotionEvent.ACTION_DOWN:
             startX = (int) x;
             break;
          case MotionEvent.ACTION_MOVE:
              endX = (int) x;
            if(startX < 50) {
              if(endX > 150){
                  oWebview.loadUrl("javascript:_getAppSideopen()");
                  // Setting startX to 160 breaks the below-50 test, so later moves in the same
                  // gesture don't fire the call again.
                  startX = endX; // once per swipe
              }
            }
            break;
          case MotionEvent.ACTION_UP:
              // Both values go back to 0 so the next gesture starts from a clean state.
              startX = 0;
              endX = 0;
           break;
         }
            return false;
        }
    };

}
