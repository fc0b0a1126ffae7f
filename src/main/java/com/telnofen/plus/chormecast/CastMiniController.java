/*
 * Drives a Cast playback controller: a collapsed mini bar inside this layout and an expanded
 * bottom sheet whose views are looked up in the host activity. Construction takes the shared
 * CastContext when Common.is_cast_api is set; init then binds the views, the bottom sheet and a
 * PlayerServerData fetcher; addControllerListener, called directly or on session start or resume,
 * hooks session, cast-state, status and one-second progress callbacks onto the current
 * RemoteMediaClient. Status and metadata updates refresh titles, images, times and the seek bar,
 * fetch the next episode, show a next-episode prompt near the end, and request that episode
 * through a purchase check when playback finishes. A missing purchase opens a pay popup and
 * registers this view on EventBus, so a returned CastDataEvent can carry the flow on.
 */
package com.telnofen.plus.chormecast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.telnofen.plus.R;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.chormecast.data.CastSzData;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.player.PlayerPopupActivity;
import com.telnofen.plus.player.PlayerServerData;
import com.telnofen.plus.player.data.PlayerSzOrderBuyData;
import com.telnofen.plus.player.listener.PlayerServerDataListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Timer;

public class CastMiniController extends CoordinatorLayout implements View.OnClickListener, CastStateListener, SessionManagerListener {

    /**
     * True while cast_next_vod_box is visible, so the progress listener shows or hides the prompt
     * only once per crossing of the threshold.
     */
    private boolean is_next_vod_layout = false;
    /**
     * Set only after a next-episode reply with a non-empty productInfo_seq; until then neither
     * prompt can appear.
     */
    private boolean is_next_vod_data = false;
    /**
     * Guards against a second next-episode request while one is pending; only
     * setPlaylistNextVodView clears it, so a request that never replies blocks later ones.
     */
    private boolean is_call_next_vod_data = false;
    /**
     * True once setLayoutDataView has filled the views; controllerBarShow and sheetAnim do nothing
     * until then, and setLayoutDataInitView clears it.
     */
    private boolean is_cast_data_view = false;

    // 레이아웃
    private CoordinatorLayout cast_mini_controller;
    private ImageView cast_sn_img;
    private TextView cast_min_title;
    private TextView cast_up_title;
    private TextView cast_sub_text;
    private TextView cast_min_subtitle;
    private ImageView cast_bg;
    private ImageView cast_min_play_btn;
    private ImageView cast_play_btn;
    private ImageView cast_playlist_btn;
    private ImageView cast_replay_10_btn;
    private ImageView cast_forward_10_btn;
    private TextView cast_play_time;
    private TextView cast_total_time;
    private ProgressBar cast_progressBar;
    private ProgressBar cast_min_progressBar;
    private MediaRouteButton cast_media_route_button;
    private SeekBar cast_seek_bar;
    private RelativeLayout cast_min_ctr_box;
    private RelativeLayout cast_controller_box;
    private RelativeLayout cast_controller;
    private BottomSheetBehavior<View> behavior;
    private BottomNavigationView bottomNavigationView;
    private RelativeLayout cast_up_title_box;
    private RelativeLayout cast_main_box;
    private RelativeLayout bottom_box;
    private Context ctx;
    private Activity act;
    private RelativeLayout cast_next_vod_box;
    private Button cast_next_vod_btn;
    //다음 웹 뷰 레이아웃
    private RelativeLayout cast_next_vod_web_box;
    private Button cast_next_vod_web_btn;

    // 이벤트
    private CastSession mCastSession;
    private clientCallback mClientCallback;
    private clientProgressListener mClientProgressListener;
    private RemoteMediaClient remoteMediaClient;
    private CastManager oCastManager;

    // 변수
    private Timer timer;
    /**
     * Metadata of the item now on the receiver, parsed from the media's custom data or passed in
     * through setMediaData; null after NO_DEVICES_AVAILABLE, which makes setSoonTimePost a no-op.
     */
    private CastSzData cast_data;
    /**
     * Status snapshot the progress listener reads to check that the receiver is playing; it is
     * refreshed on every status update.
     */
    private MediaStatus cast_media_status;
    /**
     * Position and duration in milliseconds, as reported by the progress listener; the seek bar,
     * forward, replay and setSoonTimePost all read them.
     */
    private int playTime;
    private int totalTime;
    /**
     * Counts progress ticks seen while playing; ticks are requested every 1000 ms, so the count
     * roughly tracks seconds played. It resets when a new item loads and is posted with
     * setSoonTime.
     */
    private int all_play_time;
    private PlayerServerData oGetData;
    private String ctBuy_url;
    /**
     * productInfo_seq of the next episode, or empty when there is none; a finished episode moves
     * on to it, and the pay URL and next buttons use it.
     */
    private String next_productInfo_seq = "";

