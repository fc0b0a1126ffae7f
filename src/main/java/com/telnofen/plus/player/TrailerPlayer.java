/*
 * Slides a trailer box down over the current screen, shows a cover image in it, fetches a trailer
 * url through PlayerServerData and plays it in a 16:9 ExoPlayer view with no controls. set() opens
 * the box and either reuses the stored url or starts a fetch whose result comes back in
 * getDataListener. Player state changes switch between the cover image and the video. End of
 * playback triggers a 300 ms close, and the player is released only when the close animation ends.
 * The flag is_open is shared between the open and close paths and the asynchronous server
 * callback.
 */
package com.telnofen.plus.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.telnofen.plus.R;
import com.telnofen.plus.chormecast.data.CastSzData;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.IconButton;
import com.telnofen.plus.player.data.PlayerSzOrderBuyData;
import com.telnofen.plus.player.data.PlayerSzSetData;
import com.telnofen.plus.player.listener.PlayerServerDataListener;
import com.telnofen.plus.player.listener.TrailerPlayerListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class TrailerPlayer implements Player.EventListener {
  private Context ctx;
  private Activity act;
  private LinearLayout trailer_view_box;
  private ImageView videoViewBg;
  private ProgressBar progressBar;
  private Animation animation;
  /**
   * Height of trailer_view_box measured in set(); the open animation moves the box down by this
   * amount and the close animation moves it back to 0, and if the box has not been laid out yet
   * getHeight gives 0 and opening does not move it.
   */
  private int topen_h;
  private PlayerView mVideo;
  private SimpleExoPlayer player;
  private TrailerPlayerListener oTrailerPlayerListener;
  private IconButton sbuy_button;
  private PlayerSzSetData opts;
  private PlayerServerData oGetData;
  /**
   * Not changed anywhere in this class, so every prepared player starts playing as soon as it is
   * ready.
   */
  private Boolean playWhenReady = true;
  /**
   * Sequence from the last set() call that took the full path; set() compares the next call's
   * sequence with it to decide whether the stored url can be replayed.
   */
  private String metadata_seq = "";
  private String tst_url;
  /**
   * Set by set() and cleared as soon as a close animation starts, so a trailer url that arrives
   * during or after closing stores the url but starts no player.
   */
  private boolean is_open = false;

  View.OnClickListener mClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {}
  };

  public TrailerPlayer(Context _ctx, Activity _act, TrailerPlayerListener _oTrailerPlayerListener) {
    ctx = _ctx;
    act = _act;
    oTrailerPlayerListener = _oTrailerPlayerListener;
  }

  /**
   * If metadata_seq matches the previous call and its trailer url (tst_url) was fetched, the views
   * found earlier and that url are reused, with no server request. Otherwise the views are looked
   * up, the box is measured and a new url is fetched. The first branch therefore depends on an
   * earlier pass through the second.
   */
  public void set(PlayerSzSetData _opts) {
    opts = _opts;
    is_open = true;
    if (metadata_seq.equals(opts.metadata_seq) && tst_url != null) {
      videoViewBg.setVisibility(View.VISIBLE);
      callopenAnim();
      initializePlayer(tst_url);
    } else {
      metadata_seq = opts.metadata_seq;
      tst_url = null;
      progressBar = act.findViewById(R.id.playerProgressBar);
      videoViewBg = act.findViewById(R.id.videoViewBg);
      mVideo = act.findViewById(R.id.videoView);
      sbuy_button = act.findViewById(R.id.sbuy_button);
      trailer_view_box = act.findViewById(R.id.trailer_view_box);
      topen_h = trailer_view_box.getHeight();
      setLayout();
      callopenAnim();
      setButtonEvent();
      String coverUrl = Common.ptCheckUrl(opts.coverimg);
      Glide.with(act).load(coverUrl).into(videoViewBg);
      PlayerServerData oPlayerServerData = new PlayerServerData(act, ctx);
      oPlayerServerData.setListener(new getDataListener());
      oPlayerServerData.getTrailerData(opts);
    }
  }

  /**
   * Only onError and onSuccessTrailer do anything here; the other callbacks of the listener
   * interface are empty.
   */
  class getDataListener implements PlayerServerDataListener {
    public void onError() {
      errorAlert();
    }

    public void onSuccessVodData(String st_url, String sprite_img) {}

    public void onSuccessPlaylistNextData(
        String title, String productInfo_seq, String img) {}

    public void onSuccessPreview(String st_url) {}

    public void onSuccessBuyCheck(PlayerSzOrderBuyData oPlayerSzOrderBuyData) {}

    public void onSuccessTrailer(String st_url) {
      // Kept so that a later set() with the same metadata_seq can replay without fetching again.
      // A box closed before the url arrived gets no player.
      tst_url = st_url;
      if (is_open) {
        initializePlayer(st_url);
      }
    }

    public void onSuccessCastVodData(CastSzData oCastSzData) {}

    public void onSuccessRecommendView(
        String product_seq,
        String productInfo_seq,
        String title,
        String st_url,
        String img) {}

    public void onNotLogin() {}
  }

  /**
   * Closes with a 0 ms animation, so the box jumps back and the player is released at once.
   */
  public void playerClose() {
    callcloaseAnim(0);
  }

  /**
   * Closes over 300 ms; this is the path taken when the trailer reaches its end.
   */
  public void playerAutoClose() {
    callcloaseAnim(300);
  }

  /**
   * Sizes the cover and the video to the full display width at 9:16 height, e.g. 1080 px wide
   * gives 1080 * 9 / 16 = 607.5, cast to 607 px high.
   */
  private void setLayout() {
    DisplayMetrics displaymetrics = new DisplayMetrics();
    act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    double w = displaymetrics.widthPixels;
    double per = (double) 9 / 16;
    double cpx = w * per;

    videoViewBg.setLayoutParams(new FrameLayout.LayoutParams((int) w, (int) cpx));
    mVideo.setLayoutParams(new FrameLayout.LayoutParams((int) w, (int) cpx));
  }

  /**
   * The box moves from its current offset to topen_h over 400 ms, and the listener is told once it
   * arrives; the listener set here replaces any left on the box's animator by a close.
   */
  private void callopenAnim() {
    this.trailer_view_box
        .animate()
        .setDuration(400)
        .translationY(topen_h)
        .setListener(
            new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                oTrailerPlayerListener.onOpenAnimEnd();
              }
            });
  }

  /**
   * is_open is cleared before the animation so late callbacks see the box as closed, while the
   * player keeps running until the animation ends and only then is detached from the view and
   * released.
   */
  private void callcloaseAnim(int duration) {
    is_open = false;
    trailer_view_box
        .animate()
        .setDuration(duration)
        .translationY(0)
        .setListener(
            new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                oTrailerPlayerListener.onCloseAnimEnd();
                // Guards the case where the box closes before any url arrived, or where a second
                // close runs after the player is already gone.
                if (player != null) {
                  mVideo.setPlayer(null);
                  player.release();
                  player = null;
                }
              }
            });
  }

  /**
   * Returning true from the touch listener consumes every touch on the box, so taps inside it do
   * not reach views beneath it.
   */
  private void setButtonEvent() {
    trailer_view_box.setOnTouchListener(
        new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            return true;
          }
        });

    sbuy_button.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            oTrailerPlayerListener.onSbuyButton();
          }
        });
  }

  /**
   * Builds and prepares a player only when none exists; a call while a player is alive does
   * nothing, even if st_url differs.
   */
  private void initializePlayer(String st_url) {
    if (player == null) {
      DefaultTrackSelector trackSelector = new DefaultTrackSelector();
      player = new SimpleExoPlayer.Builder(ctx).setTrackSelector(trackSelector).build();
      player.addListener(this);
      mVideo.setPlayer(player);
      mVideo.setUseController(false); // 컨트롤러 숨김
      MediaSource mediaSource = buildMediaSource(Uri.parse(st_url));
      // resetPosition true starts the source from its default position; resetState false keeps the
      // player's other state.
      player.prepare(mediaSource, true, false);
      player.setPlayWhenReady(playWhenReady);
    }
  }

  private MediaSource buildMediaSource(Uri uri) {
    String userAgent = Util.getUserAgent(ctx, "cinefox");
    return new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent))
        .createMediaSource(uri);
  }

  /**
   * The listener is told of the failure first; the box then closes when the alert callback fires,
   * whatever value it passes.
   */
  private void errorAlert() {
    oTrailerPlayerListener.onPlayError();
    Common.alert(
        act,
        act.getString(R.string.errordata),
        new Common
            .AlertCallback() { // Common.AlertCallback 인터페이스를 생성하면서 바로 구현한다. 이렇게 바로 생성해서
          // 구현하는 객체가 익명 클래스 객체다.
          @Override
          public void check(Boolean bln) {
            playerClose();
          }
        });
  }

  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}

  @Override
  public void onTracksChanged(TrackGroupArray tgArr, TrackSelectionArray tsArr) {}

  @Override
  public void onLoadingChanged(boolean isLoading) {}

  /**
   * Buffering shows the spinner; ready fades the cover out over 1 s and hides it as INVISIBLE, so
   * the layout keeps its space; ended fades the cover back in over 0.5 s and starts the 300 ms
   * auto close.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    switch (playbackState) {
      case Player.STATE_IDLE:
        break;
      case Player.STATE_BUFFERING:
        progressBar.setVisibility(View.VISIBLE);
        break;
      case Player.STATE_READY:
        animation = new AlphaAnimation(1, 0);
        animation.setDuration(1000);
        videoViewBg.setVisibility(View.INVISIBLE);
        videoViewBg.setAnimation(animation);
        progressBar.setVisibility(View.INVISIBLE);
        break;
      case Player.STATE_ENDED:
        animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        videoViewBg.setVisibility(View.VISIBLE);
        videoViewBg.setAnimation(animation);
        playerAutoClose();
        break;
    }
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {}

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

  /**
   * Playback errors take the same path as a failed server request: notify the listener, alert,
   * then close.
   */
  @Override
  public void onPlayerError(ExoPlaybackException error) {
    errorAlert();
  }

  @Override
  public void onPositionDiscontinuity(int reason) {}

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

  @Override
  public void onSeekProcessed() {}
}
