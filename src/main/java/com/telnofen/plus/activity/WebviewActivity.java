/*
 * Hosts the site's pages in a WebView, in one of four modes chosen by intent extras: main screen,
 * modal, search, or pay modal. The mode picks the layout, whether a bottom navigation bar and
 * trailer player exist, and how the back key and navigation items behave. Navigation either loads
 * pages in this web view or starts another instance of this activity for a result, and
 * onActivityResult reacts to what comes back through shared static state in Common (home_go_url,
 * nav_menu, IS_PAUSE_RESUME, is_pay_model). Page events arrive through InWebViewCustomListener and
 * trailer events through InClassTrailerPlayerListener, and both keep is_trailer_view current.
 */
package com.telnofen.plus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.mediarouter.app.MediaRouteButton;

import com.telnofen.plus.R;
import com.telnofen.plus.Data.GetServerConfig;
import com.telnofen.plus.Webview.WebviewCustom;
import com.telnofen.plus.Webview.listener.WebViewCustomListener;
import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.downloader.DownloadMainActivity;
import com.telnofen.plus.hlper.BackPressCloseHandler;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.player.Player;
import com.telnofen.plus.player.TrailerPlayer;
import com.telnofen.plus.player.data.PlayerSzSetData;
import com.telnofen.plus.player.listener.TrailerPlayerListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class WebviewActivity extends BaseActivity {

    private Activity act;
    /**
     * Application context, set in onCreate and passed to the trailer player, the web view helper,
     * the player and intents.
     */
    private Context ctx;

    /**
     * Set only by getConfigServer, to the instance that started SplashActivity.
     */
    public  static Activity IntroAct;

    /**
     * Page to load first: an absolute URL from the "url" extra, or main_url joined with a path
     * that starts with "/", or main_url itself.
     */
    private String url;
    private String main_url;

    private WebView oWebview;
    private WebviewCustom oWebviewCustom;
    private BottomNavigationView bottomNavigationView;

    private TrailerPlayer oTrailerPlayer;
    private BackPressCloseHandler backPressCloseHandler;

    /**
     * The three modal flags are read from extras, and when none is set the instance is the main
     * screen.
     */
    private Boolean is_modal = false;
    private Boolean is_search = false;
    private Boolean is_pay_modal = false;
    /**
     * False while code sets the navigation selection itself, so that ItemSelectedListener records
     * the menu but loads nothing.
     */
    private Boolean is_nav_work = true;
    private Boolean is_main = false;
    private Boolean is_search_main = false;
    /**
     * True while a trailer is shown or opening, set by getTrailerView and onOpenAnimEnd and
     * cleared by every close path.
     */
    public  boolean is_trailer_view;

    /**
     * True from webHistoryDelete until onHistoryDeleteOK, and while it is set both back handlers
     * ignore the key.
     */
    private Boolean isBackButtonStop = false;
    /**
     * Last data handed to setPlayerActivity, kept even when playback does not start.
     */
    public PlayerSzSetData nowPlayerSzSetData;

    public final static int FILECHOOSER_LOLLIPOP_REQ_CODE = 82;
    /**
     * Pending web file-chooser callback, stored by setFilePathCallbackLollipop and answered once
     * in onActivityResult.
     */
    public ValueCallback<Uri[]> filePathCallbackLollipop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ctx = getApplicationContext();
        act = this;

        main_url = getString(R.string.web_url);

        Bundle extras  = getIntent().getExtras();

        if(extras != null){

            // getBoolean yields false for a missing key, so each ternary just copies the extra; a
            // missing "url" becomes "".
            this.url = extras.getString("url") != null ? extras.getString("url") : "";
            this.is_main = extras.getBoolean("is_main") ? extras.getBoolean("is_main") : false;
            this.is_search_main = extras.getBoolean("is_search_main") ? extras.getBoolean("is_search_main") : false;
            this.is_modal = extras.getBoolean("is_modal") ? extras.getBoolean("is_modal") : false;
            this.is_search = extras.getBoolean("is_search") ? extras.getBoolean("is_search") : false;
            this.is_pay_modal = extras.getBoolean("is_pay_modal") ? extras.getBoolean("is_pay_modal") : false;

            if(url != null){

                // A site-relative path is joined to the base: "/smart/search" becomes main_url +
                // "/smart/search". Absolute URLs stay unchanged.
                if(url.startsWith("/")){
                    url = main_url+url;
                }

            }else{
                url = main_url;
            }

        }else{
            url = main_url;
        }

        // An empty url, for example when the "url" extra is missing, falls back to the home page.
        if(url.equals("")){
            url = main_url;
        }

        // Only the main screen fetches server config and gets a close handler, so
        // backPressCloseHandler stays null in the other modes, and onBackPressed reaches it only
        // in main mode.
        if(!this.is_modal && !is_search && !is_pay_modal){

            // A main instance resets is_web_first in onDestroy, so the next main instance fetches
            // config again.
            if(!Common.is_web_first){
                this.getConfigServer();
            }

            this.backPressCloseHandler = new BackPressCloseHandler(this);
        }

        // Must run before onResume, onPause and onDestroy call CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(ctx);

        // Modal and search share one layout. Only the pay modal sets the global is_pay_model to
        // true.
        if(this.is_modal || this.is_search){
            Common.is_pay_model = false;

            setContentView(R.layout.activity_webview_modal);
        }else if(this.is_pay_modal){

            Common.is_pay_model = true;

            setContentView(R.layout.activity_webview_pay_modal);

        }else{
            Common.is_pay_model = false;

            setContentView(R.layout.activity_webview);
        }

        // The pay modal gets neither navigation nor a trailer player, which is why getTrailerView,
        // setNavIconOn and callSideMenuCallback check for null.
        if(is_pay_modal){
            bottomNavigationView = null;
        }else{

            this.oTrailerPlayer = new TrailerPlayer(ctx,act,new InClassTrailerPlayerListener());

            bottomNavigationView = findViewById(R.id.navigationView);

            // The selection is set before the listener is attached below, so this first highlight
            // loads nothing.
            if(is_search){
                bottomNavigationView.setSelectedItemId(R.id.nav_search);
                Common.nav_menu = "search";
            }else{
                bottomNavigationView.setSelectedItemId(R.id.nav_home);
                Common.nav_menu = "home";
            }

            bottomNavigationView.setOnNavigationItemSelectedListener(new ItemSelectedListener() );

            if( Common.is_cast_api){
                MediaRouteButton mMediaRouteButton = findViewById(R.id.home_media_route_button);
                oCastManager.setMediaRouteButton(mMediaRouteButton);
            }

        }

        // Runs after setContentView because setWebView looks up the web view in the chosen layout.
        setInit();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == FILECHOOSER_LOLLIPOP_REQ_CODE){
            // Clearing the callback after answering it leaves room for the next chooser request.
            if(filePathCallbackLollipop == null) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }

            filePathCallbackLollipop = null;
        }

        // The pay modal has closed, by its back key or by its page.
        if(requestCode == Common.MODAL_PAY_ACT_CODE){
            Common.is_pay_model = false;
        }

        // The CAST_RESULT and PLAYER_ACTIVITY branches read extras from data, so their callers
        // must return an intent carrying a "type" string.
        if(resultCode == RESULT_OK){

            if(requestCode == Common.CAST_RESULT){

                String jsType = data.getStringExtra("type");
                int callStatus = -1;

                // Maps the returned type to a status code. An unlisted type leaves -1, and only
                // status 0 (castPlayerListCallVod) starts playback.
                switch(jsType){
                    case "castPlayerListCallVod":
                        callStatus = 0;
                        break;

                    case "playerListPopupClose":
                        callStatus = 1;
                        break;

                    case "ctPayPopupClose":
                        callStatus = 2;
                        break;

                    case "buyPageCall":
                        callStatus = 3;
                        break;

                    case "ctPaySuccessCall":
                        callStatus = 4;
                        break;

                }

                switch(callStatus){

                    case 0:

                        PlayerSzSetData playerSzSetData = (PlayerSzSetData)data.getSerializableExtra("playerSzSetData");

                        setPlayerActivity(playerSzSetData);

                        break;
                }

            }

            if(requestCode == Common.PLAYER_ACTIVITY){
                String jsType = data.getStringExtra("type");

                // "go_url" shows a page on the main screen, and "cast_play" hides the cast
                // controller bar before starting playback.
                if(jsType.equals("go_url")){

                    callHomeGoUrl(data.getStringExtra("home_go_url"));

                }else if(jsType.equals("cast_play")) {

                    if(oCastManager != null){
                        oCastManager.controllerBarHide();
                    }

                    PlayerSzSetData playerSzSetData = (PlayerSzSetData)data.getSerializableExtra("playerSzSetData");
                    setPlayerActivity(playerSzSetData);
                }

            }

            // The search instance started by callSearvhWore has closed. Home is highlighted with
            // is_nav_work false so the listener does not reload, then any pending home_go_url is
            // loaded once: "/detail" becomes main_url + "/detail".
            if(requestCode == Common.SEARCH_ACT_CODE){

                is_nav_work = false;

                if(bottomNavigationView != null){
                    bottomNavigationView.setSelectedItemId(R.id.nav_home);
                }

                is_nav_work = true;

                if(!Common.home_go_url.equals("")){

                    String goUrl = this.main_url+Common.home_go_url;

                    Common.home_go_url = "";

                    oWebview.loadUrl( goUrl , oWebviewCustom.setCinefoxHeaders() );
                }

            }

            // A modal passes the result down by closing itself. A non-modal instance closes unless
            // its menu is search. Under search with a pending home_go_url, selecting home while
            // is_nav_work is true runs callHomeWore, which closes this search instance with
            // RESULT_OK.
            if(requestCode == Common.SEARCH_MODAL_ACT_CODE){

                if(is_modal){

                    setResult(RESULT_OK);
                    overridePendingTransition(R.anim.fadenone, R.anim.fadeout);
                    finish();

                }else{

                    if(!Common.nav_menu.equals("search")){

                        setResult(RESULT_OK);
                        overridePendingTransition(R.anim.fadenone, R.anim.fadeout);
                        finish();

                    }else{

                        if(!Common.home_go_url.equals("")){

                            if(bottomNavigationView != null){
                                bottomNavigationView.setSelectedItemId(R.id.nav_home);
                            }

                        }

                        // Lets onPause and onResume close a showing trailer.
                        Common.IS_PAUSE_RESUME = true;

                    }

                }

            }

            // Same pass-down as above for a closed modal. The main screen instead loads and clears
            // any pending home_go_url.
            if(requestCode == Common.MODAL_ACT_CODE){

                if(is_modal){

                    setResult(RESULT_OK);
                    overridePendingTransition(R.anim.fadenone, R.anim.fadeout);
                    finish();

                }else{

                    if(!Common.home_go_url.equals("")){

                        String goUrl = this.main_url+Common.home_go_url;

                        Common.home_go_url = "";

                        oWebview.loadUrl( goUrl , oWebviewCustom.setCinefoxHeaders() );
                    }

                    Common.IS_PAUSE_RESUME = true;

                }

            }

            // After any successful result, a wishlist or mylist page keeps the wishlist item
            // highlighted.
            String nowUrl = oWebview.getUrl();

            if(nowUrl.contains("/member/mypage/wishlist") || nowUrl.contains("/member/mypage/mylist")){

                Common.nav_menu = "wishlist";
                setNavIconOn("wishlist");

            }

        }
    }


    @Override
    protected void onResume() {

        super.onResume();

        CookieSyncManager.getInstance().startSync();

        // Trailers are closed here only while IS_PAUSE_RESUME is true. callHomeWore and
        // callSearvhWore set it false before closing a search or modal instance.
        if(Common.IS_PAUSE_RESUME){

            if(oTrailerPlayer != null){
                if (is_trailer_view) {
                    oTrailerPlayer.playerClose();
                    is_trailer_view = false;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {

        super.onPause();

        CookieSyncManager.getInstance().stopSync();

        if(Common.IS_PAUSE_RESUME){

            if(oTrailerPlayer != null){
                if (is_trailer_view) {
                    oTrailerPlayer.playerClose();
                    is_trailer_view = false;
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        CookieSyncManager.getInstance().stopSync();


        // Unlike onPause and onResume, this closes a showing trailer whatever IS_PAUSE_RESUME
        // holds.
        if(oTrailerPlayer != null){
            if (is_trailer_view) {
                oTrailerPlayer.playerClose();
                is_trailer_view = false;
            }
        }

        // Only a main instance clears is_web_first, so the next main instance calls
        // getConfigServer again.
        if(is_main){
            Common.is_web_first = false;
        }

    }


    private void setInit() {

        setWebView(); // 웹뷰 클라이언트 생성

    }



    /**
     * The guard keeps a second trailer from opening while one is shown, and the pay modal, which
     * has no trailer player, from opening one. is_trailer_view is also set by the open and close
     * animation callbacks.
     */
    public void getTrailerView (PlayerSzSetData playerSzSetData){

        if(!is_trailer_view && oTrailerPlayer != null){

            oTrailerPlayer.set(playerSzSetData);

            is_trailer_view = true;
        }
    }

    /**
     * Builds GetServerConfig with this activity, shows SplashActivity on top, and records this
     * instance in IntroAct.
     */
    public void getConfigServer (){

        new GetServerConfig(this);

        startActivity( new Intent(this, SplashActivity.class) );

        IntroAct = this;
    }



    // ===================================
    // 웹뷰 설정
    // ===================================

    private void setWebView() {

        oWebview = findViewById(R.id.internetWebview);
        oWebview.setBackgroundColor(Color.TRANSPARENT);

        oWebviewCustom  = new WebviewCustom(ctx,this);

        oWebviewCustom.setWebViewCustomListener(new InWebViewCustomListener());

        if(is_main){
            // WebviewCustom.set returns the web view to use from now on, replacing the one found
            // in the layout. Only the main screen passes the extra true.
            oWebview = oWebviewCustom.set( oWebview, url, this.is_modal, this.is_search, true );
        }else{
            oWebview = oWebviewCustom.set( oWebview, url, this.is_modal, this.is_search );
        }

        // Every instance without is_modal stores its web view in Common.oMainWebview, search and
        // pay modal included, so the most recently built one is kept.
        if(!this.is_modal){
            Common.oMainWebview = oWebview;
        }
    }



    // ===================================
    // 웹뷰 설정 End
    // ===================================


    // ===================================
    // Back Action
    // ===================================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false without calling super leaves back unhandled while a history clear is
        // pending.
        if(isBackButtonStop) return false;

        // Back with page history first closes an open trailer. Only when no trailer is shown does
        // it step back in the page. Without history, or in the pay modal, super hands the key on
        // to onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && oWebview.canGoBack() == true && !is_pay_modal ) {

            if( is_trailer_view ){

                if(oTrailerPlayer != null){
                    oTrailerPlayer.playerAutoClose();

                    is_trailer_view = false;
                }

                return true;
            }

            oWebview.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }




    // ===================================
    // Back Action
    // ===================================
    @Override
    public void onBackPressed() {

        if(oCastManager != null){
            oCastManager.onBackPressed();
        }

        if(isBackButtonStop) return;

        // The pay modal ignores page history and trailers: it clears the global flag and closes.
        if(this.is_pay_modal){

            Common.is_pay_model = false;

            finish();

        }else if(this.is_modal){

            // Modal and search follow the same order: first close a trailer, then step back in the
            // page, then close. RESULT_OK is set only when is_search_main.
            if (oWebview.canGoBack()){

                if( is_trailer_view ){

                    if(oTrailerPlayer != null){
                        oTrailerPlayer.playerAutoClose();

                        is_trailer_view = false;
                    }
                    
                }else{

                    oWebview.goBack();

                }

            }else{

                if( is_trailer_view ){

                    if(oTrailerPlayer != null){

                        oTrailerPlayer.playerAutoClose();

                        is_trailer_view = false;
                    }

                }else{

                    if(this.is_search_main){
                        setResult(RESULT_OK);
                    }

                    finish();
                    overridePendingTransition(R.anim.fadenone, R.anim.fadeout);

                }

            }

        }else if(this.is_search){

            if (oWebview.canGoBack()){

                if( is_trailer_view ){

                    if(oTrailerPlayer != null){
                        oTrailerPlayer.playerAutoClose();

                        is_trailer_view = false;
                    }

                }else{

                    oWebview.goBack();

                }

            }else{

                if( is_trailer_view ){

                    if(oTrailerPlayer != null){
                        oTrailerPlayer.playerAutoClose();

                        is_trailer_view = false;
                    }

                }else{

                    if(this.is_search_main){
                        setResult(RESULT_OK);
                    }

                    finish();
                    overridePendingTransition(R.anim.fadenone, R.anim.fadeout);

                }

            }

        }else{

            // On the main screen, a trailer is closed first, and otherwise the close handler takes
            // the key.
            if( is_trailer_view ){

                if(oTrailerPlayer != null){
                    oTrailerPlayer.playerAutoClose();

                    is_trailer_view = false;
                }

            }else{
                this.backPressCloseHandler.onBackPressed();
            }

        }

    }

    // ===================================
    // Back Action End
    // ===================================


    // ===================================
    // BOTTOM NAV CLICK EVENT
    // ===================================
    class ItemSelectedListener implements BottomNavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.nav_home:
                    Common.nav_menu = "home";
                    if(is_nav_work) callHomeWore();
                    break;

                case R.id.nav_search:
                    Common.nav_menu = "search";
                    if(is_nav_work) callSearvhWore();
                    break;

                case R.id.nav_wishlist:
                    Common.nav_menu = "wishlist";
                    String goUrl = main_url+"/member/mypage/wishlist";
                    if(is_nav_work) oWebview.loadUrl( goUrl , oWebviewCustom.setCinefoxHeaders() );
                    break;

                case R.id.nav_download:
                    // Downloads leaves nav_menu unchanged, selects that menu's item again, and
                    // opens DownloadMainActivity with tap_type "2".
                    setNavIconOn(Common.nav_menu);

                    Intent intent = new Intent(ctx, DownloadMainActivity.class);
                    intent.putExtra("tap_type","2");

                    startActivity( intent );
                    break;

                case R.id.nav_menu_open:
                    // In modal and search instances this item acts as back. On the main screen it
                    // calls the page's _getAppSideMenu script.
                    if(is_modal || is_search){
                        onBackPressed();
                    }else{
                        if(is_nav_work) oWebview.loadUrl("javascript:_getAppSideMenu()", oWebviewCustom.setCinefoxHeaders() );
                    }
                    break;
            }

            return true;
        }
    }

    /**
     * A search modal closes with RESULT_OK. A search instance reloads the search page with history
     * cleared. The main screen opens a new search instance whose result comes back as
     * SEARCH_ACT_CODE.
     */
    private void callSearvhWore(){

        if (is_search && is_modal) {

            Common.IS_PAUSE_RESUME = false;

            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.fadenone, R.anim.fadeout);

        } else if (is_search){

            oWebviewCustom.setNavClickCheck("search");

            webHistoryDelete();

            String goUrl = main_url+"/smart/search";

            oWebview.loadUrl( goUrl , oWebviewCustom.setCinefoxHeaders() );

        }else{

            Common.IS_PAUSE_RESUME = true;

            Intent intent = new Intent(ctx.getApplicationContext(), WebviewActivity.class);
            intent.putExtra("url","/smart/search");
            intent.putExtra("is_search", true);
            intent.putExtra("is_search_main", true);

            startActivityForResult(intent, Common.SEARCH_ACT_CODE);
            overridePendingTransition(R.anim.fadein_short, R.anim.fadenone);

        }

    }

    /** A page path to show (go_url, a cast popup's buy page): the main screen loads it; "" does nothing. */
    public void callHomeGoUrl(String home_go_url){

        if(!home_go_url.equals("")){
            Common.home_go_url = home_go_url;
            callHomeWore();
        }

    }

    /**
     * Every search or modal instance closes with RESULT_OK to return to the screen below. Only the
     * main screen reloads main_url, at a pending home_go_url if one is set, with history cleared.
     */
    private void callHomeWore(){

        if (is_search && is_modal) {

            Common.IS_PAUSE_RESUME = false;

            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.fadenone, R.anim.fadeout);

        } else if (is_search) {

            Common.IS_PAUSE_RESUME = false;

            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.fadenone, R.anim.fadeout);

        }else if (is_modal) {

            Common.IS_PAUSE_RESUME = false;

            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.fadenone, R.anim.fadeout);

        }else{

            oWebviewCustom.setNavClickCheck("home");

            webHistoryDelete();

            // With home_go_url "" this loads main_url itself. Clearing it afterwards makes a
            // pending path load only once.
            oWebview.loadUrl( this.main_url+Common.home_go_url , oWebviewCustom.setCinefoxHeaders() );
            Common.home_go_url = "";

        }

    }


    // ===================================
    // Util
    // ===================================

    private void webHistoryDelete (){

        oWebviewCustom.isWebHistoryDelete = true;
        isBackButtonStop = true;

    }



    /**
     * Receives page events from WebviewCustom, including navigation highlights, player calls, side
     * menu state, history clearing and file-chooser requests.
     */
    class InWebViewCustomListener implements WebViewCustomListener {

        @Override
        public void onNavIconOn(String type) {

            setNavIconOn(type);
        }

        @Override
        public void playerListCallVod(String productInfo_seq) {

        }

        @Override
        public void playerListPopupClose() {

        }

        @Override
        public void ctPayPopupClose() {

        }

        @Override
        public void buyPageCall(String type) {

        }

        @Override
        public void ctPaySuccessCall(String webch, String paymtd, String price) {

        }


        @Override
        public void callPlayer(PlayerSzSetData playerSzSetData) {

            // "trailer" opens the inline trailer, and any other call_type goes through
            // setPlayerActivity.
            if (playerSzSetData.call_type.equals("trailer")) {

                getTrailerView(playerSzSetData);

            }else{

                setPlayerActivity(playerSzSetData);

            }

        }

        @Override
        public void callSideMenuCallback(String type) {

            if(bottomNavigationView == null) return;

            // Saves the current menu so a later close can restore its highlight.
            Common.nav_prev_menu = Common.nav_menu;

            if(type.equals("open")){
                // Highlighting the menu item with is_nav_work false keeps the listener from
                // calling _getAppSideMenu again.
                is_nav_work = false;
                bottomNavigationView.setSelectedItemId(R.id.nav_menu_open);
                is_nav_work = true;
            }else{

                setNavIconOn(Common.nav_prev_menu);

            }

        }

        @Override
        public void onHistoryDeleteOK() {

            oWebviewCustom.isWebHistoryDelete = false;
            isBackButtonStop = false;
        }


        @Override
        public void setFilePathCallbackLollipop(ValueCallback<Uri[]> callback) {

            // An earlier request is answered with null before being replaced, so no request is
            // left unanswered.
            if (filePathCallbackLollipop != null) {
                filePathCallbackLollipop.onReceiveValue(null);
                filePathCallbackLollipop = null;
            }

            filePathCallbackLollipop = callback;

        }
    }



    /**
     * The trailer reports button, error and animation events here, and each keeps is_trailer_view
     * in step with the screen.
     */
    class InClassTrailerPlayerListener implements TrailerPlayerListener {

        @Override
        public void onSbuyButton() {

            // The purchase button closes the trailer and asks the page to run callPlayer('vod').
            oTrailerPlayer.playerAutoClose();

            oWebview.loadUrl("javascript:callPlayer('vod')", oWebviewCustom.setCinefoxHeaders() );

        }

        @Override
        public void onPlayError() {
            is_trailer_view = false;
        }

        @Override
        public void onCloseAnimEnd() {
            is_trailer_view = false;
        }

        @Override
        public void onOpenAnimEnd() {
            is_trailer_view = true;
        }
    }


    /**
     * Playback needs is_login "Y". Any other value shows an alert, and on any answer the page's
     * login box opens. An empty productInfo_seq does nothing.
     */
    private void setPlayerActivity(PlayerSzSetData playerSzSetData){

        nowPlayerSzSetData = playerSzSetData;

        if(!playerSzSetData.is_login.equals("Y")){

            Common.alert(act, getString(R.string.is_login), new Common.AlertCallback() {
                @Override
                public void check(Boolean is_check) {

                    oWebview.loadUrl("javascript:_getAppLoginBox()", oWebviewCustom.setCinefoxHeaders() );

                }
            });

        }else{

            if( playerSzSetData.productInfo_seq.equals("") ){

            }else{

                Player oPlayer = Player.gi(ctx);

                // The cast manager, when present, is reset with init before being handed to the
                // Player along with this activity and the data.
                if(oCastManager != null){
                    oCastManager.init();
                }

                oPlayer.setActivity(act, oCastManager);
                oPlayer.setPlayer(playerSzSetData);

            }

        }
    }

    /**
     * Sets the highlight with is_nav_work false so no page loads. "download" and unknown types
     * leave the selection unchanged.
     */
    private void setNavIconOn(String type){

        if(bottomNavigationView == null) return;

        is_nav_work = false;

        if(type.equals("home")){
            bottomNavigationView.setSelectedItemId(R.id.nav_home);
        }else if(type.equals("search")){
            bottomNavigationView.setSelectedItemId(R.id.nav_search);
        }else if(type.equals("wishlist")){
            bottomNavigationView.setSelectedItemId(R.id.nav_wishlist);
        }else if(type.equals("download")){
        }

        is_nav_work = true;
    }


}