    private PlaybackState playerState;

    // Variables
    public CastContext mCastContext;
    /**
     * Set to IDLE_REASON_FINISHED once playing or buffering is seen, so that an idle-finished
     * status counts as the end only after playback has actually run.
     */
    public int mIdleReason;

    // seekBar 이벤트 제어
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Target position in milliseconds, carried from onProgressChanged to onStopTrackingTouch.
        int seekPosition;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser){
                // The bar runs 0 to 100, so a drag to 25 of a 3,600,000 ms item gives 900,000 ms;
                // the long cast keeps progress times duration from overflowing int.
                seekPosition = (int) ((progress * (long) totalTime) / 100);
                playTime = seekPosition;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A touch released without a drag seeks to where playback already is.
            seekPosition = playTime;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            playTime = seekPosition;
            // The receiver seeks only once the finger lifts; dragging just moves the local value.
            remoteMediaClient.seek(new MediaSeekOptions.Builder()
                    .setPosition(seekPosition)
                    .build());
        }
    };

    /**
     * Handles replies to the PlayerServerData requests this controller makes; only buy check, next
     * episode, cast data and error replies act.
     */
    class getBuyCheckDataListener implements PlayerServerDataListener {

        @Override
        public void onSuccessBuyCheck(PlayerSzOrderBuyData get_data) {

            // A null reply means no purchase exists, so the pay popup opens for
            // next_productInfo_seq; the EventBus registration has to come first so the popup's
            // CastDataEvent reaches castDataEventCallback.
            if(get_data == null) {
                setEventBus();
                String ctBuy = ctBuy_url+"?productInfo_seq="+next_productInfo_seq;
                Intent intent = new Intent(act, PlayerPopupActivity.class);
                intent.putExtra("type", "ctx_pay");
                intent.putExtra("url", ctBuy);
                intent.putExtra("is_cast","C");
                act.startActivity(intent);
            }else{
                // A purchase with an empty order code does nothing; otherwise the cast data for
                // that order is fetched, and onSuccessCastVodData takes the reply.
                if (!get_data.order_code.equals("")) {
                    oGetData.getCastVodData(get_data.order_code);
                }
            }
        }

        @Override
        public void onSuccessPreview(String url) {

        }

        @Override
        public void onSuccessPlaylistNextData(String title, String productInfo_seq, String img) {
            setPlaylistNextVodView(title, productInfo_seq, img);
        }

        @Override
        public void onSuccessRecommendView(String product_seq, String productInfo_seq, String title, String st_url, String img) {

        }

        @Override
        public void onSuccessTrailer(String path) {

        }

        @Override
        public void onSuccessCastVodData(CastSzData get_data) {
            // Hands the fetched item to the CastManager's loadRemoteMedia with 0 and true; the
            // LOADING status that follows resets the next-episode state.
            oCastManager.loadRemoteMedia(get_data, 0, true);
        }

        @Override
        public void onSuccessVodData(String link, String sprite_img) {


        }

        @Override
        public void onError() {
            errorAlert();
        }

        @Override
        public void onNotLogin() {

        }
    }

    /*
     * 재생상태
     **/
    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * Each constructor runs _init, so the CastContext is ready before init is called.
     */
    public CastMiniController(Context context) {
        super(context);
        _init(context);
    }
    public CastMiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }
    public CastMiniController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context);
    }

    private String formatTime(long time){
        return Common.getTimeFromSeconds(time);
    }

    /**
     * With Common.is_cast_api false, mCastContext stays null, and every method that reads it
     * (addControllerListener, stateShowHide, stateEndNextViewCheck, the session callbacks) can't
     * be used.
     */
    private void _init(Context ctx){
        this.ctx = ctx;

        if (Common.is_cast_api) {
            mCastContext = CastContext.getSharedInstance(this.ctx);
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            is_next_vod_data = false;
            all_play_time = 0;
        }else{
            mCastContext = null;
            mCastSession = null;
        }
    }

    /**
     * Must run after the layout and the host activity's cast views exist, because setLayerOut
     * looks up most views through act; initBottomSheet needs cast_controller to be found first.
     */
    public void init(Activity act,CastManager oCManager) {
        this.act = act;
        oCastManager = oCManager;
        // Starts without the "playback seen" mark, so an idle-finished status left over from
        // before is not taken as an episode end.
        mIdleReason = MediaStatus.IDLE_REASON_NONE;
        setLayerOut();
        initBottomSheet();
        oGetData = new PlayerServerData(act,ctx);
        oGetData.setListener(new getBuyCheckDataListener());
        ctBuy_url = act.getString(R.string.ctx_pay_url);
    }

    // 캐스팅 시작
    public void addControllerListener(){
        // Rereads the current session, since the one from _init may have ended or not yet existed.
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        mCastContext.getSessionManager().addSessionManagerListener(this);
        mCastContext.addCastStateListener(this);
        addRemoteMediaClient();
    }

    // 캐스팅 시작이후
    private void addRemoteMediaClient(){

        // With no session or no media client the callbacks aren't registered, and mClientCallback
        // and mClientProgressListener stay as they were.
        if (mCastSession == null) {
            return;
        }
        remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        cast_media_status = remoteMediaClient.getMediaStatus();

        mClientCallback = new clientCallback();
        remoteMediaClient.registerCallback(mClientCallback);

        mClientProgressListener = new clientProgressListener();
        // Progress updates are requested every 1000 ms; all_play_time counts them.
        remoteMediaClient.addProgressListener(mClientProgressListener, 1000);

        // Fills the views from whatever is already playing, so a resumed session shows its item
        // without waiting for a status change.
        castDataUpdate();

        // 끝인지체크
        stateShowHide();
    }

    // 캐스팅 종료
    public void removeControllerListener(){
        // Unregisters in the reverse way from addControllerListener; it reads mCastContext, so it
        // needs the cast API to have been available at construction.
        mCastContext.getSessionManager().removeSessionManagerListener(this);
        mCastContext.removeCastStateListener(this);
        removeRemoteMediaClient();
    }

    private void removeRemoteMediaClient(){
        // The callbacks are removed from the client they were added to; each is non-null only
        // after addRemoteMediaClient got past its null checks.
        if(mClientCallback != null) remoteMediaClient.unregisterCallback(mClientCallback);
        if(mClientProgressListener != null) remoteMediaClient.removeProgressListener(mClientProgressListener);
        // 끝인지체크
        stateShowHide();
    }

    /**
     * Lets a caller supply metadata directly; null is ignored, so the previous data and views
     * stay.
     */
    public void setMediaData(CastSzData data){
        if(data != null){
            cast_data = data;
            setLayoutDataView();
            playlistNextVodData();
        }
    }

    // 데이터 업데이트
    public void castDataUpdate(){

        // Each early return leaves the views as they are: no client, no media info, or custom data
        // that does not parse.
        if (remoteMediaClient == null) {
            return;
        }
        if(remoteMediaClient != null && cast_media_status == null){
            cast_media_status = remoteMediaClient.getMediaStatus();
        }
        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();

        if (mediaInfo == null) {
            return;
        }

        MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
        // An idle or unknown receiver means nothing is playing, so the controller resets to the
        // ready state instead of showing stale metadata.
        if(mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE || mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_UNKNOWN){
            playerState = PlaybackState.IDLE;
            setCastEnd();
            return;
        }
        CastSzData data = CastSzData.getCastSzData(mediaInfo.getCustomData());
        if(data != null){
            cast_data = data;
            setLayoutDataView();
            playlistNextVodData();
        }else{
            return ;
        }
    }

    // 기본 데이터 뷰 설정
    private void setLayoutDataView(){
        // Needs both data and bound views; before init, cast_mini_controller is null and nothing
        // is drawn.
        if(cast_data != null && cast_mini_controller != null) {
            Glide.with(act)
                    .load(Common.ptCheckUrl(cast_data.imgUrl))
                    .into(cast_bg);

            Glide.with(act)
                    .load(Common.ptCheckUrl(cast_data.bigImageUrl))
                    .into(cast_sn_img);

            cast_min_title.setText(Html.fromHtml(cast_data.title));
            cast_up_title.setText(Html.fromHtml(cast_data.title));
            cast_sub_text.setText(Html.fromHtml(cast_data.subTitle));
            // Only "tv" items are episodic, so only they get the playlist button and a subtitle
            // line in the mini bar.
            if(cast_data.metadata_type.equals("tv")){
                cast_playlist_btn.setVisibility(VISIBLE);
                cast_min_subtitle.setVisibility(VISIBLE);
                cast_min_subtitle.setText(Html.fromHtml(cast_data.subTitle));
            }else{
                cast_playlist_btn.setVisibility(GONE);
                cast_min_subtitle.setVisibility(GONE);
            }
            // Marks the views as filled before stateShowHide, because controllerBarShow refuses to
            // show an empty bar.
            is_cast_data_view = true;
            stateShowHide();
        }
    }

    // 초기뷰 설정
    private void setLayoutDataInitView(){
        cast_bg.setImageBitmap(null);
        cast_sn_img.setImageBitmap(null);
        cast_min_title.setText("전송 준비 완료");
        cast_up_title.setText("");
        cast_sub_text.setText("");
        cast_min_subtitle.setText("");
        cast_seek_bar.setProgress(0);
        cast_play_time.setText("00:00:00");
        cast_total_time.setText("00:00:00");
        cast_playlist_btn.setVisibility(GONE);
        cast_min_subtitle.setVisibility(GONE);
        bottomNavigationView.setVisibility(VISIBLE);
        bottomNavigationView.setAlpha(1.0f);
        cast_min_ctr_box.setAlpha(1.0f);
        cast_controller_box.setAlpha(0);

        is_cast_data_view = false;

        controllerBarHide();
    }
    /**
     * Any exception is swallowed, for example when the views were never bound because init has not
     * run.
     */
    private void setCastEnd(){
        try{
            if(behavior != null)behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            setLayoutDataInitView();
            controllerBarHide();
        }catch (Exception e) {

        }
    }

    // 다음화 보기
    public void nextVodViewShow() {
        cast_next_vod_box.setVisibility(VISIBLE);
        is_next_vod_layout = true;
    }
    public void nextVodViewHide() {
        cast_next_vod_box.setVisibility(GONE);
        is_next_vod_layout = false;
    }

    // 다음 데이터 가져오기
    public void playlistNextVodData() {
        // Skipped with no data or while a request is pending; otherwise the old next-episode data
        // is cleared first, so a stale next episode can't be used while the reply is awaited.
        if(cast_data == null) return;
        if(is_call_next_vod_data) return;
        is_call_next_vod_data = true;
        is_next_vod_data = false;
        next_productInfo_seq = "";
        oGetData.getPlaylistNextData(cast_data.product_seq, cast_data.productInfo_seq);
    }

    //다음 회차 뷰 설정
    public void setPlaylistNextVodView(String title,String productInfo_seq,String next_product_seq) {

        is_call_next_vod_data = false;

        if(!productInfo_seq.equals("")){
            cast_next_vod_btn.setText(title + "\n바로보기");
            cast_next_vod_web_btn.setText(title + "\n바로보기");
            next_productInfo_seq = productInfo_seq;
            is_next_vod_data = true;
            // If the episode already ended before this reply arrived, this shows the next-episode
            // web button right away.
            stateEndNextViewCheck();
        }
    }

    // 다음화 보기
    public void setCastPlayer(String productInfoSeq){
        oGetData.buyCheck(productInfoSeq);
    }

    // 현재 상태
    public void onCastStateChanged(int newState) {
        // Dropping the data keeps stateShowHide from showing the bar and stops setSoonTimePost
        // from posting.
        if (newState == CastState.NO_DEVICES_AVAILABLE){
            // 검색된 캐스트 장치가 없습니다
            cast_data = null;
        }
    }
    
    // 캐스트 세션시작
    public void onSessionStarted(Session session, String sessionId) {
        // A new session first resets the views, then rereads the session and registers the
        // listeners again.
        setLayoutDataInitView();
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        addControllerListener();
    }

    // 캐스트 시작 실패
    public void onSessionStartFailed(Session session, int error) {
        // 세션을 시작하지 못했습니다.
    }

    // 캐스트 세션 종료 중
    public void onSessionEnding(Session session) {
        // Posts the viewing position with false while the session is still ending, before the
        // client goes away.
        setSoonTimePost(false);
    }

    // 캐스트 세션 종료
    public void onSessionEnded(Session session, int error) {
        setCastEnd();
        // The next-episode web button belongs to a connected session, so it is hidden once the
        // session is gone.
        cast_next_vod_web_box.setVisibility(GONE);
    }
    
    // 캐스트 세션 재시작
    public void onSessionResumed(Session session, boolean wasSuspended) {
        // Same path as a fresh start: reset, reread the session, register again.
        setLayoutDataInitView();
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        addControllerListener();
    }

    // 캐스트 세션 재시작 실패
    public void onSessionResumeFailed(Session session, int error) {
        // 세션 재개를 실패 했습니다
    }

    // 캐스트 세션 일시 중단
    public void onSessionSuspended(Session session, int reason) {
        // 일시 중단 된 캐스트 세션
    }

    // 캐스트 세션 재시작 중
    public void onSessionResuming(Session session, String sessionId) {
        // 캐스트 세션
    }

    // 캐스트 세션 시작중
    public void onSessionStarting(Session session) {
        // 캐스트 세션 시작 중
    }

    /**
     * Receives RemoteMediaClient status and metadata changes and turns them into view state, the
     * next-episode fetch and the end-of-episode handling.
     */
    public class clientCallback extends RemoteMediaClient.Callback {
        @Override
        public void onStatusUpdated() {
            super.onStatusUpdated();

            cast_media_status = remoteMediaClient.getMediaStatus();
            int playerState = remoteMediaClient.getPlayerState();
            // LOADING marks a new item: the next-episode state resets, a fresh next-episode
            // request goes out and the play tick count restarts.
            if (playerState == MediaStatus.PLAYER_STATE_LOADING) {
                stateShowHide();

                is_next_vod_data = false;
                nextVodViewHide();
                playlistNextVodData();
                all_play_time = 0;

                // When Common.cast_min_ctr_view is set, the new item opens straight into the
                // expanded sheet; the flag is cleared so this happens once per set.
                if(Common.cast_min_ctr_view){
                    setLayoutDataView();
                    cast_min_ctr_box.setAlpha(0.0f);
                    cast_controller_box.setAlpha(1.0f);
                    Common.cast_min_ctr_view = false;
                    controllerBarShow();
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            } else if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                mIdleReason = MediaStatus.IDLE_REASON_FINISHED;
                CastMiniController.this.playerState = PlaybackState.PLAYING;
                progressBarShowHide(false);
            } else if (playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
                mIdleReason = MediaStatus.IDLE_REASON_FINISHED;
                CastMiniController.this.playerState = PlaybackState.BUFFERING;
                progressBarShowHide(true);
            } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                CastMiniController.this.playerState = PlaybackState.PAUSED;
                progressBarShowHide(false);
            } else if (playerState == MediaStatus.PLAYER_STATE_IDLE && remoteMediaClient.getIdleReason()
                    == MediaStatus.IDLE_REASON_FINISHED && mIdleReason == MediaStatus.IDLE_REASON_FINISHED) {
                CastMiniController.this.playerState = PlaybackState.IDLE;
                // Cleared so further idle-finished statuses for the same end are ignored until
                // playback is seen again.
                mIdleReason = MediaStatus.IDLE_REASON_NONE;
                progressBarShowHide(false);
                // Posts the final position with true, marking a finished episode, before moving to
                // the next one.
                setSoonTimePost(true);

                // With a known next episode the purchase check starts it; otherwise the prompt
                // hides and the controller resets.
                if(!next_productInfo_seq.equals("")){
                    setCastPlayer(next_productInfo_seq);
                }else{
                    nextVodViewHide();
                    setCastEnd();
                }
            }

        }

        @Override
        public void onMetadataUpdated() {
            super.onMetadataUpdated();
            // New metadata, for example after a load, refreshes the views from the media's custom
            // data.
            castDataUpdate();
        }

        @Override
        public void onQueueStatusUpdated() {
            super.onQueueStatusUpdated();
        }

        @Override
        public void onPreloadStatusUpdated() {
            super.onPreloadStatusUpdated();
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            super.onSendingRemoteMediaRequest();
        }
    }

    /**
     * Updates times, seek bar and the next-episode prompt from each progress tick, but only while
     * the last status snapshot says playing.
     */
    public class clientProgressListener implements RemoteMediaClient.ProgressListener {

        @Override
        public void onProgressUpdated(long progressMs, long durationMs) {

            // A position of 0 or less hides the next-episode prompt and changes nothing else.
            if(0 < progressMs){
                if (cast_media_status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                    all_play_time ++;

                    playTime = (int) progressMs;
                    totalTime = (int) durationMs;

                    cast_play_time.setText(formatTime(playTime));
                    cast_total_time.setText(formatTime(totalTime));
                    progressBarShowHide(false);

                    int progressbar = 0;

                    try {
                        // Percentage for the seek bar: 900,000 ms of 3,600,000 ms gives 25. A zero
                        // duration throws on the long division, which is caught, and the bar is
                        // set to 0.
                        progressbar  = (int) ((playTime*100L) / totalTime);
                    } catch (Exception e) {
                    }

                    cast_seek_bar.setProgress(progressbar);

                    if (cast_data != null) {

                        // nextvod_viewtime is in seconds before the end; 60 on a 3,600,000 ms item
                        // puts the threshold at 3,540,000 ms. Playing past it shows the prompt,
                        // seeking back before it hides it, and a position exactly on it changes
                        // nothing.
                        if(cast_data.metadata_type.equals("tv") && cast_data.nextvod_viewtime != 0){
                            if (playTime > totalTime - (cast_data.nextvod_viewtime * 1000) && !is_next_vod_layout && is_next_vod_data) {
                                nextVodViewShow();
                            } else if (playTime < totalTime - (cast_data.nextvod_viewtime * 1000) && is_next_vod_layout && is_next_vod_data) {
                                nextVodViewHide();
                            }
                        }
                    } else {
                        nextVodViewHide();
                    }
                }
            }else{
                nextVodViewHide();
            }
        }
    }

    // 바텀시트 구성
    private void initBottomSheet(){
        if (cast_controller != null) {
            behavior = BottomSheetBehavior.from(cast_controller);
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {

                    // Common.is_view_bottom_sheet reports whether the sheet is open: expanded sets
                    // it, collapsed or hidden clears it, and other states keep it.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        Common.is_view_bottom_sheet = true;
                    }
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                        Common.is_view_bottom_sheet = false;
                    }

                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    sheetAnim(slideOffset);
                }
            });
        }
    }

    /**
     * The offset runs from 0 when collapsed to 1 when expanded: the mini bar and navigation fade
     * out as the expanded box fades in. At 0.9 the fading views get alpha 0.1, under 0.2, so
     * navigation is also set to GONE.
     */
    private void sheetAnim(float offset){
        // Without filled data the sheet's views are left alone during a slide.
        if (!is_cast_data_view) return;
        float alpha_offset = 1.0f - offset;
        if(alpha_offset < 0.2){
            bottomNavigationView.setVisibility(GONE);
        } else {
            bottomNavigationView.setVisibility(VISIBLE);
        }
        bottomNavigationView.setAlpha(alpha_offset);
        cast_min_ctr_box.setAlpha(alpha_offset);
        cast_next_vod_box.setAlpha(alpha_offset);
        cast_controller_box.setAlpha(offset);
    }

    /**
     * Only collapses an expanded sheet and reports nothing back; it needs init to have set
     * behavior.
     */
    public void onBackPressed() {

        if(behavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    /**
     * Any exception, such as one from registering an already registered subscriber, is swallowed,
     * so this can be called on each pay popup.
     */
    private void setEventBus(){
        try{
            EventBus.getDefault().register(this);
        }catch (Exception e){

        }
    }
    private void delEventBus(){
        try{
            EventBus.getDefault().unregister(this);
        }catch (Exception e){

        }
    }

    /**
     * Result of the pay or playlist popup delivered over EventBus; type decides which of the other
     * fields castDataEventCallback reads.
     */
    public static class CastDataEvent{
        public final String type;
        public final String productInfo_seq;
        public final String order_code;
        public final String title;
        public final String home_go_url;
        public CastDataEvent(String type, String productInfo_seq,String order_code,String title,String home_go_url) {
            this.type = type;
            this.productInfo_seq = productInfo_seq;
            this.order_code = order_code;
            this.title = title;
            this.home_go_url = home_go_url;
        }
    }

    /**
     * Shows the error string with a callback that ignores the answer.
     */
    private void errorAlert(){
        Common.alert(act, act.getString(R.string.errordata), new Common.AlertCallback() {
            @Override
            public void check(Boolean result) {

            }
        });
    }

    /**
     * Runs on the main thread because it touches views and starts activities.
     */
    @Subscribe (threadMode = ThreadMode.MainThread)
    public void castDataEventCallback(CastDataEvent event) {

        // Unregisters first, so each setEventBus call lets through one event.
        delEventBus();

        String type = event.type;
        // Unknown types are dropped after the unregister.
        switch (type) {
            case "playerListCallVod": {
                String productInfo_seq = event.productInfo_seq;
                // Cast as the next episode is; its pay popup asks for next_productInfo_seq.
                next_productInfo_seq = productInfo_seq;
                setCastPlayer(productInfo_seq);
                break;
            }
            case "ctPaySuccessCall": {
                // 데이터 재생 시작

                PlayerSzOrderBuyData oData = new PlayerSzOrderBuyData.Builder()
                        .setOrder_code(event.order_code)
                        .setTitle(event.title)
                        .setSoon_time("0")
                        .setProductInfo_seq(event.productInfo_seq)
                        .build();
                // Only the order code of the built order is used, to fetch the cast data.
                oGetData.getCastVodData(oData.order_code);
                break;
            }
            case "buyPageCall": {
                String url = event.home_go_url;
                // Shown as the web screen shows a go_url page: the main screen loads it.
                ((WebviewActivity) act).callHomeGoUrl(url);
                break;
            }
        }

    }

    // 유저 데이터 전송
    public void setSoonTimePost(boolean state){
        // Nothing is posted without data; state is true when an episode finishes and false when
        // the session is ending.
        if(cast_data == null) return;
        oGetData.setSoonTime(cast_data.order_code, playTime, all_play_time,state);
    }

    // 데이터가 없을때 체크
    public void stateShowHide(){
        // Leaves visibility to the LOADING handler while an expanded open is pending.
        if(Common.cast_min_ctr_view) return;
        // playerState is null until the first status or play call, which counts as not idle here.
        if(mCastContext.getCastState() == CastState.CONNECTED && playerState != PlaybackState.IDLE ){
            // 전송중 표시
            if(cast_data != null){
                controllerBarShow();
            }
        }else{
            // 전송 끝남
            controllerBarHide();
        }
    }

    public void controllerBarShow(){
        // An empty bar is never shown; setLayoutDataView calls stateShowHide again once data is
        // filled.
        if (!is_cast_data_view) return;
        cast_mini_controller.setVisibility(VISIBLE);
    }
    public void controllerBarHide(){
        // Hiding the bar restores the navigation bar fully, since sheetAnim may have faded or
        // removed it.
        cast_mini_controller.setVisibility(GONE);
        bottomNavigationView.setVisibility(VISIBLE);
        bottomNavigationView.setAlpha(1.0f);
    }

    public void stateEndNextViewCheck(){

        // The web button appears only after the episode ended, with a next episode known and the
        // device still connected.
        if(mCastContext.getCastState() == CastState.CONNECTED && is_next_vod_data && playerState == PlaybackState.IDLE){
            cast_next_vod_web_box.setVisibility(VISIBLE);
        }else{
            cast_next_vod_web_box.setVisibility(GONE);
        }
    }

    // 현재 플레이 상태 체크
    public boolean isPlaying(){
        // This and the play, pause and seek methods use remoteMediaClient directly, so they need
        // addRemoteMediaClient to have found a client.
        return remoteMediaClient.isPlaying();
    }
    // 플레이 시작
    public void castPlay(){
        // The icons and playerState change at once, without waiting for the receiver's status
        // update.
        cast_min_play_btn.setImageResource(R.drawable.ic_baseline_pause_24);
        cast_play_btn.setImageResource(R.drawable.ic_baseline_pause_24);
        remoteMediaClient.play();
        playerState = PlaybackState.PLAYING;
    }
    // 플레이 일시정지
    public void castPause(){
        cast_min_play_btn.setImageResource(R.drawable.ic_baseline_play_arrow_24);
        cast_play_btn.setImageResource(R.drawable.ic_baseline_play_arrow_24);
        remoteMediaClient.pause();
        playerState = PlaybackState.PAUSED;
    }

    public void forward(){
        // Jumps 30,000 ms, clamped at the duration: 3,590,000 of 3,600,000 seeks to 3,600,000.
        int position = playTime + 30000;
        if(position > totalTime){
            position = totalTime;
        }
        remoteMediaClient.seek(new MediaSeekOptions.Builder()
                .setPosition(position)
                .build());
    }
    public void replay(){
        // Jumps back 30,000 ms, clamped at 0: from 20,000 it seeks to 0.
        int position = playTime - 30000;
        if(position < 0){
            position = 0;
        }
        remoteMediaClient.seek(new MediaSeekOptions.Builder()
                .setPosition(position)
                .build());
    }
    /**
     * Shows or hides the buffering spinner in both the mini bar and the expanded controller
     * together.
     */
    public void progressBarShowHide(boolean state){
        if(state){
            cast_min_progressBar.setVisibility(VISIBLE);
            cast_progressBar.setVisibility(VISIBLE);
        }else{
            cast_min_progressBar.setVisibility(GONE);
            cast_progressBar.setVisibility(GONE);
        }
    }

    private void setLayerOut(){

        // The mini bar and route button come from this layout; the other views are searched across
        // the whole activity.
        cast_mini_controller = findViewById(R.id.cast_mini_controller);

        cast_controller = act.findViewById(R.id.cast_controller);
        cast_controller_box = act.findViewById(R.id.cast_controller_box);
        bottomNavigationView = act.findViewById(R.id.navigationView);
        cast_bg = act.findViewById(R.id.cast_bg);
        bottom_box = act.findViewById(R.id.bottom_box);

        cast_play_time = act.findViewById(R.id.cast_play_time);
        cast_total_time = act.findViewById(R.id.cast_total_time);
        cast_seek_bar = act.findViewById(R.id.cast_seek_bar);
        cast_replay_10_btn = act.findViewById(R.id.cast_replay_10_btn);
        cast_play_btn = act.findViewById(R.id.cast_play_btn);
        cast_forward_10_btn = act.findViewById(R.id.cast_forward_10_btn);
        cast_media_route_button = findViewById(R.id.cast_media_route_button);
        cast_up_title_box = act.findViewById(R.id.cast_up_title_box);
        cast_up_title = act.findViewById(R.id.cast_up_title);
        cast_min_subtitle = act.findViewById(R.id.cast_min_subtitle);
        cast_main_box = act.findViewById(R.id.cast_main_box);

        cast_sn_img = act.findViewById(R.id.cast_sn_img);
        cast_sub_text = act.findViewById(R.id.cast_sub_text);
        cast_playlist_btn = act.findViewById(R.id.cast_playlist_btn);
        cast_progressBar = act.findViewById(R.id.cast_progressBar);

        cast_min_ctr_box = act.findViewById(R.id.cast_min_ctr_box);
        cast_min_progressBar = act.findViewById(R.id.cast_min_progressBar);
        cast_min_title = act.findViewById(R.id.cast_min_title);
        cast_min_play_btn = act.findViewById(R.id.cast_min_play_btn);

        cast_next_vod_box = act.findViewById(R.id.cast_next_vod_box);
        cast_next_vod_btn = act.findViewById(R.id.cast_next_vod_btn);

        cast_next_vod_web_box = act.findViewById(R.id.cast_next_vod_web_box);
        cast_next_vod_web_btn = act.findViewById(R.id.cast_next_vod_web_btn);

        cast_play_btn.setOnClickListener(this);
        cast_min_play_btn.setOnClickListener(this);
        cast_playlist_btn.setOnClickListener(this);
        cast_replay_10_btn.setOnClickListener(this);
        cast_forward_10_btn.setOnClickListener(this);
        cast_next_vod_btn.setOnClickListener(this);
        cast_next_vod_web_btn.setOnClickListener(this);
        cast_seek_bar.setOnSeekBarChangeListener(seekBarListener);
        // Wires the route button to the Cast framework and gives it CastManager's dialog factory.
        CastButtonFactory.setUpMediaRouteButton(ctx, cast_media_route_button);
        cast_media_route_button.setDialogFactory(new CastManager.ThemeableMediaRouteDialogFactory());

    }

    @Override
    public void onClick(View view){

        // One listener handles every controller button by view id; the play button and the mini
        // play button toggle alike.
        switch(view.getId()){
            case R.id.cast_play_btn:
            case R.id.cast_min_play_btn: {
                if(this.isPlaying()) {
                    this.castPause();
                }else {
                    this.castPlay();
                }break;
            }
            case R.id.cast_replay_10_btn: {
                // 되감기
                this.replay();
                break;
            }
            case R.id.cast_forward_10_btn: {
                // 빨리감기
                this.forward();
                break;
            }
            case R.id.cast_playlist_btn: {
                // 회차 리스트 불러오기

                String url = act.getString(R.string.cast_playlist_url)+"?product_seq="+cast_data.product_seq;

                Intent intent = new Intent(act, PlayerPopupActivity.class);
                intent.putExtra("type", "castplaylist");
                intent.putExtra("url", url);
                act.startActivityForResult(intent, Common.CAST_RESULT);
                break;
            }
            case R.id.cast_next_vod_btn:
            case R.id.cast_next_vod_web_btn:{
                // 다음화 보기
                setCastPlayer(next_productInfo_seq);
                break;
            }
        }
    }

}
