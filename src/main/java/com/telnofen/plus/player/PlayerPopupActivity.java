/*
 * Shows a web page in a full-screen, keep-screen-on popup and turns the page's actions into
 * messages for whoever opened it. onCreate reads the url, type and is_cast extras from the
 * launching intent, and setWebView appends url to the web_url string resource and hands it to
 * WebviewCustom, which reports page actions to InWebViewCustomListener. Most actions, and the back
 * key, pick one of three routes by is_cast: "C" posts a CastMiniController.CastDataEvent on the
 * default EventBus, "Y" posts a Player.CastDataEvent, and any other value sets an activity result
 * carrying a "type" extra. callPlayer always sets a result, and every route ends by finishing the
 * activity.
 */
package com.telnofen.plus.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.telnofen.plus.R;
import com.telnofen.plus.Webview.WebviewCustom;
import com.telnofen.plus.Webview.listener.WebViewCustomListener;
import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.chormecast.CastMiniController;
import com.telnofen.plus.player.data.PlayerSzSetData;

import de.greenrobot.event.EventBus;

public class PlayerPopupActivity extends BaseActivity {

    /**
     * Application context, passed to WebviewCustom as its first argument; the activity itself is
     * passed separately as the second.
     */
    private Context ctx;
    private Activity act;

    /**
     * url is a path appended to web_url, type selects the back-key behaviour and whether system UI
     * is hidden, and is_cast selects how results are reported.
     */
    private String url;
    private String type;
    private String is_cast;

    private WebviewCustom oWebviewCustom;
    private WebView oWebview;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getApplicationContext();
        act = this;
        //화면 안꺼지게
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Using the same value as flag and mask turns FLAG_FULLSCREEN on without altering any
        // other window flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //notch(디스플레이 상단/하단에 기기종속적인 다양한 cutout) 영역 침범 허용 (android 9.0 P 이상만 해당)
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        type = intent.getStringExtra("type");
        is_cast = intent.getStringExtra("is_cast");

        // A missing is_cast becomes "N", so the later equals calls never run on null and the
        // setResult route is taken.
        if(is_cast == null){
            is_cast = "N";
        }

        // Only "castplaylist" keeps the system UI visible; every other type calls hideSystemUI.
        if(!type.equals("castplaylist")){
            hideSystemUI();
        }

