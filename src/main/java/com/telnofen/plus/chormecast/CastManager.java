/*
 * Connects one activity to the Cast framework. It gets the shared CastContext and current session,
 * gives the route button themed dialogs, shows or hides that button as the cast state changes, and
 * sends a movie built from CastSzData to the receiver. The constructor runs init.
 * setMediaRouteButton wires up the button and the optional mini controller. addCastManagerListener
 * and removeCastManagerListener start and stop state callbacks. The static nowState and cast_data
 * are shared by every instance: onCastStateChanged writes nowState, while loadRemoteMedia writes
 * cast_data before buildMediaInfo and callMinController read it.
 */
package com.telnofen.plus.chormecast;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import com.telnofen.plus.R;
import com.telnofen.plus.chormecast.data.CastSzData;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONObject;

public class CastManager implements CastStateListener {
    public CastContext mCastContext;
    /**
     * Null when no session exists at init; loadRemoteMedia looks it up again instead of trusting
     * this value.
     */
    public CastSession mCastSession;

    public MediaRouteButton mMediaRouteButton;
    public CastMiniController mCastMiniController;  //Controller

    public Context ctx;

    public Activity act;

    /**
     * Last value passed to onCastStateChanged, shared across instances; stays 0 until the first
     * callback, since the CastState constants start at 1.
     */
    public static int nowState;

    /**
     * Item from the last loadRemoteMedia call that reached a session; null until then, and handed
     * as is to the mini controller.
     */
    public static  CastSzData cast_data;

    public CastManager(Context ctx, Activity act){
        this.ctx = ctx;
        this.act = act;
        init();
    }

    public void init() {

        /**
         * 공유 CastContext를 가져오고 현재 CastSession을 받아옵니다.
         * CastContext의 CastOptions는 OptionsProvider(CastOptionsProvider)를 통해 제공됩니다.
         *
         * **/

        mCastContext = CastContext.getSharedInstance(ctx);
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
    }



    /**
     * Chooser dialog fragment whose dialog is created with the CastChooserDialogTheme style
     * instead of the default one.
     */
    public static class ThemeableMediaRouterChooserDialogFragment
            extends MediaRouteChooserDialogFragment {
        @NonNull
        @Override
        public MediaRouteChooserDialog onCreateChooserDialog(
                @NonNull Context context, @Nullable Bundle savedInstanceState) {
            return new MediaRouteChooserDialog(context, R.style.CastChooserDialogTheme);
        }
    }

    /**
     * Controller dialog fragment whose dialog uses the CastControllerDialogTheme style.
     */
    public static class ThemeableMediaRouteControllerDialogFragment
            extends MediaRouteControllerDialogFragment {

        @NonNull
        @Override
        public MediaRouteControllerDialog onCreateControllerDialog(
                @NonNull Context context, @Nullable Bundle savedInstanceState) {
            return new MediaRouteControllerDialog(context, R.style.CastControllerDialogTheme);
        }
    }

    /**
     * Factory given to the route button in setMediaRouteButton, so both the device chooser and the
     * connected-device controller open the themed fragments above.
     */
    public static class ThemeableMediaRouteDialogFactory extends MediaRouteDialogFactory {
        @NonNull
        @Override
        public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
            return new ThemeableMediaRouterChooserDialogFragment();
        }

