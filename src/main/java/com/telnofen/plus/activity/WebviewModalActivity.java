/*
 * Shows a page of a fixed site in a modal WebView with a title bar, history and reload buttons,
 * shortcuts to the download box and settings, and cast controls. onCreate builds the full URL from
 * the "url" extra, prepares cookie syncing and lays out the view. setInit then wires the WebView
 * and buttons, and setCast wires the cast button. The cast controls' visibility follows the static
 * Common.is_cast flag, which the cast consumer updates whenever availability changes. onResume and
 * onPause register and unregister the consumer and raise and lower the cast manager's UI counter
 * in pairs, and cookie syncing runs only between resume and pause.
 */
package com.telnofen.plus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.MediaRouteButton;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telnofen.plus.R;
import com.telnofen.plus.Webview.WebviewCustom;
import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.queue.ui.QueueListViewActivity;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

public class WebviewModalActivity extends BaseActivity {

    private Context ctx;
    private String url;
    private String title;

    private View footerBox;

    private WebView oWebview;
    private WebviewCustom oWebviewCustom;

    public ValueCallback<Uri> mUploadMsg = null;
    public static final int FILECHOOSER_RESULTCODE = 1;

    private MediaRouteButton cast_btn;
    private View cast_btn_box, cast_playlist_box;
    private ImageButton playlist;

    private VideoCastManager mCastManager;
    private VideoCastConsumerImpl mCastConsumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (extras == null) {
           finish();
        } else {
            // Missing extras become empty strings, so the title is blank and url is just the base;
            // an extra of "/a" yields the base followed by "/a".
            url = (extras.getString("url") != null) ? extras.getString("url") : "" ;
            title = (extras.getString("title") != null) ? extras.getString("title") : "" ;

            url = "http://m.vodsite.example" + url;
        }

        ctx = getApplicationContext();
        // createInstance must run before the CookieSyncManager.getInstance calls in onResume,
        // onPause and onDestroy, which throw otherwise.
        CookieSyncManager.createInstance(ctx);

        setContentView(R.layout.activity_webview_modal);

        // setStatusBarColor exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getWindow().setStatusBarColor(Color.BLACK); //상단 상태바 컬러

        ((TextView)findViewById(R.id.title)).setText(title);
        ((ImageButton)findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewModalActivity.this.finish();
            }
        });

        // setInit runs first, so oWebview is assigned before any of its buttons or the back key
        // can use it.
        setInit();

        //캐스트 세팅
        this.setCast();

    }

    //캐스트 세팅
    private void setCast() {
        mCastManager = VideoCastManager.getInstance();

        cast_btn_box = findViewById(R.id.cast_btn_box);
        cast_btn =findViewById(R.id.cast_btn);
        // Both cast controls start dimmed at 40% opacity.
        cast_btn.setAlpha(0.4f);

        cast_playlist_box = findViewById(R.id.cast_playlist_box);
        playlist = findViewById(R.id.playlist);
        playlist.setAlpha(0.4f);

        playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), QueueListViewActivity.class);
                startActivity(i);
                // overridePendingTransition applies to the activity start just above, so it must
                // directly follow startActivity.
                overridePendingTransition(R.anim.slide_left, R.anim.slide_out_left);
            }
        });

        mCastManager.addMediaRouterButton(cast_btn);
        // The consumer is kept in a field so that onPause can remove the same instance that
        // onResume adds.
        mCastConsumer = new VideoCastConsumerImpl() {
            @Override
            public void onCastAvailabilityChanged(boolean castPresent) {

                //현재 캐스트 가능한 상태가 무엇인지 전역변수로 관리
                if(castPresent) {
                    Common.is_cast = true;
                    cast_btn_box.setVisibility(View.VISIBLE);
                    cast_playlist_box.setVisibility(View.VISIBLE);
                } else {
                    Common.is_cast = false;
                    cast_btn_box.setVisibility(View.GONE);
                    cast_playlist_box.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(int resourceId, int statusCode) { }

            @Override
            public void onConnectionSuspended(int cause) { }

            @Override
            public void onConnectivityRecovered() { }

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) { }

            @Override
            public void onDisconnected() { }
        };

        //캐스트 설정 버튼 세팅
        if(Common.is_cast) {
            cast_btn_box.setVisibility(View.VISIBLE);
            cast_playlist_box.setVisibility(View.VISIBLE);
        } else {
            cast_btn_box.setVisibility(View.GONE);
            cast_playlist_box.setVisibility(View.GONE);
        }

        mCastManager.addVideoCastConsumer(mCastConsumer);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        VideoCastManager castManager = mCastManager;
        getCastManager();
        // Volume keys go to the cast manager first with a 0.05 step, and normal dispatch runs only
        // when it does not consume the event.
        return castManager.onDispatchVolumeKeyEvent(event, 0.05) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {

        // The manager is fetched again and checked for null before the consumer is registered and
        // the UI counter is incremented, both of which onPause undoes.
        mCastManager = VideoCastManager.getInstance();
        if(null != mCastManager){
            mCastManager.addVideoCastConsumer(mCastConsumer);
            mCastManager.incrementUiCounter();
        }

        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        // Undoes onResume in the same pairing: the UI counter goes down and the consumer is
        // removed before the activity pauses.
        mCastManager.decrementUiCounter();
        mCastManager.removeVideoCastConsumer(mCastConsumer);
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CookieSyncManager.getInstance().stopSync();
    }

    private void setInit() {

        //웹뷰 세팅
        this.setWebView();

        //뒤로 가기
        ((ImageButton)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back and next buttons move through the WebView's own history,
                // separate from the back key handling in onKeyDown.
                oWebview.goBack();
            }
        });

        //다음
        ((ImageButton)findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oWebview.goForward();
            }
        });

        //새로고침
        ((ImageButton)findViewById(R.id.refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oWebview.reload();
            }
        });

        //다운로드 박스
        ((ImageButton)findViewById(R.id.downlaodbox)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), DownloadMainActivity.class);
                i.putExtra("tap_type", "2");
                startActivity(i);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_out_left);
            }
        });

        //설정 버튼
        ((ImageButton)findViewById(R.id.config)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_left, R.anim.slide_out_left);
            }
        });

    }

    private void setWebView() {

        footerBox = findViewById(R.id.footerBox);

        oWebview = findViewById(R.id.internetWebview);
        oWebviewCustom = new WebviewCustom();
        // The WebView returned by WebviewCustom.set replaces the one found in the layout, and
        // every button and onKeyDown use that returned instance.
        oWebview = oWebviewCustom.set(ctx, oWebview, this, url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key first walks the page history; only when there is none does the
                // default handling run, which finishes the activity.
                if (oWebview.canGoBack()) {
                    oWebview.goBack();
                    return true;
                }

                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