        // requestWindowFeature has to run before setContentView; any exception it throws is
        // ignored so the layout is still set.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {

        }
        setContentView(R.layout.activity_player_popup);
        // setWebView looks up internetWebview, so it must follow setContentView.
        setWebView();
        
    }


    @Override
    public void onBackPressed() {
        // For the two playlist types the close is reported as "playerListPopupClose" on every
        // route. For "ctx_pay" the result route reports "ctPayPopupClose" while both EventBus
        // routes post "playerListPopupClose". Any other type only finishes, with no event and no
        // result.
        if(type.equals("playlist") || type.equals("castplaylist")){

            if(is_cast.equals("C")){
                try {
                    // A failing post is swallowed so that finish below still runs.
                    EventBus.getDefault().post(new CastMiniController.CastDataEvent("playerListPopupClose", null, null, null, null));
                } catch (Exception e) { }
            }else if(is_cast.equals("Y")){
                try {
                    EventBus.getDefault().post(new Player.CastDataEvent("playerListPopupClose", null, null, null, null));
                } catch (Exception e) { }
            }else{
                // The result intent holds only the "type" extra with RESULT_OK; the launching
                // activity receives it in onActivityResult if it started this one for a result.
                Intent intent = new Intent();
                intent.putExtra("type", "playerListPopupClose");
                setResult(Activity.RESULT_OK, intent);
            }
            
            
        }else if(type.equals("ctx_pay")){

            if(is_cast.equals("C")){
                try {
                    EventBus.getDefault().post(new CastMiniController.CastDataEvent("playerListPopupClose", null, null, null, null));
                } catch (Exception e) { }
            }else if(is_cast.equals("Y")){
                try {
                    EventBus.getDefault().post(new Player.CastDataEvent("playerListPopupClose", null, null, null, null));
                } catch (Exception e) { }
            }else{
                Intent intent = new Intent();
                intent.putExtra("type", "ctPayPopupClose");
                setResult(Activity.RESULT_OK, intent);
            }
            
            
        }
        
        // Runs on every back press, after any event or result above has been set, so the result is
        // already in place when the activity closes.
        finish();
    }

    private void setWebView(){

        String main_url = getString(R.string.web_url);



        // No separator is inserted, so the url extra must be a path that can follow web_url
        // directly.
        String url_temp = main_url+url;

        oWebview = findViewById(R.id.internetWebview);
        oWebview.setBackgroundColor(Color.TRANSPARENT);

        oWebviewCustom = new WebviewCustom(ctx, this);
        oWebviewCustom.setWebViewCustomListener(new InWebViewCustomListener());

        // The view returned by set replaces the one found in the layout; both boolean options are
        // passed as false.
        oWebview = oWebviewCustom.set(oWebview, url_temp, false, false);

    }

    /**
     * Receives page actions from WebviewCustom. The first four callbacks do nothing here; each of
     * the rest reports its action and closes the popup.
     */
    class InWebViewCustomListener implements WebViewCustomListener {


        @Override
        public void onNavIconOn(String title) {

        }

        @Override
        public void setFilePathCallbackLollipop(ValueCallback<Uri[]> filePathCallbackLollipop) {

        }

        @Override
        public void callSideMenuCallback(String result) {

        }

        @Override
        public void onHistoryDeleteOK() {

        }

        @Override
        public void ctPayPopupClose() {
            // Same three routes as onBackPressed, but the EventBus posts here are not wrapped in
            // try/catch.
            if(is_cast.equals("C")){
                EventBus.getDefault().post(new CastMiniController.CastDataEvent("ctPayPopupClose", null, null, null, null));
            }else if(is_cast.equals("Y")){
                EventBus.getDefault().post(new Player.CastDataEvent("ctPayPopupClose", null, null, null, null));
            }else{
                Intent intent = new Intent();
                intent.putExtra("type", "ctPayPopupClose");
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }

        @Override
        public void ctPaySuccessCall(String productInfo_seq, String order_code, String title) {
            if(is_cast.equals("C")){
                EventBus.getDefault().post(new CastMiniController.CastDataEvent("ctPaySuccessCall", productInfo_seq, order_code, title, null));
            }else if(is_cast.equals("Y")){
                EventBus.getDefault().post(new Player.CastDataEvent("ctPaySuccessCall", productInfo_seq, order_code, title, null));
            }else{
                Intent intent = new Intent();
                intent.putExtra("type", "ctPaySuccessCall");
                intent.putExtra("productInfo_seq", productInfo_seq);
                intent.putExtra("order_code", order_code);
                intent.putExtra("title", title);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }

        @Override
        public void buyPageCall(String url) {
            if(is_cast.equals("C")){
                EventBus.getDefault().post(new CastMiniController.CastDataEvent("buyPageCall", null, null, null, url));
            }else if(is_cast.equals("Y")){
                EventBus.getDefault().post(new Player.CastDataEvent("buyPageCall", null, null, null, url));
            }else {
                Intent intent = new Intent();
                intent.putExtra("type", "buyPageCall");
                intent.putExtra("home_go_url", url);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }

        @Override
        public void playerListPopupClose() {
            if(is_cast.equals("C")){
                EventBus.getDefault().post(new CastMiniController.CastDataEvent("playerListPopupClose", null, null, null, null));
            }else if(is_cast.equals("Y")){
                EventBus.getDefault().post(new Player.CastDataEvent("playerListPopupClose", null, null, null, null));
            }else{
                Intent intent = new Intent();
                intent.putExtra("type", "playerListPopupClose");
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }

        @Override
        public void playerListCallVod(String productInfo_seq) {
            if(is_cast.equals("C")){
                EventBus.getDefault().post(new CastMiniController.CastDataEvent("playerListCallVod", productInfo_seq, null, null, null));
            }else if(is_cast.equals("Y")){
                EventBus.getDefault().post(new Player.CastDataEvent("playerListCallVod", productInfo_seq, null, null, null));
            }else{
                Intent intent = new Intent();
                intent.putExtra("type", "playerListCallVod");
                intent.putExtra("productInfo_seq", productInfo_seq);
                setResult(Activity.RESULT_OK, intent);
            }
            
            finish();
        }




        @Override
        public void callPlayer(PlayerSzSetData oSzSet) {
            Intent intent = new Intent();
            intent.putExtra("type", "castPlayerListCallVod");
            intent.putExtra("playerSzSetData", oSzSet);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