        @NonNull
        @Override
        public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
            return new ThemeableMediaRouteControllerDialogFragment();
        }
    }


    /**
     * The factory is set after CastButtonFactory setup so it is the one the button ends up with;
     * buttonShowHide runs first so the button starts in the state already stored in nowState.
     */
    public void setMediaRouteButton(MediaRouteButton mMediaRouteButton){
        this.mMediaRouteButton = mMediaRouteButton;
        buttonShowHide();
        CastButtonFactory.setUpMediaRouteButton(ctx, this.mMediaRouteButton);
        mMediaRouteButton.setDialogFactory(new ThemeableMediaRouteDialogFactory());

        // Null when the activity layout has no such view; every later mini-controller call is
        // guarded by a null check, so casting still works without it.
        mCastMiniController  = act.findViewById(R.id.cast_mini_controller);
        if(mCastMiniController !=null ){
            mCastMiniController.init(act, this);
        }
    }

    public void controllerBarHide(){
        if (mCastMiniController!=null){
            mCastMiniController.controllerBarHide();
        }
    }

    private void buttonShowHide(){

        /** CastState에 따라 MediaRouteButton을 보이거나 숨깁니다.
         *    - 상태가 아직 없으면(0) 버튼만 숨깁니다.
         *    - NO_DEVICES_AVAILABLE 이면 버튼을 숨기고 현재 세션을 종료합니다.
         *    - 그 외의 상태에서는 버튼을 보여줍니다.
         *
         * **/

        if(mMediaRouteButton ==null){
            return;
        }else{
            // 0 needs its own case because the state may not have been reported yet; a session
            // resumed meanwhile is kept.
            switch (CastManager.nowState){
                case 0:
                    mMediaRouteButton.setVisibility(View.GONE);
                    break;
                // Unlike case 0, this state also ends any current session (see hideIcon).
                case CastState.NO_DEVICES_AVAILABLE:
                    hideIcon();
                    break;

                default:
                    showIcon();
                    break;
            }
        }
    }

    private void showIcon(){
        mMediaRouteButton.setVisibility(View.VISIBLE);
    }
    private void hideIcon(){
        mMediaRouteButton.setVisibility(View.GONE);
        // The true argument also stops casting on the receiver, not just the local session.
        mCastContext.getSessionManager().endCurrentSession(true);  //현재 세션 종료

    }
    public void onBackPressed(){
        if(mCastMiniController !=null){
            mCastMiniController.onBackPressed();
        }
    }

    /**
     * Pushes the static cast_data to the mini controller before asking it to update its visibility
     * and data.
     */
    public void callMinController(){
        if(mCastMiniController!=null){
            mCastMiniController.setMediaData(CastManager.cast_data);
            mCastMiniController.stateShowHide();
            mCastMiniController.castDataUpdate();
        }
    }

    /**
     * RemoteMediaClient.Callback 설정:
     * 미니 컨트롤러가 미디어와 동기화되도록
     * RemoteMediaClient에 콜백을 등록하고, 첫 상태 업데이트 후 해제합니다.
     *
     * **/

    public void loadRemoteMedia(CastSzData cast_data, int autoplaytime, boolean autoplay){
        //현재 세션 받지 못../
        if(mCastSession == null || !mCastSession.isConnected()){
            // A session may have started or ended after init, so it is looked up again. With no
            // session nothing is loaded and cast_data keeps its previous value.
            mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            if(mCastSession == null){
                return;
            }
        }
        // Must be stored before load, because buildMediaInfo reads this static field rather than
        // the parameter; storing it later would send the previous item.
        CastManager.cast_data  = cast_data;
        final RemoteMediaClient remoteMediaClient =  mCastSession.getRemoteMediaClient();
        //remoteMediaClient Null..
        if(remoteMediaClient == null){
            return;
        }
        // One-shot callback, registered before load so the first status update is not missed; it
        // refreshes the mini controller once and unregisters itself, so later updates from this
        // load do not call it again.
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                callMinController();
                remoteMediaClient.unregisterCallback(this);
            }
        });

        // autoplaytime is the start position in milliseconds, widened to long; e.g. 90000 starts
        // 90 seconds in, and autoplay decides whether playback begins at once.
        remoteMediaClient.load(
                new MediaLoadRequestData.Builder()
                        .setMediaInfo(buildMediaInfo())
                        .setAutoplay(autoplay)
                        .setCurrentTime(autoplaytime)
                        .build());

    }

    /**
     * Reads only the static cast_data, so it needs loadRemoteMedia to have set it; the subtitle is
     * added only when metadata_type is "tv", and the large image goes in before the small one.
     */
    public MediaInfo buildMediaInfo(){

        MediaMetadata mMediaMetadata
                = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        // Html.fromHtml turns markup and entities into plain text, e.g. "A &amp; B" becomes "A &
        // B".
        mMediaMetadata.putString(MediaMetadata.KEY_TITLE, String.valueOf(Html.fromHtml(cast_data.title)));

        if(cast_data.metadata_type.equals("tv")){
            mMediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, String.valueOf(Html.fromHtml(cast_data.subTitle)));
        }

        mMediaMetadata.addImage(new WebImage(Uri.parse(cast_data.bigImageUrl )));
        mMediaMetadata.addImage(new WebImage(Uri.parse(cast_data.imgUrl)));


        // Every field is also sent as custom data, so the receiver gets ids and times that the
        // standard metadata has no slot for.
        JSONObject customData = CastSzData.getJsonData(cast_data);

        // The content URL doubles as the content id, with buffered (not live) streaming and the
        // MIME type taken from the data.
        return  new MediaInfo.Builder(cast_data.url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(cast_data.content_type)
                .setMetadata(mMediaMetadata)
                .setCustomData(customData)
                .build();

    }

    /** CastContext로부터 CastState 변경 알림을 받아
     현재 상태를 저장하고 버튼 표시 여부를 갱신합니다.
     **/
    @Override
    public void onCastStateChanged(int newState) {
        // Saved in the shared static, so a button set up later by any instance starts from this
        // state.
        nowState = newState;
        buttonShowHide(); //버튼 보이기/숨기기
    }

    /**
     * After registering, it syncs the button and mini controller with the stored state and data at
     * once instead of waiting for the next state change.
     */
    public void  addCastManagerListener (){
        mCastContext.addCastStateListener(this);
        if(mCastMiniController!=null){
            mCastMiniController.addControllerListener();
        }
        buttonShowHide();
        callMinController();
    }

    /**
     * Undoes addCastManagerListener; the button's visibility and the session stay as they are.
     */
    public void removeCastManagerListener(){
        mCastContext.removeCastStateListener(this);
        if(mCastMiniController!=null){
            mCastMiniController.removeControllerListener();
        }
    }

}
