/*
 * Full-screen activity that plays one trailer. It reads its PlayerSzSetData from the "opts" intent
 * extra, shows the cover image, requests the trailer url from the web server with Volley and plays
 * it in a 16:9 ExoPlayer view with no controls. Pausing, pressing back, reaching the end of
 * playback and dismissing an error alert all go through playerClose(), which releases the player,
 * cancels the request and finishes the activity. The cover is hidden once the player reports it is
 * ready.
 */
package com.telnofen.plus.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.player.data.PlayerSzSetData;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class TrailerPlayerActivity extends BaseActivity implements Player.EventListener {
  public Context ctx;
  public Activity act;
  private SimpleExoPlayer player;
  private PlayerView mVideo;
  private View mVideoBox;
  private Boolean playWhenReady = true;
  private int currentWindow = 0;
  private Long playbackPosition = 0L;
  public ProgressBar progressBar;
  private PlayerSzSetData opts;
  private ImageView videoViewBg;
  private RequestQueue queue;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.ctx = getApplicationContext();
    this.act = TrailerPlayerActivity.this;
    // Without extras the activity finishes before any layout is set; playerClose then finds no
    // player and no queue, so it only waits and finishes.
    if (getIntent().getExtras() != null) {
      opts = (PlayerSzSetData) getIntent().getSerializableExtra("opts");
    } else {
      playerClose();
      return;
    }
    setContentView(R.layout.activity_player);
    progressBar = act.findViewById(R.id.progressBar);

    videoViewBg = findViewById(R.id.videoViewBg);
    String coverUrl = Common.ptCheckUrl(opts.coverimg);
    Glide.with(act).load(coverUrl).into(videoViewBg);

    mVideo = findViewById(R.id.videoView);

    startPlayer();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onPause() {
    // Pausing finishes the activity instead of suspending playback, so leaving the screen always
    // ends the trailer.
    super.onPause();
    playerClose();
  }

  /**
   * Back goes through playerClose instead of the default, so the player is released and the
   * request cancelled before finishing.
   */
  @Override
  public void onBackPressed() {
    playerClose();
  }

  /**
   * Recomputes the 9:16 size on every focus change; a 720 px wide display gives 720 * 9 / 16 = 405
   * px of height for both the cover and the video.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    DisplayMetrics displaymetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    double w = displaymetrics.widthPixels;
    double per = (double) 9 / 16;
    double cpx = w * per;

    videoViewBg.setLayoutParams(new FrameLayout.LayoutParams((int) w, (int) cpx));
    mVideo.setLayoutParams(new FrameLayout.LayoutParams((int) w, (int) cpx));
  }

  private void startPlayer() {
    getServerData();
  }

  /**
   * The player is built once and kept; every call prepares a new progressive source on it from the
   * start and applies playWhenReady.
   */
  private void initializePlayer(String st_url) {
    if (player == null) {
      DefaultTrackSelector trackSelector = new DefaultTrackSelector();
      player = new SimpleExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector).build();
      player.addListener(this);
      mVideo.setPlayer(player);
      mVideo.setUseController(false); // 컨트롤러 숨김
    }

    MediaSource mediaSource = buildMediaSource(Uri.parse(st_url));
    player.prepare(mediaSource, true, false);
    player.setPlayWhenReady(playWhenReady);
  }

  private MediaSource buildMediaSource(Uri uri) {
    String userAgent = Util.getUserAgent(this, "sampleplayer");
    return new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(userAgent))
        .createMediaSource(uri);
  }

  private void releasePlayer() {
    if (player != null) {
      playbackPosition = player.getCurrentPosition();
      currentWindow = player.getCurrentWindowIndex();
      playWhenReady = player.getPlayWhenReady();
      mVideo.setPlayer(null);
      player.release();
      player = null;
    }
  }

  /**
   * Builds web_url plus the trailer path with metadata_type and metadata_seq as query values, and
   * expects JSON with result "success" and data.st_url; any other result, a missing or non-string
   * st_url (left as ""), or a parse failure ends in errorAlert.
   */
  private void getServerData() {
    String url = "/storeFoxPlayer/cfVideojs";
    url += "?api=getTrailerr";
    url += "&metadata_type=" + opts.metadata_type;
    url += "&metadata_seq=" + opts.metadata_seq;
    url = ctx.getString(R.string.web_url) + url;
    // A new RequestQueue is created on each call. playerClose cancels its request and stops it.
    queue = Volley.newRequestQueue(ctx);
    StringRequest stringRequest =
        new StringRequest(
            Request.Method.GET,
            url,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                try {
                  JsonElement oJsonElement = new JsonParser().parse(response);
                  String result = oJsonElement.getAsJsonObject().get("result").getAsString();
                  if (result.equals("success")) {
                    JsonElement vodData = oJsonElement.getAsJsonObject().get("data");
                    String st_url = "";
                    try {
                      st_url = vodData.getAsJsonObject().get("st_url").getAsString();
                    } catch (Exception e) {
                    }
                    if (!st_url.equals("")) {
                      initializePlayer(st_url);
                    } else {
                      errorAlert();
                    }
                  } else {
                    errorAlert();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  errorAlert();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                errorAlert();
              }
            });
    // Tagging with the activity lets queue.cancelAll(this) in playerClose drop the request if it
    // has not finished.
    stringRequest.setTag(this);
    queue.add(stringRequest);
  }

  /**
   * Waits 200 ms on the calling thread, then releases the player, cancels and stops the request
   * queue and finishes; each step is null-checked, so a second call after back or pause is
   * harmless.
   */
  private void playerClose() {
    try {
      Thread.sleep(200);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    releasePlayer();
    if (queue != null) {
      queue.cancelAll(this);
      queue.stop();
    }
    finish();
  }

  /**
   * The activity closes when the alert callback fires, whatever value it passes.
   */
  private void errorAlert() {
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
   * Ready fades the cover out over 1 s and removes it with GONE, so it no longer takes layout
   * space; ended finishes the activity at once.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    switch (playbackState) {
      case Player.STATE_BUFFERING:
        // player is buffering
        progressBar.setVisibility(View.VISIBLE);
        break;
      case Player.STATE_READY:
        // player is able to immediately play
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(1000);
        videoViewBg.setVisibility(View.GONE);
        videoViewBg.setAnimation(animation);
        progressBar.setVisibility(View.INVISIBLE);
        break;
      case Player.STATE_ENDED:
        // player has finished playing media
        playerClose();
        break;
    }
  }

  public void onRepeatModeChanged(int repeatMode) {}

  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

  /**
   * Playback errors share the server-error path: an alert, then playerClose once it is answered.
   */
  public void onPlayerError(ExoPlaybackException error) {
    errorAlert();
  }

  public void onPositionDiscontinuity(int reason) {}

  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

  public void onSeekProcessed() {}
}
