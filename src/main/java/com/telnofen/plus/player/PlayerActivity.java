/*
 * Full-screen video player activity built on ExoPlayer. It runs in one of two modes, chosen from
 * the launching intent: a local file, or a server item. A server item goes through a chain of
 * callbacks: purchase check, then a preview or the payment popup, then fetching the stream URL,
 * and finally callPlay. Playback controls live in a Controller that shares the player and view.
 * When the activity is paused during playback it moves to picture-in-picture. Results such as a
 * cast request, a URL to open, or a popup close are handed back to the caller through setResult.
 */
package com.telnofen.plus.player;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Rational;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telnofen.plus.R;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.chormecast.data.CastSzData;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.ErrorLog;
import com.telnofen.plus.player.data.PlayerSzLocalData;
import com.telnofen.plus.player.data.PlayerSzOrderBuyData;
import com.telnofen.plus.player.data.PlayerSzSetData;
import com.telnofen.plus.player.listener.PlayerServerDataListener;
import com.telnofen.plus.player.plugin.Controller;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance plays one item at a time, and its fields carry that item's state across the
 * asynchronous server callbacks.
 */
public class PlayerActivity extends BaseActivity {

    public Activity act;
    public Context ctx;

    private PlayerView videoView;
    private ImageView videoViewBg;

    private SimpleExoPlayer player;
    /**
     * Copied from the player in playerClose and applied by each prepare path, so all sources share
     * the same start/pause behaviour.
     */
    private Boolean playWhenReady = true;
    public AudioManager am;
    private Controller oController;

    public PictureInPictureParams.Builder pictureInPictureParamsBuilder;
    private RelativeLayout player_main_layout;
    private TextView upper_title;
    public PlayerServerData oGetData;
    public PlayerSzSetData opts;
    public PlayerSzLocalData local;
    /**
     * Chooses both the source of options (local vs opts) and which Controller constructor
     * initializePlayer uses.
     */
    public boolean is_local = false;

    /**
     * Set in onStop and cleared in onResume; when picture-in-picture ends, a true value means the
     * small window was dismissed rather than expanded.
     */
    public boolean onStopCalled = false;

    public String now_product_seq;
    public String now_productInfo_seq;
    public boolean minimize;
    /**
     * True after picture-in-picture is expanded back to full screen; finish() then removes the
     * task and restarts the web view instead of a normal finish.
     */
    public boolean mBackstackLost;

    /**
     * Either "vod" (set by callPlay) or "preview" (set by callPreviewPlay).
     */
    public String now_play_type = "vod";

    /**
     * Once true, a purchase check that finds no order opens the payment popup instead of asking
     * for a preview again.
     */
    public boolean is_preview_play = false;

    /**
     * Seconds; set from callbackPreviewEnd and multiplied by 1000 in callPlay so the full video
     * resumes where the preview stopped.
     */
    public int preview_stime = 0;
    private PlayerSzOrderBuyData orderData;

    private String ctBuy_url;

    /**
     * A very high initial bandwidth estimate makes adaptive selection start from the
     * highest-bitrate track until real measurements arrive.
     */
    final long defaultMaxInitialBitrate = Integer.MAX_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Call-state listening starts first so that minimize can skip picture-in-picture while a
        // call is active.
        listenCallState(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        ctx = getApplicationContext();
        act = PlayerActivity.this;
        orderData = null;
        ctBuy_url = getString(R.string.ctx_pay_url);

        if(getIntent().getExtras() != null) {
            // Server options take priority; local data is read only when no "opts" extra is
            // present.
            opts = (PlayerSzSetData) getIntent().getSerializableExtra("opts");
            if(opts != null) {
                now_product_seq = opts.product_seq;
                now_productInfo_seq = opts.productInfo_seq;
                is_local = false;
            }else{
                local = (PlayerSzLocalData) getIntent().getSerializableExtra("local");
                if(local != null) {
                    is_local = true;
                }
            }
        }else{
            playerClose();
        }

        // The builder exists only on Android O and later; minimize checks both the version and the
        // builder before entering picture-in-picture.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.pictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
        }else{
            this.pictureInPictureParamsBuilder = null;
        }
        /*********************************************************************
         *
         * 전체화면
         *
         *********************************************************************/
        hideSystemUI();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets video extend into the display cutout area on Android P and later.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        setContentView(R.layout.activity_player);

