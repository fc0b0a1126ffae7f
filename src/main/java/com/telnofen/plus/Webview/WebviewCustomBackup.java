/*
 * Sets up a WebView passed in by an activity. It applies WebSettings, loads the start URL with the
 * headers from setCinefoxHeaders, and installs touch listeners, a pull-to-refresh reload, a
 * JavaScript bridge named "app", a page client and a chrome client. Bridge methods are called from
 * page script off the UI thread, so each one posts its work to the handler. Some state is shared
 * across callbacks: is_modal decides whether progressBar2 is ever shown, setNavClickCheck is
 * consumed by the next finished page, and authHooking makes the tab script run once. set must run
 * first, because every callback reads the fields it fills.
 */
package com.telnofen.plus.Webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnofen.plus.R;
import com.telnofen.plus.Webview.listener.WebViewCustomListener;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.CustomSwipeRefreshLayout;
import com.telnofen.plus.listener.OnFileupListener;
import com.telnofen.plus.player.data.PlayerSzSetData;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class WebviewCustomBackup {
    /**
     * A one-shot flag: when it equals "search", the next onPageFinished clears the back history
     * and then resets the flag to empty, so each set acts on one page only.
     */
    private String setNavClickCheck = "";
    private static final String TAG = BaseApplication.TAG;
    public WebSettings webSetting;
    private Context ctx;
    public WebView oWebview;
    private WebViewCustomListener callbackListener;
    public Activity oActivity;
    public ProgressBar progressBar;
    public ProgressBar progressBar2;
    public String url;
    /**
     * When false, set hides progressBar2, and every later show or hide of progressBar2 is skipped.
     */
    private Boolean is_modal = false;
    private RelativeLayout layoutBoxs;
    /**
     * Stays null until set runs. onPageFinished and the refresh listener both use it, so no page
     * event may arrive before set.
     */
    private CustomSwipeRefreshLayout refreshLayout = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. Bridge
     * calls post here, so their view and activity work runs on that thread instead of the
     * WebView's JavaScript thread.
     */
    private final Handler handler = new Handler();
    private float x, y;
    /**
     * Must be called before a page opens a file picker, because both chooser paths in the chrome
     * client call onFileupListener directly.
     */
    public void setOnFileupListener(OnFileupListener onFileupListener) {
        this.onFileupListener = onFileupListener;
    }

    public OnFileupListener onFileupListener;
    /**
     * Request codes passed to startActivityForResult. They let the activity's result handling tell
     * the single-Uri callback path (1) from the Uri-array path (2).
     */
    private final  static  int  FILECHOOSER_NORMAL_REQ_CODE  =  1 ;
    private final static int FILECHOOSER_LOLLIPOP_REQ_CODE = 2;

    /**
     * Wires the given WebView to this object and returns that same WebView. The activity layout
     * must contain views with the ids pro, contentSwipeLayout and progressBar2, because the
     * refresh layout is used at once. The edgeSwipeGesture argument chooses which touch listener
     * is finally installed.
     */
    public WebView set(Context context, WebView oWebview, Activity oActivity, String url, boolean is_modal, WebViewCustomListener callbackListener, boolean edgeSwipeGesture)
    {
        this.ctx = context;
        this.oWebview = oWebview;
        this.oActivity = oActivity;
        this.url=url;
        this.is_modal = is_modal;
        this.callbackListener = callbackListener;
        this.progressBar = oActivity.findViewById(R.id.pro);
        refreshLayout = oActivity.findViewById(R.id.contentSwipeLayout);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_light);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor("#222222"));
        this.progressBar2 = oActivity.findViewById(R.id.progressBar2);
        if (!is_modal) {
            progressBar2.setVisibility(View.GONE);
        }
        this.oWebview.setWebViewClient(new WebViewClient());
        this.webSetting = this.oWebview.getSettings();
        this.webSetting.setJavaScriptEnabled(true);
        // Page script sees the bridge as window.app. On API 17 and later only methods marked
        // @JavascriptInterface can be called from it.
        this.oWebview.addJavascriptInterface(new JavaScriptInterface(), "app");
        this.webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        this.webSetting.setBuiltInZoomControls(false);
        this.webSetting.setSupportZoom(false);
        this.webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        this.webSetting.setSupportMultipleWindows(false);
        this.webSetting.setBlockNetworkImage(false);
        this.webSetting.setLoadsImagesAutomatically(true);
        this.webSetting.setUseWideViewPort(true);
        this.webSetting.setLoadWithOverviewMode(true);
        // Remote inspection of page contents is turned on only when the FLAG_DEBUGGABLE bit is set
        // in the app's flags, and only on API 19 and later, where the static call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo appInfo = oActivity.getApplicationInfo();
            if ((0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        String appCachePath = ctx.getCacheDir().getAbsolutePath();
        this.webSetting.setAllowFileAccess(true);
        this.webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.webSetting.setEnableSmoothTransition(true);
        this.webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        String ua = oWebview.getSettings().getUserAgentString();
        // Both clients are installed before loadUrl, so the first page's start, finish, progress
        // and error events reach them.
        this.oWebview.setWebViewClient(new CustomWebViewClient());
        this.oWebview.setWebChromeClient(new CustomWebChormeClient(oActivity));
        // Headers given to loadUrl go with that single request only. This is why every in-app
        // navigation below calls setCinefoxHeaders again.
        this.oWebview.loadUrl(this.url,setCinefoxHeaders());
        oWebview.requestFocus();
        this.oWebview.getSettings().setLightTouchEnabled(true);
        // A WebView keeps one touch listener. When edgeSwipeGesture is true, the next call
        // replaces this one, and mTouchListener then calls mFocusistener itself so focus handling
        // is not lost.
        this.oWebview.setOnTouchListener(mFocusistener);
        if(edgeSwipeGesture) {
            this.oWebview.setOnTouchListener(mTouchListener);
        }
        // Pull-to-refresh reloads the current page. The spinner it starts is stopped in
        // onPageFinished.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        oWebview.reload();
                    }
                }
        );
        return this.oWebview;
    }

    /**
     * Give "search" to have history cleared once the next page finishes loading; any other value
     * has no effect there.
     */
    public void setNavClickCheck(String state) {
        this.setNavClickCheck = state;
    }
    /**
     * 터치 시 웹뷰에 포커스가 없으면 포커스를 준다
     */
    private View.OnTouchListener mFocusistener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                if( !v.hasFocus() ) {
                    v.requestFocus();
                }
            }
            return false;
        }
    };

    /**
     *  시작 X 값
     *  끝 X 값
     */
    private int startX, endX;
    /**
     * Set true once the delayed tab script has run and never reset in this class. It keeps that
     * script to the first matching page per instance.
     */
    private boolean authHooking;
    /**
     * Detects a swipe from the left edge, in view pixels. For example, a DOWN at x=20 followed by
     * a MOVE to x=160 calls the page's _getAppSideopen. startX then becomes 160, which is not
     * below 50, so later moves in the same swipe do nothing. UP resets both values to 0.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            mFocusistener.onTouch(view, event);
            float x = event.getX();
            // getAction is compared without masking, so multi-touch pointer actions, which carry
            // index bits, match no case and are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = (int) x;
                    break;
                case MotionEvent.ACTION_UP:
                    startX = 0;
                    endX = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    endX = (int) x;
                    if ( startX < 50 ) {
                        if ( endX > 150 ) {
                            oWebview.loadUrl("javascript:_getAppSideopen()");
                            startX = endX; // once per swipe
                        }
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * 웹뷰 자바스크립트 정의 부분
     */
    private class JavaScriptInterface {

        @JavascriptInterface
        public void callPlayer(String sid, String call_type, String product_seq, String productInfo_seq, String metadata_type, String metadata_seq
                                ,String coverimg, String disp_class, String auth_age, String is_login, String open_msg, String is_sell)
        {
            handler.post(new Runnable() {
                public void run() {
                    try {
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
                         .build();
                         callbackListener.callPlayer(playerSzSetData); //콜백함수
                    }
                    catch (Exception e) {
                        Log.e(TAG, "WebviewCustom callPlayer Error" + call_type);
                    }
                }
            });
        }


        @JavascriptInterface
        public void setMemberID(String id)
        {
            handler.post(new Runnable() {
                public void run() {
                    Common.meb_id = id;
                }
            });
        }

        @JavascriptInterface
        public void callToastMsg(String callToastMsg)
        {
            final String msg = callToastMsg;
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(oActivity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        @JavascriptInterface
        public  void  callLoadingOpen ( )
        {
            handler.post(new Runnable() {
                public void run() {
                    if(is_modal)
                        progressBar2.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public  void  callLoadingClose ( )
        {
            handler.post(new Runnable() {
                public void run() {
                    if(is_modal)
                        progressBar2.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public  void  callModalTitle (String titleText)
        {
            handler.post(new Runnable() {
                public void run() {
                    try {
                        TextView title = oActivity.findViewById(R.id.title);
                        title.setText(titleText);
                    }
                    catch (Exception e) {
                    }
                }
            });
        }

        @JavascriptInterface
        public  void  callModalTitleHide (int hide)
        {
            handler.post(new Runnable() {
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public  void  callModalClose ( )
        {
            handler.post(new Runnable() {
                public void run() {
                    oActivity.finish();
                    oActivity.overridePendingTransition(R.anim.fadenone, R.anim.fadeout);
                }
            });
        }

        @JavascriptInterface
        public void callModal(String url)
        {
            handler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(ctx.getApplicationContext(), WebviewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("is_modal", true);
                    oActivity.startActivityForResult(intent, 0);
                     oActivity.overridePendingTransition(R.anim.fadein_short, R.anim.fadenone);
                }
            });
        }

        @JavascriptInterface
        public void callModalLogin(String url)
        {
            handler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    oActivity.setResult(0, intent);
                    oActivity.finish();
                }
            });
        }

        @JavascriptInterface
        public  void  callDownload(String title,String url)
        {
            handler.post(new Runnable() {
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public  void  callErrorHome()
        {
            handler.post(new Runnable() {
                public void run() {
                    oWebview.loadUrl(url, setCinefoxHeaders());
                }
            });
        }

        @JavascriptInterface
        public  void  callDownloadBox()
        {
            handler.post(new Runnable() {
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public  void  callConfig()
        {
            handler.post(new Runnable() {
                public void run() {
                }
            });
        }

        @JavascriptInterface
        public  void  testMove(String url)
        {
            final String arg = url;
            handler.post(new Runnable() {
                public void run() {
                    oWebview.loadUrl(arg, setCinefoxHeaders());
                }
            });
        }

    }

    /**
     * Builds a new map on each call and reads Common's static values at that moment, so changes to
     * ver_code, statusHeight or g_key show up on the next load. Common.agent must be non-null
     * because toString is called on it.
     */
    public  Map<String, String> setCinefoxHeaders() {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("app_name", "telnofen_v7");
        extraHeaders.put("not_adult", "Y");
        extraHeaders.put("ver_code", String.valueOf(Common.ver_code));
        extraHeaders.put("agent", Common.agent.toString());
        extraHeaders.put("status_height", String.valueOf(Common.statusHeight));
        extraHeaders.put("gkey", Common.g_key);

        return extraHeaders;
    }


    /**
     * Shows and hides the progress indicators around each page load, sends failed main-frame loads
     * to the bundled error page, and decides for each clicked URL whether it loads here or in
     * another app.
     */
    private class CustomWebViewClient extends WebViewClient {
        public CustomWebViewClient()
        {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            if(is_modal)
                progressBar2.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // progressBar becomes INVISIBLE, which keeps its layout space, while progressBar2 is
            // set to GONE.
            progressBar.setVisibility(View.INVISIBLE);
            if(is_modal)
                progressBar2.setVisibility(View.GONE);
            // Pushes the cookies set during this page to storage.
            CookieSyncManager.getInstance().sync();
            // Clearing history here, after the page is in place, drops the entries before it, so
            // Back cannot return to pages opened before the search.
            if(setNavClickCheck.equals("search"))
            {
                Log.e(TAG, "setNavClickCheck DEL : " + setNavClickCheck);
                view.clearHistory();
                setNavClickCheck = "";
            }
            try {
                // On the first page whose URL contains ".com/SimplePop#", a jQuery call after 300
                // ms sets up the DSMO_Tabs widget with item 1 selected. A null url would throw
                // here and be caught.
                if(url.indexOf(".com/SimplePop#") > -1 && !authHooking) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            oWebview.loadUrl("javascript:$(document).ready(function(){$('#DSMO_Tabs').DSMOTabs({ width: '100%', selectedItem:1, position: 'top'});});");
                            authHooking = true;
                        }
                    }, 300);
                }
            } catch (Exception e) {

            }


            String title = view.getTitle();

            // On the search page, the page's _getAppSearchFocus runs, then the search_q field is
            // focused and the soft keyboard is requested for the WebView.
            if(url.contains("/smart/search"))
            {
                oWebview.loadUrl("javascript:_getAppSearchFocus();");
                oWebview.loadUrl("javascript:document.getElementsByName('search_q')[0].focus();");
                InputMethodManager imm = (InputMethodManager) (ctx.getSystemService(ctx.INPUT_METHOD_SERVICE));
                imm.showSoftInput(view, 0);
            }

            // Common.is_web_first becomes true after the first finished page of any instance and
            // stays true.
            if(!Common.is_web_first)
            {
                Common.is_web_first = true;
            }
            // Stops the pull-to-refresh spinner that onRefresh started.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        /**
         * This older error callback is the one WebView calls for main-page failures. It replaces
         * the page with the bundled error.html and sends the app headers with that request.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode
                , String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            oWebview.loadUrl("file:///android_asset/error.html", setCinefoxHeaders());
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale)
        {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            int urlLastIndex1 = url.indexOf("http://");
            int urlLastIndex2 = url.indexOf("https://");
            try
            {
                // 플레이 스토어 링크는 마켓 스키마로 바꾼다
                if(url.indexOf("play.google.com") > -1)
                {
                    String[] cut = url.split("id=");
                    url = "market://details?id="  +  cut[1];
                    Log.e("cut[1] : ", cut[1]);
                }
            }
            catch (Exception e){}


            // Returning true stops the WebView from loading the link; nothing else is started for
            // tel: here.
            if (url.startsWith("tel:"))
            {
                return  true;
            }

            else if(url.startsWith("outlink://"))
            {

                String replace_str = "http://";

                String after = url.replace("outlink://",replace_str);
                Log.e(TAG, "shouldOverrideUrlLoading 패키지 확인 existPackage  들어옴 !!!" + after);

                Intent inet= new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(after));
                oActivity.startActivity(inet);
                return true;
            }


            else if(url.startsWith("http://") || url.startsWith("https://")) {
                // Only the site's own pages load here, with the app's headers and bridge; an outside
                // site opens in the browser.
                if(Uri.parse(ctx.getString(R.string.web_url)).getHost().equals(Uri.parse(url).getHost())) {
                    // The URL is loaded again with headers, and true is returned so the WebView
                    // does not also load it itself without them.
                    oWebview.loadUrl(url, setCinefoxHeaders());
                } else {
                    oActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            else if(url != null && url.startsWith("intent")) { //intent 인 것중에..
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    Intent existPackage = ctx.getPackageManager().getLaunchIntentForPackage(intent.getPackage());

                    //packagename 이 있는 앱이면...
                    if (existPackage != null){

                        try {
                            oActivity.startActivity(intent);//실행한다.
                        } catch (Exception e) {
                            Toast.makeText(oActivity, "연결 스키마가 없습니다", Toast.LENGTH_SHORT).show();
                            return  true;
                        }

                    } else {// packagename 이 없는 앱이면...
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id="+intent.getPackage()));
                        // 마켓으로 이동해 버린다!
                        oActivity.startActivity(marketIntent);
                    }

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                //market 스키마인 것
            } else if( url != null && url.startsWith("market") ) {
                try{
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if(intent!=null){
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        oActivity.startActivity(intent);
                    }
                    return true;
                }catch (URISyntaxException | ActivityNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            //기타 나머지 스키마일 경우 여기서!!
            else {
                // Any other scheme is tried as an external intent with the same restrictions. If
                // parsing or starting fails, false lets the WebView attempt the load.
                Intent intent_out = null;
                try {
                    intent_out = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent_out.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent_out.setComponent(null);
                    intent_out.setSelector(null);
                    oActivity.startActivity(intent_out);
                    Log.e(TAG, "shouldOverrideUrlLoading intent_out 패키지 확인intent_out="+ intent_out );
                    return true;
                } catch (URISyntaxException | ActivityNotFoundException e1) {
                    e1.printStackTrace();
                }
                return false;
            }
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event)
        {
            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            super.onTooManyRedirects(view, cancelMsg,continueMsg);
        }
    }

    /**
     * 파일 선택, 자바스크립트 대화상자, 로딩 진행률 처리
     */
    private class CustomWebChormeClient extends WebChromeClient {
        private View mCustomView;
        private FullscreenHolder mFullscreenContainer;
        private WebChromeClient.CustomViewCallback mCustomViewCollback;
        private Activity mActivity;
        public CustomWebChormeClient(Activity context) {
            mActivity = context;
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser( uploadMsg, "");
        }

        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
            onFileupListener.setFilePathCallbackNormal(uploadMsg);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            oActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_NORMAL_REQ_CODE);
        }

        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            onFileupListener.setFilePathCallbackLollipop(filePathCallback);

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            oActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_LOLLIPOP_REQ_CODE);

            return true;
        }

        /**
         * The dialog cannot be cancelled, so the only way out is OK, which always confirms the
         * JsResult. Returning true stops the WebView from showing its own alert.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext(), R.style.MyDialogTheme)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        /**
         * OK confirms and Cancel cancels. Because the dialog cannot be dismissed any other way,
         * the page's confirm() always receives one of the two answers.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext(), R.style.MyDialogTheme)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        /**
         * Logs the hit-test extra, the link or image URL last touched, and then defers to the
         * default, which returns false, so no new window is created.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
        {
            String WindowUrl = view.getHitTestResult().getExtra();
            Log.e(TAG, "onCreateWindow " + WindowUrl);
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        @Override
        public void onCloseWindow(WebView view) {
            super.onCloseWindow(view);
        }

        /**
         * newProgress runs from 0 to 100 and drives progressBar. Past 30, for example at 45, the
         * modal spinner is hidden, but only while the WebView itself is not VISIBLE.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            if (newProgress > 30) {
                if (oWebview.getVisibility() != View.VISIBLE) {
                    if (is_modal)
                        progressBar2.setVisibility(View.GONE);
                }
            }

        }
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
        @Override
        public Bitmap getDefaultVideoPoster() {
            return super.getDefaultVideoPoster();
        }
        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }
        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {
            super.getVisitedHistory(callback);
        }
        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }
        /**
         * 검은 배경의 전체 화면용 레이아웃, 터치를 모두 소비한다
         */
        public class FullscreenHolder extends FrameLayout {
            public FullscreenHolder(Context ctx) {
                super(ctx);
                setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
            }
            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                return true;
            }
        }
    }
}