        /*********************************************************************
         *
         * videoView
         *
         *********************************************************************/
        videoViewBg = findViewById(R.id.videoViewBg);
        videoView = findViewById(R.id.videoView);
        upper_title = findViewById(R.id.upper_title);

        // Only server mode loads the cover image and starts the purchase-check chain; local mode
        // skips both.
        if(!is_local) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // A failure while building the cover URL or loading it is swallowed, so a missing
                // cover never stops playback.
                try {
                    String img_url = Common.ptCheckUrl(opts.coverimg);
                    Glide.with(videoViewBg).load(img_url).into(videoViewBg);
                } catch (Exception e) {

                }
            }

            is_preview_play = false;

            oGetData = new PlayerServerData(act,ctx);
            oGetData.setListener(new getBuyCheckDataListener());

            // Starts the chain buyCheck, then onSuccessBuyCheck, which leads to either
            // callVodData/callPlay, a preview, or the payment popup.
            setInit();
        }

        // The player and Controller are created here, after the views are looked up, because both
        // need videoView.
        initializePlayer();


        // Each time the system bars reappear, any pending hide is dropped and a new one is
        // scheduled 2.2 seconds later, so bars hide again without stacking runnables.
        act.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                mNavHiderHandler.removeCallbacks(mNavHider);
                mNavHiderHandler.postDelayed(mNavHider,2200);
            }
        });

        // Local play needs the player and Controller from initializePlayer, so it must run after
        // that call.
        if(is_local){
            callLocalPlay();
        }
    }
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        if (isInPictureInPictureMode) {
            oController.playerPlay();
            oController.controllerBarShow(false);

            mBackstackLost = false;
        }else{
            minimize = false;

            if(onStopCalled) {
                finish();
            }else{

                oController.controllerBarShow(false);

                mBackstackLost = true;
            }
        }
    }
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog or popup, hides the system bars again.
        if (hasFocus) {
            hideSystemUI();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onStopCalled = true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // minimize may move the activity to picture-in-picture; playback is paused here and
        // resumed by onPictureInPictureModeChanged once that mode is reported.
        if (player != null) {
            minimize();
            oController.playerPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Control bar is hidden and playback resumed; onStopCalled is cleared so a later exit from
        // picture-in-picture is not read as a dismissal.
        if (player != null) {

            oController.controllerBarShow(false);

            oController.playerPlay();
        }

        onStopCalled = false;
    }

    @Override
    public void finish() {
        if(mBackstackLost) {
            //after leaving PIP the activity is detached from its task, so remove it and restart the web view task
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            }

            Common.is_web_first = true;
            Intent intent = new Intent(Intent.makeRestartActivityTask(new ComponentName(this, WebviewActivity.class)));
            startActivity(intent);

        }else{
            super.finish();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops call-state updates and releases the player; playerClose does nothing if an earlier
        // error or popup path already released it.
        listenCallState(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        playerClose();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Request 400 is the payment popup opened from onSuccessBuyCheck; its "type" extra
            // selects the action.
            if (requestCode == 400) {
                String type = data.getStringExtra("type");
                switch(type)
                {
                    case "playerListCallVod":
                        String playerListCallVod_productInfo_seq = data.getStringExtra("productInfo_seq");
                        setVodPlay(playerListCallVod_productInfo_seq);
                        break;
                    case "playerListPopupClose":
                        oController.playerPlay();
                        break;
                    case "ctPaySuccessCall":
                        String order_code = data.getStringExtra("order_code");
                        String title = data.getStringExtra("title");
                        // A value of "0" makes callPlay start from the beginning, or from
                        // preview_stime if a preview just ended.
                        String soon_time = "0";
                        String productInfo_seq = data.getStringExtra("productInfo_seq");

                        PlayerSzOrderBuyData bData = new PlayerSzOrderBuyData.Builder()
                                .setOrder_code(order_code)
                                .setTitle(title)
                                .setSoon_time(soon_time)
                                .setProductInfo_seq(productInfo_seq)
                                .build();
                        // Stored before the fetch because callPlay reads orderData for the seek
                        // time and title.
                        this.orderData = bData;
                        callVodData(bData.order_code);
                        break;
                    case "ctPayPopupClose":
                        playerClose();
                        finish();
                        break;
                    case "buyPageCall":
                        // Releases the player, then returns the URL to the caller as type "go_url"
                        // so the caller can open it.
                        playerClose();
                        String home_go_url = data.getStringExtra("home_go_url");
                        Intent intent = new Intent();
                        intent.putExtra("type", "go_url");
                        intent.putExtra("home_go_url", home_go_url);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        }
    }
    /**
     * Runs only while no player exists. It builds the bandwidth meter, the adaptive track selector
     * and the player, attaches them to the view, creates the Controller for the current mode, and
     * requests audio focus.
     */
    private void initializePlayer() {

        if (player == null) {

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(ctx)
                    .setInitialBitrateEstimate(defaultMaxInitialBitrate)
                    .build();

            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(ctx,trackSelectionFactory);
            player = new SimpleExoPlayer.Builder(ctx).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

            videoView.setPlayer(player);
            // The built-in PlayerView controls are turned off; Controller provides the controls.
            videoView.setUseController(false);


            if(is_local){
                oController = new Controller(PlayerActivity.this,ctx,act,player,videoView,local);
            }else{
                oController = new Controller(PlayerActivity.this,ctx,act,player,videoView,opts);
            }


            setAudioFocus();
        }
    }
    /**
     * The null check makes repeat calls harmless, since error alerts, popup results and onDestroy
     * can all reach here. The view is detached before release, and focus is abandoned through the
     * am and listener that setAudioFocus set with the player.
     */
    public void playerClose() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            videoView.setPlayer(null);
            player.release();
            player = null;
            oController.controllerClose();
            am.abandonAudioFocus(mAudioFocusListener);
        }
    }
    public MediaSource buildMediaSource(Uri uri) {
        String userAgent = Util.getUserAgent(act, "cinefox");
        // The choice is made only by the last path segment: ".../index.m3u8" gives an HLS source
        // over HTTP, while ".../movie.mp4" or any other name gives a progressive source.
        if (uri.getLastPathSegment().contains("m3u8")) {
            return new HlsMediaSource
                    .Factory(new DefaultHttpDataSourceFactory(userAgent))
                    .createMediaSource(uri);
        } else if (uri.getLastPathSegment().contains("mp3") || uri.getLastPathSegment().contains("mp4")) {
            return new ProgressiveMediaSource
                    .Factory(new DefaultDataSourceFactory(ctx, userAgent))
                    .createMediaSource(uri);
        } else {
            return new ProgressiveMediaSource
                    .Factory(new DefaultDataSourceFactory(ctx, userAgent))
                    .createMediaSource(uri);
        }
    }

    /**
     * The callback ignores focus changes; the instance serves only as the handle passed to
     * requestAudioFocus and abandonAudioFocus.
     */
    class audioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        public void onAudioFocusChange(int focusChange) {
        }
    }
    public audioFocusChangeListener mAudioFocusListener;

    private void setAudioFocus() {
        am = (AudioManager)ctx.getSystemService(AUDIO_SERVICE);
        mAudioFocusListener = new audioFocusChangeListener();
        // Requests transient exclusive focus on the music stream for the whole lifetime of the
        // player.
        am.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
    }
    private void setInit(){
        // With an empty product-info sequence no purchase check is made, so nothing starts playing
        // in server mode.
        if (!opts.productInfo_seq.equals("")) {
            oGetData.buyCheck(opts.productInfo_seq);
        }
    }
    /**
     * Switches to another item. It resets the Controller and reruns the purchase check, which
     * reaches callPlay through onSuccessBuyCheck and callVodData.
     */
    public void setVodPlay(String productInfo_seq) {
        this.now_productInfo_seq = productInfo_seq;

        oController.init();

        oGetData.buyCheck(now_productInfo_seq);
    }
    public void playlistNextVodData() {
        oGetData.getPlaylistNextData(now_product_seq,now_productInfo_seq);
    }
    public void callRecommendView() {
        oGetData.getRecommendView(now_product_seq);
    }
    private void callVodData(String order_code) {
        oGetData.getVodData(order_code);
    }


    /**
     * Requires orderData, which is set by onSuccessBuyCheck or by the payment-success result. The
     * order's soon_time (in seconds) wins, so "90" seeks to 90000 ms. Otherwise a nonzero
     * preview_stime is used, so a preview that ended at 180 resumes the full video at 180000 ms.
     */
    public void callPlay(String vod_url,String spriteImgUrl) {

        MediaSource mediaSource = buildMediaSource(Uri.parse(vod_url));
        // Position is reset for the new source, but player state is kept.
        player.prepare(mediaSource, true, false);
        if(!orderData.soon_time.equals("") && !orderData.soon_time.equals("0")) {
            int seek_time = Integer.parseInt(orderData.soon_time) * 1000;
            player.seekTo(seek_time);
        }else{
            if(preview_stime != 0) {
                player.seekTo(preview_stime * 1000);
            }
        }

        oController.setUrl(spriteImgUrl);
        oController.setOrderData(orderData);

        player.setPlayWhenReady(playWhenReady);
        upper_title.setText(Html.fromHtml(orderData.title));

        now_play_type = "vod";
        is_preview_play = false;
    }

    /**
     * Plays the preview with no seek and a fixed title; is_preview_play is left unchanged until
     * the preview ends or is skipped.
     */
    public void callPreviewPlay(String vod_url) {

        MediaSource mediaSource = buildMediaSource(Uri.parse(vod_url));
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(playWhenReady);
        upper_title.setText(Html.fromHtml("3분 미리보기"));

        now_play_type = "preview";
    }
    /**
     * Marks the preview as done, so a purchase check without an order now opens the payment popup.
     * It then restarts with the originally launched item, using the time at which the preview
     * stopped.
     */
    public void callbackPreviewEnd(int time) {
        is_preview_play = true;
        preview_stime = time;

        oController.init();
        setVodPlay(opts.productInfo_seq);
    }
    /**
     * Returns the options to the caller as type "cast_play" and closes; the player is released in
     * onDestroy.
     */
    public void callCastPlayer(PlayerSzSetData opts) {

        Intent intent = new Intent();
        intent.putExtra("type", "cast_play");
        intent.putExtra("playerSzSetData",opts);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Used only to post and cancel the delayed mNavHider; it adds no message handling of its own.
     */
    private Handler mNavHiderHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    Runnable mNavHider = new Runnable(){
        @Override
        public void run() {
            hideSystemUI();
        }
    };
    /**
     * Does nothing during a phone call, when not playing, or without a player. Otherwise it
     * pauses, and on Android O and later it enters 16:9 picture-in-picture with the control bar
     * hidden.
     */
    private void minimize() {

        if(this.phoneState != TelephonyManager.CALL_STATE_IDLE) return;

        if(oController.playerState != Controller.PlaybackState.PLAYING) return;

        if (player == null) {
            return;
        }

        oController.playerPause();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                pictureInPictureParamsBuilder instanceof PictureInPictureParams.Builder) {
            minimize = true;

            Rational aspectRatio = new Rational(16, 9);

            pictureInPictureParamsBuilder.setAspectRatio(aspectRatio);
            enterPictureInPictureMode(pictureInPictureParamsBuilder.build());

            oController.controllerBarShow(false);
        }
    }
    /**
     * Plays local.path as a progressive source. local.soon_time is passed to seekTo unchanged, in
     * milliseconds, unlike the seconds-based soon_time in callPlay. A download still in progress
     * triggers a warning toast.
     */
    public void callLocalPlay() {
        String userAgent = Util.getUserAgent(ctx, "ExoPlayerInfo");

        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory(ctx, userAgent);


        MediaSource mediaSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(local.path));

        player.prepare(mediaSource, true, false);
        player.seekTo(local.soon_time);

        player.setPlayWhenReady(playWhenReady);
        upper_title.setText(Html.fromHtml(local.title));

        if(local.is_download) {
            Toast.makeText(ctx, "다운로드 속도 보다 재생이 빠를경우 재생이 중단 됩니다",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows a generic error, unless the activity is already finishing, and closes the player and
     * activity once the alert is confirmed.
     */
    private void errorAlert()
    {
        if (!isFinishing()) {
            Common.alert(act, act.getString(R.string.errordata), new Common.AlertCallback() {
                @Override
                public void check(Boolean bln) {

                    playerClose();
                    finish();
                }
            });
        }
    }
    /**
     * An empty message is replaced by the generic error text. Both messages are logged as JSON
     * before the alert, and a JSON failure only skips the log.
     */
    public void playerErrorAlert(String msg,String info_msg){
        if(msg.equals("")){
            msg = act.getString(R.string.errordata);
        }

        JSONObject log_data = new JSONObject();
        try {
            log_data.put("msg", msg);
            log_data.put("info_msg", info_msg);
            new ErrorLog(ctx).setLog("error","플레이어 playerErrorAlert 오류",log_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!isFinishing()) {
            Common.alert(act, msg, new Common.AlertCallback() {
                @Override
                public void check(Boolean bln) {
                    playerClose();
                    finish();
                }
            });
        }
    }

    /**
     * Receives the server results and advances the playback chain from each one.
     */
    class getBuyCheckDataListener implements PlayerServerDataListener
    {
        @Override
        public void onSuccessVodData(String vod_url,String spriteImgUrl) {
            callPlay(vod_url,spriteImgUrl);
        }
        @Override
        public void onSuccessTrailer(String vod_url) {
        }
        @Override
        public void onSuccessPreview(String vod_url) {

            // An empty preview URL means no preview is available. The flag is set and the purchase
            // check is repeated, which this time opens the payment popup.
            if(vod_url.equals("")){
                is_preview_play = true;
                setInit();
            }else {
                callPreviewPlay(vod_url);
            }
        }
        public void onSuccessPlaylistNextData(String title,String productInfoSeq,String img){

            // The next playlist item is treated as past its preview stage, so switching to it goes
            // straight to purchase or payment.
            is_preview_play = true;

            oController.setPlaylistNextVodView(title,productInfoSeq,img);
        }
        public void onSuccessBuyCheck(PlayerSzOrderBuyData orderData){

            // A null order means the item is not purchased. The first time, for a product with
            // is_preview "Y", a preview check is made. Otherwise the payment popup opens with
            // request code 400, which onActivityResult handles.
            if(orderData == null){
                if(!is_preview_play && opts.is_preview.equals("Y")){
                    //미리보기 체크
                    oGetData.previewCheck(opts.product_seq,opts.productInfo_seq);

                }else{
                    //미구매 상태

                    is_preview_play = true;

                    String url_type = "ctx_pay";
                    // The current item is appended as a query parameter, so item "12" gives the
                    // pay URL followed by "?productInfo_seq=12".
                    String url = ctBuy_url + "?productInfo_seq=" + now_productInfo_seq;
                    Intent intent = new Intent(act, PlayerPopupActivity.class);
                    intent.putExtra("type",url_type);
                    intent.putExtra("url",url);
                    startActivityForResult(intent, 400);
                }
            }else{
                //파라미터 세팅 >>
                PlayerActivity.this.orderData = orderData;
                // The found order is kept for callPlay, and its order code is used to fetch the
                // stream URL, which arrives in onSuccessVodData.
                callVodData(PlayerActivity.this.orderData.order_code);
            }
        }
        public void onSuccessCastVodData(CastSzData castSzData) {
        }
        @Override
        public void onSuccessRecommendView(String productSeq,String productInfoSeq,String title,String stUrl,String img){
            oController.setRecommendViewData(productSeq,productInfoSeq,title,stUrl,img);
        }
        @Override
        public void onNotLogin(){
        }
        /**
         * Any server failure ends in the generic error alert, which closes the player.
         */
        @Override
        public void onError(){
            errorAlert();
        }

    }

}
