/*
 * Drives the on-screen controls of an ExoPlayer video screen for either a local file or a streamed
 * item. A one-second Timer posts message 1 to mHandler, and playerStateInterval then updates the
 * position text and seek bar, opens or closes the next-episode overlay, and hands playback to the
 * cast player once casting connects. Touch input comes in three ways: seek bar drags, horizontal
 * swipes that seek in small steps, and pinches that switch and persist the resize mode. The top,
 * bottom and lock bars are shown and hidden by posting hideRunnable on the same mHandler, and
 * every clear of that queue also drops pending hides and timer ticks. Player state callbacks
 * remove the cover image, show the preview buy button, and on the end of playback either start the
 * next item, call the preview-end callback, close the screen, or build a second player for a
 * recommended clip. setSoonTime stores the last known position as a resume point.
 */
package com.telnofen.plus.player.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.chormecast.CastManager;
import com.telnofen.plus.downloader.data.GetMediaStoreData;
import com.telnofen.plus.glide.GlideThumbnailTransformationPlayer;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.DensityUtil;
import com.telnofen.plus.hlper.Prefs;
import com.telnofen.plus.network.NetworkCheck;
import com.telnofen.plus.player.PlayerActivity;
import com.telnofen.plus.player.PlayerPopupActivity;
import com.telnofen.plus.player.data.PlayerSzLocalData;
import com.telnofen.plus.player.data.PlayerSzOrderBuyData;
import com.telnofen.plus.player.data.PlayerSzSetData;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The same instance is the click listener for every control button and the ExoPlayer event
 * listener, registered in _init. Either constructor must run first, because both set the player
 * and view fields that every method below reads.
 */
public class Controller implements View.OnClickListener, Player.EventListener {

    /**
     * Seek bar progress is a percentage of the duration, from 0 to 100, because every setProgress
     * call in this class divides by the duration and multiplies by 100. Dragging only moves the
     * overlay and the stored time, and the real seek happens once the finger lifts.
     */
    private SeekBar.OnSeekBarChangeListener setSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Holds the millisecond target of the current drag. It is shared by the three callbacks,
        // so it lives on the listener and not in a method.
        int time = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Example: with progress 25 and a duration of 200000 ms, msec is 25 * 200000 / 100 =
            // 50000. getDuration returns a long, so the product does not overflow int before the
            // division.
            int msec = (int) ((progress * player.getDuration()) / 100);
            // Runs on every progress change, including the timer's own setProgress calls. The
            // preview image is only made visible while a drag is in progress, though.
            if (is_sprite_img) {
                spriteUpdate(msec, seekBar);
            }

            if (fromUser) {
                // Local files that are still downloading can't be seeked. Streamed content skips
                // this check, so local is only read when is_local is true.
                if(is_local) {
                    if(!local.is_download) {
                        time = (int) ((progress * player.getDuration()) / 100);
                        playTime = time;
                        // This updates the overlay text and play_time without moving the player.
                        // The seek itself happens in onStopTrackingTouch.
                        setSeekView(time);
                    } else {
                        // is_download_toast limits the message to the first blocked drag. Nothing
                        // in this class clears it again.
                        if(!is_download_toast) {
                            Toast.makeText(ctx, "다운로드 중에는 이동이 불가능 합니다", Toast.LENGTH_SHORT).show();
                            is_download_toast = true;
                        }
                    }
                } else {
                    time = (int) ((progress * player.getDuration()) / 100);
                    playTime = time;
                    setSeekView(time);
                }

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Reads as "not a local download in progress". Because && short-circuits, local is
            // only dereferenced for local playback, where the local constructor has set it.
            if ((is_local && local.is_download) == false) {
                // While is_seek_bar is true, playerStateInterval returns early, so the one-second
                // tick doesn't overwrite the progress the user is dragging.
                is_seek_bar = true;
                // Starting time at the current position means a touch with no movement seeks back
                // to where playback already is.
                time = (int) player.getCurrentPosition();

                // Cancels any pending auto-hide so the bars stay visible for the whole drag.
                mHandler.removeCallbacks(hideRunnable);
                // Places the preview at the thumb's center minus 1% of the preview's width.
                // spriteUpdate then moves it again on the next progress change.
                float thumbX = seekbar.getThumb().getBounds().centerX() - (previewImageView.getWidth() * 1) / 100;
                if (is_sprite_img) {
                    previewImageView.setX(thumbX);
                    previewImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if ((is_local && local.is_download) == false) {
                if (is_sprite_img) {
                    previewImageView.setVisibility(View.GONE);
                }

                is_seek_bar = false;
                // Re-arms the auto-hide of the bars 3000 ms after the drag ends.
                mHandler.postDelayed(hideRunnable, HIDE_TIME);

                // time starts at the position where the drag began and follows each user-driven
                // onProgressChanged, so the seek goes to the last dragged position.
                playTime = time;
                player.seekTo(time);

                // Stores the new position as the resume point right away, instead of waiting for a
                // pause or for the screen to close.
                setSoonTime();

                // Fades out the seek overlay that setSeekView showed during the drag.
                hideVLS();
            }
        }


        // Centers the preview image over the seek bar thumb. It then asks Glide for the sprite
        // sheet, with a transformation that is given the target millisecond.
        public void spriteUpdate(int msec, SeekBar seekBar) {
            int thumbnailSize = previewImageView.getWidth();
            int horizontalPadding = seekBar.getPaddingLeft() + seekBar.getPaddingRight();
            int left = seekBar.getLeft() + seekBar.getPaddingLeft();
            int max = seekBar.getMax();
            int progress = seekBar.getProgress();

            // Example: a width of 1000, left and right padding of 20 each, left 20, max 100 and
            // progress 30 give (1000 - 40) * 30 / 100 + 20 = 308.
            int thumbCenterX = (seekBar.getWidth() - horizontalPadding) * progress / max + left;
            // With a 160 px preview, the left edge is 308 - 80 = 228, so the image is centered on
            // the thumb.
            int seekLeftMargin = thumbCenterX - (thumbnailSize / 2);
            // DiskCacheStrategy.ALL caches both the downloaded sheet and the transformed result,
            // so the repeated loads during a drag don't refetch the sheet.
            Glide.with(previewImageView).load(sprite_img).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .transform(new GlideThumbnailTransformationPlayer(msec))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(previewImageView);
            previewImageView.setX(seekLeftMargin);
        }
    };

    /**
     * Fed every touch event before the swipe logic runs. The pinch callbacks set is_scale, which
     * then blocks swipe seeking.
     */
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Screen size in pixels, set in setLayerOut. width scales swipe distance into seek time in
     * forward and backward.
     */
    private float width, height;
    /**
     * threshold is 18 dp in pixels. It is the least movement that counts as a swipe, and the most
     * that still counts as a tap.
     */
    private int startX, startY, threshold;

    /**
     * The point of the last accepted move. It only moves forward after a step passes the
     * threshold, so small moves add up until one of them counts.
     */
    private float mLastMotionX, mLastMotionY;
    /**
     * Classifies each gesture as a tap that toggles the bars, a horizontal swipe that seeks, or a
     * vertical move that is ignored. It returns true for every event so that the whole gesture
     * stays with this view.
     */
    private View.OnTouchListener setTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The scale detector needs every event, DOWN and UP included, to track pinches. That
            // is why it is called before the switch.
            mScaleGestureDetector.onTouchEvent(event);

            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = x;
                    mLastMotionY = y;
                    startX = (int) x;
                    startY = (int) y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float diffX = x - mLastMotionX;
                    float diffY = y - mLastMotionY;

                    // 1: horizontal move, 2: vertical move
                    int detect = 1;
                    // Example: with a threshold of 54 px, diffX 60 and diffY 10 make a horizontal
                    // move. diffX 30 and diffY 40 are both below the threshold, so the event
                    // returns early and leaves mLastMotion unchanged.
                    float absX = Math.abs(diffX);
                    float absY = Math.abs(diffY);

                    if (absX > threshold && absY > threshold) {
                        if (absX < absY) {
                            detect = 2;
                        }
                    } else if (absX < threshold && absY > threshold) {
                        detect = 2;
                    } else if (absX > threshold && absY < threshold) {

                    } else {
                        // A movement equal to the threshold on either axis also falls through to
                        // here in the cases shown. The distance keeps adding up until it is
                        // strictly greater.
                        return true;
                    }

                    // Swipes are ignored after playback ends, during or shortly after a pinch,
                    // while locked, while a cast is connecting, and while the bars are visible.
                    if (detect == 1) {
                        if(is_player_end == false) {
                            if (diffX > 0) {
                                if (is_scale == false && is_lock == false && is_cast_post == false && is_ctrl_view == false) {
                                    forward(absX);
                                }
                            } else if (diffX < 0) {
                                if (is_scale == false && is_lock == false && is_cast_post == false && is_ctrl_view == false) {
                                    backward(absX);
                                }
                            }
                        }
                    }

                    // Advances the reference point even for vertical moves, so the next step is
                    // measured from here.
                    mLastMotionX = x;
                    mLastMotionY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // Compares the total movement since DOWN, not the last step. So a slow drag
                    // that never passed the threshold per step still doesn't count as a tap if it
                    // ends far away.
                    if ((Math.abs(x - startX) > threshold) || Math.abs(y - startY) > threshold) {
                        isClick = false;
                    }
                    mLastMotionX = 0;
                    mLastMotionY = 0;
                    startX = 0;

                    // isShowFist is cleared so that a later hideRunnable is allowed to toggle the
                    // bars.
                    if (isClick) {
                        isShowFist = false;
                        controllerBarShowHide();
                    }
                    // Resets the flag for the next gesture, because only this UP handler ever sets
                    // it to false.
                    isClick = true;

                    // Any seek overlay left by a swipe fades out when the finger lifts.
                    hideVLS();
                    break;
            }

            return true;
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the Controller, so
     * ticks posted from the Timer thread do their view work on that thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 is the only message type, sent once per second by the Timer in _init.
            switch (msg.what) {
                case 1:
                    playerStateInterval();
                    break;
            }
        }
    };

    /**
     * Toggles the bars through controllerBarShowHide rather than only hiding them. What it does
     * depends on which bars are visible, and on the lock state, when it fires.
     */
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // isShowFist stays true after init until a bar is shown or a tap occurs, so early
            // posts of this runnable do nothing.
            if (isShowFist == false) {
                controllerBarShowHide();
            }
        }
    };

    /**
     * is_scale stays true for TOUCH_TIME after a pinch ends, so fingers lifting off are not read
     * as a seek swipe. It runs on the video view, whose queue the bars' mHandler clearing leaves.
     */
    private Runnable scaleEndRunnable = new Runnable() {
        @Override
        public void run() {
            is_scale = false;
        }
    };

    /**
     * A simplified view of ExoPlayer's state. READY is split into PLAYING or PAUSED by
     * playWhenReady, and ENDED maps to IDLE.
     */
    public enum PlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * Set by the play and pause methods as well as by onPlayerStateChanged. playerStateInterval
     * only advances the time and progress while this is PLAYING.
     */
    public PlaybackState playerState;
    public Activity act;
    public Context ctx;
    private SimpleExoPlayer player;
    public PlayerView videoView;
    private RelativeLayout player_main_layout;
    private RelativeLayout video_touch_layout;
    private RelativeLayout playerBg;
    private ProgressBar progressBar;
    private RelativeLayout upper_layout;
    private ImageView playerClose;
    private ImageView playerClose2;
    private TextView upper_title;
    private RelativeLayout bottom_layout;
    private TextView play_time;
    private TextView total_time;
    private SeekBar seekbar;
    private ImageView previewImageView;
    private ImageView lock_btn;
    private RelativeLayout lock_btn_warp;
    private ImageView lock_open_btn;
    private ImageView playlist_btn;
    private RelativeLayout playlist_btn_warp;
    private RelativeLayout home_media_route_button_warp;
    private RelativeLayout big_btn_layout;
    private ImageView big_play_btn;
    private ImageView replay_btn;
    private ImageView forward_btn;
    public ImageView brightness_img;
    private RelativeLayout brightness_layout;
    public SeekBar brightness_seekBar;
    public ImageView sound_img;
    private RelativeLayout sound_layout;
    public SeekBar sound_seekBar;
    private RelativeLayout seek_view_layout;
    private TextView seek_now_text;
    public RelativeLayout next_vod_layout;
    public ImageView next_img;
    public TextView next_text;
    public RelativeLayout cast_loading_box;
    private FrameLayout preview_buy_btn;
    private FrameLayout player_end;

    private TextView rc_title;
    private RelativeLayout rc_video_layout;
    private PlayerView rcVideoView;
    private Button rc_btn;

    private RelativeLayout upper_lock_layout;

    /**
     * Its only job is to post the one-second tick. controllerClose cancels it.
     */
    private Timer timer;

    /**
     * Only the local-file constructor sets this, and it is read only behind is_local checks.
     */
    public PlayerSzLocalData local;
    /**
     * Only the streaming constructor sets this. Streaming paths read metadata_type, product_seq
     * and the cast fields from it.
     */
    private PlayerSzSetData opts;

    /**
     * Supplies order_code. An empty code shows the preview buy button, and a non-empty one lets
     * setSoonTime report progress.
     */
    private PlayerSzOrderBuyData orderData;

    private PlayerActivity oPlayerActivity;
    public Prefs prefs;

    /**
     * The preview position in seconds, passed to callbackPreviewEnd.
     */
    private int preview_stime = 0;
    private boolean is_seek_bar = false;
    /**
     * True while the main or lock bars are shown. It blocks swipe seeking and controls
     * big_play_btn visibility while buffering.
     */
    private boolean is_ctrl_view = false;

    private boolean is_videoViewBg_del = false;

    /**
     * Set when a pinch begins, and cleared TOUCH_TIME after it ends by scaleEndRunnable.
     */
    private boolean is_scale = false;
    /**
     * While true, taps toggle upper_lock_layout instead of the main bars, swipe seeking is
     * blocked, and hideVLS leaves the seek overlay up.
     */
    private boolean is_lock = false;
    /**
     * The item to play when the current one ends. An empty string means there is none, and the
     * ENDED handler then takes the close or end-screen path.
     */
    private String next_vod_productInfo_seq = "";
    /**
     * Tracks whether the next-episode overlay is up, so that each one-second tick only fades it in
     * or removes it once.
     */
    private boolean is_next_vod_layout = false;
    /**
     * Set once next-item data arrives. init clears it, so the overlay can't appear for stale data.
     */
    private boolean is_next_vod_data = false;

    /**
     * Cleared on UP when the gesture moved past threshold, and reset to true after every UP.
     */
    private boolean isClick = true;
    public boolean is_local = false;
    private Boolean is_download_toast = false;
    /**
     * Starts true and is cleared by showing the bars or by a tap. It gates hideRunnable.
     */
    public boolean isShowFist = true;

    /**
     * The last known position in milliseconds. setSoonTime saves it, and the cast handoff copies
     * it into opts.cast_soon_time.
     */
    private int playTime;
    private int totalTime;

    /**
     * Counts ticks spent in PLAYING, about one per second. It is reported with the resume point
     * for streamed items and reset by init.
     */
    private int all_play_time;

    /**
     * True when setUrl received a non-empty sprite URL. It turns on the drag preview image.
     */
    public boolean is_sprite_img = false;

    public boolean is_sprite_img_cache = false;
    public boolean is_player_end = false;
    /**
     * Set while the cast state is CONNECTING. It stops repeated loading animations and blocks
     * swipe seeking.
     */
    private boolean is_cast_post;

    /**
     * The delay in ms before the bars auto-hide after they are shown or after a drag ends.
     */
    public static final int HIDE_TIME = 3000;
    /**
     * The shorter hide delay used after play is pressed.
     */
    private final static int SHOT_HIDE_TIME = 800;
    /**
     * The hide delay after button skips, and also how long swipes stay blocked after a pinch.
     */
    private final static int TOUCH_TIME = 1200;

    /**
     * Details of the recommended clip shown at the end, set by setRecommendViewData and cleared by
     * playerEndClose.
     */
    private String cf_product_seq = "";
    private String cf_productInfo_seq = "";
    private String cf_title = "";
    private String cf_st_url = "";
    private String cf_img = "";

    /**
     * Set on the first READY when sprites exist, and reset by setUrl. This class doesn't read it
     * otherwise.
     */
    private boolean is_preview_make = false;
    private ImageView videoViewBg;
    /**
     * Set by init and controllerClose and cleared by setUrl. This class has no other read of it.
     */
    private boolean preview_make_break = false;

    /**
     * The second player, used only for the end-screen recommendation clip. It is built in
     * setRecommendView and released in playerEndClose.
     */
    private SimpleExoPlayer rc_player;

    NetworkCheck oNetworkCheck;
    private String sprite_img;

    /**
     * Sets is_local before _init, so setLayerOut skips the streaming-only controls and never reads
     * the null opts.
     */
    public Controller(PlayerActivity oPlayerActivity, Context ctx, Activity act, SimpleExoPlayer player, PlayerView videoView, PlayerSzLocalData local) {
        this.oPlayerActivity = oPlayerActivity;
        this.act = act;
        this.ctx = ctx;
        this.player = player;
        this.videoView = videoView;
        this.local = local;

        is_local = true;
        _init();
    }

    /**
     * Streaming constructor. opts must not be null, because setLayerOut reads opts.metadata_type
     * right away.
     */
    public Controller(PlayerActivity oPlayerActivity, Context ctx, Activity act, SimpleExoPlayer player, PlayerView videoView, PlayerSzSetData opts) {
        this.oPlayerActivity = oPlayerActivity;
        this.act = act;
        this.ctx = ctx;
        this.player = player;
        this.videoView = videoView;
        this.opts = opts;

        _init();
    }

    private String formatTime(long second) {
        return Common.getTimeFromSeconds(second);
    }

    /**
     * Teardown order: release the recommendation player, save the resume point, empty the handler
     * queue, then stop the timer.
     */
    public void controllerClose() {

        preview_make_break = true;
        playerEndClose();

        setSoonTime();

        mHandler.removeMessages(0);
        mHandler.removeCallbacksAndMessages(null);
        timer.cancel();
    }


    /**
     * The player listener is added before the views are looked up, and the Timer starts with zero
     * delay. The first tick may therefore run before prefs is assigned, but playerStateInterval
     * doesn't use prefs.
     */
    private void _init() {
        player.addListener(this);

        oNetworkCheck = NetworkCheck.gi(ctx);

        setLayerOut();
        // A fixed-rate schedule with a 1000 ms period. The TimerTask runs on the Timer's own
        // thread, so it only sends a message.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);

        prefs = Prefs.gi(ctx);

        // Restores the mode that scaleListener saved last time. A missing key or any other value
        // falls back to FIT.
        String player_resize = prefs.get("player_resize");
        if(player_resize != null && player_resize.equals("RESIZE_MODE_FIXED_WIDTH")) {
            videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        } else {
            videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    /**
     * Resets state before another item loads: it pauses, clears the counters and the next-item
     * flag, shows the cover again, and closes any end screen.
     */
    public void init() {

        // Stops a pending auto-hide from toggling bars that belong to the item being replaced.
        mHandler.removeCallbacks(hideRunnable);
        preview_buy_btn.setVisibility(View.GONE);

        player.setPlayWhenReady(false);
        playerState = PlaybackState.IDLE;

        all_play_time = 0;
        is_next_vod_data = false;

        isShowFist = true;

        preview_make_break = true;

        videoViewBg.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadein_800);
        // Sets VISIBLE again once the fade-in ends, in case the view was hidden during the
        // animation.
        anim.setAnimationListener(new AnimationImp() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                videoViewBg.setVisibility(View.VISIBLE);
            }
        });
        videoViewBg.startAnimation(anim);

        playerEndClose();
    }


    /**
     * May be called with null. onPlayerStateChanged and setSoonTime both catch the resulting
     * exception.
     */
    public void setOrderData(PlayerSzOrderBuyData orderData) {
        this.orderData = orderData;
    }

    /**
     * Expects a non-null URL, because equals is called on it. An empty string turns the sprite
     * preview off.
     */
    public void setUrl(String spriteImgUrl) {
        sprite_img = spriteImgUrl;

        if (spriteImgUrl.equals("")) {
            is_sprite_img = false;
        } else {
            // A new sprite URL resets the cache and preview flags, so they describe this sheet and
            // not the previous one.
            is_sprite_img = true;
            is_sprite_img_cache = false;

            preview_make_break = false;
            is_preview_make = false;
        }
    }

    public void setRecommendViewData(String product_seq, String productInfo_seq, String title, String st_url, String img) {
        // Local playback has no end-screen recommendations, so the data is dropped.
        if(is_local) return;

        cf_product_seq = product_seq;
        cf_productInfo_seq = productInfo_seq;
        cf_title = title;
        cf_st_url = st_url;
        cf_img = img;

        setRecommendView();
    }

    /**
     * Shows the end screen. When a stream URL exists, it also builds and starts a separate
     * muted-controller player for the recommended clip.
     */
    public void setRecommendView() {

        player_end.setVisibility(View.VISIBLE);

        Log.e(BaseApplication.TAG, "setRecommendView " + cf_st_url);
        // With an empty URL, only the end-screen frame is shown, without the clip area.
        if (!cf_st_url.equals("")) {
            rc_video_layout.setVisibility(View.VISIBLE);

            // fromHtml turns the HTML-encoded title into plain text. API 24 and up need the flag
            // argument, and older versions only have the one-argument form.
            String res = "";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                res = Html.fromHtml(cf_title, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                res = Html.fromHtml(cf_title).toString();
            }

            rc_title.setText(res);

            // An initial bitrate estimate of Integer.MAX_VALUE makes adaptive selection start on
            // the highest-bitrate track, before any bandwidth has been measured.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(ctx).setInitialBitrateEstimate(Integer.MAX_VALUE).build();

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(ctx, videoTrackSelectionFactory);
            rc_player = new SimpleExoPlayer.Builder(ctx)
                    .setTrackSelector(trackSelector)
                    .setBandwidthMeter(bandwidthMeter)
                    .build();

            rcVideoView.setPlayer(rc_player);
            rcVideoView.setUseController(false);

            // Reuses the activity's media source builder, so the clip is loaded the same way as
            // the main stream.
            MediaSource videoSource = oPlayerActivity.buildMediaSource(Uri.parse(cf_st_url));
            // prepare(source, resetPosition, resetState): the clip starts from its default
            // position.
            rc_player.prepare(videoSource, true, false);
            rc_player.setPlayWhenReady(true);
        }
    }

    /**
     * Clears the recommendation data and hides the end screen. It can be called when no clip
     * player exists, because rc_player.release() on null throws and the empty catch absorbs it.
     */
    public void playerEndClose() {

        rc_title.setText("");
        cf_product_seq = "";
        cf_productInfo_seq = "";
        cf_title = "";
        cf_st_url = "";
        cf_img = "";


        player_end.setVisibility(View.GONE);
        rc_video_layout.setVisibility(View.GONE);

        try {
            rcVideoView.setPlayer(null);
            rc_player.release();
            rc_player = null;
        } catch (Exception e) {

        }
    }

    /**
     * controllerBarShow is called before is_player_end is set because it returns early once the
     * flag is true. In the other order, the bars would stay on screen.
     */
    public void playerEnd() {
        controllerBarShow(false);

        is_player_end = true;

        progressBar.setVisibility(View.INVISIBLE);

        videoViewBg.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadein_800);
        anim.setAnimationListener(new AnimationImp() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                videoViewBg.setVisibility(View.VISIBLE);
            }
        });
        videoViewBg.startAnimation(anim);

        // The activity fetches the recommendation, which comes back through setRecommendViewData.
        oPlayerActivity.callRecommendView();
    }


    /**
     * Posting with SHOT_HIDE_TIME means the bars go away 800 ms after play is pressed, not after 3
     * s.
     */
    public void playerPlay() {
        big_play_btn.setImageResource(R.drawable.pause_40px);
        player.setPlayWhenReady(true);
        playerState = PlaybackState.PLAYING;

        mHandler.removeCallbacks(hideRunnable);
        mHandler.postDelayed(hideRunnable, SHOT_HIDE_TIME);
    }

    /**
     * Saves the resume point first. It cancels the pending hide without posting a new one, so the
     * bars stay up while paused.
     */
    public void playerPause() {
        setSoonTime();

        big_play_btn.setImageResource(R.drawable.play_circle_24);

        if(player != null) player.setPlayWhenReady(false);
        playerState = PlaybackState.PAUSED;
        mHandler.removeCallbacks(hideRunnable);
    }

    /**
     * isPlaying needs both READY and playWhenReady. During buffering with playWhenReady true it
     * returns false, so a tap calls playerPlay again instead of pausing.
     */
    public void bigBtnState() {
        if (isPlaying()) {
            playerPause();
        } else {
            playerPlay();
        }
    }

    /**
     * An empty productInfo_seq clears the next target but leaves is_next_vod_data as it was. Only
     * init resets that flag.
     */
    public void setPlaylistNextVodView(String title, String productInfo_seq, String img) {
        if (productInfo_seq.equals("")) {
            this.next_vod_productInfo_seq = "";
        } else {
            String imgUrl = Common.ptCheckUrl(img);
            Glide.with(next_img).load(imgUrl).into(next_img);
            next_text.setText(title + "\n바로보기");
            this.next_vod_productInfo_seq = productInfo_seq;
            // Lets playerStateInterval show the overlay once the end window is reached.
            is_next_vod_data = true;
        }
    }

    public boolean isPlaying() {
        return (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady());
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }


    /**
     * Maps ExoPlayer states to UI: spinner during buffering, cover removal and buy button on
     * ready, and the choice of follow-up action on ended.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        if(playbackState == Player.STATE_IDLE) { //1
            playerState = PlaybackState.IDLE;
        } else if(playbackState == Player.STATE_BUFFERING) { //2
            // The big button is hidden only while the bars are visible. With the bars hidden, it
            // stays hidden as part of big_btn_layout.
            if (is_ctrl_view) {
                big_play_btn.setVisibility(View.INVISIBLE);
            }
            progressBar.setVisibility(View.VISIBLE);

            playerState = PlaybackState.BUFFERING;
        } else if(playbackState == Player.STATE_READY) { //3
            // Only acts while the cover is visible. In practice that is the first READY after init
            // or after the end of playback.
            videoViewBgDel();

            if (is_ctrl_view) {
                big_play_btn.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.INVISIBLE);
            // READY covers both playing and paused, so playWhenReady decides between the two.
            playerState = playWhenReady ? PlaybackState.PLAYING : PlaybackState.PAUSED;
            is_player_end = false;

            if (!is_preview_make && is_sprite_img) {
                is_preview_make = true;
            }

            try {
                // A null orderData or order_code throws here, and the catch treats that as not
                // purchased.
                if (orderData.order_code.equals("")) {
                    if (!is_local) {
                        preview_buy_btn.setVisibility(View.VISIBLE);
                    }
                } else {
                    preview_buy_btn.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Same result as an empty order code: streamed items show the buy button, local
                // ones never do.
                if (!is_local) {
                    preview_buy_btn.setVisibility(View.VISIBLE);
                }
            }

        } else if(playbackState == Player.STATE_ENDED) { //4
            playerState = PlaybackState.IDLE;

            // The position is reset to 0 before saving, so a finished item resumes from the start.
            playTime = 0;
            setSoonTime();

            if(oPlayerActivity.now_play_type == "preview") {
                // Example: a 60000 ms preview gives 60 - 3 = 57 seconds, which is passed as the
                // preview position.
                preview_stime = (int) (player.getDuration() / 1000L) - 3;
                oPlayerActivity.callbackPreviewEnd(preview_stime);
            } else {
                // A queued next item takes priority. Playback is stopped and the overlay hidden
                // before the activity loads it.
                if (next_vod_productInfo_seq.equals("") == false) {
                    player.setPlayWhenReady(false);
                    next_vod_layout.setVisibility(View.GONE);
                    oPlayerActivity.setVodPlay(next_vod_productInfo_seq);
                } else if (next_vod_productInfo_seq.equals("")) {
                    // From API 26 up, streamed items show the end screen and local files close.
                    // Below API 26, both close the activity.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The is_player_end check stops a second ENDED event from opening the end
                        // screen again.
                        if (is_local) {
                            oPlayerActivity.playerClose();
                            act.finish();
                        } else {
                            if(is_player_end == false) {
                                playerEnd();
                            }
                        }
                    } else {
                        oPlayerActivity.playerClose();
                        act.finish();
                    }
                }
            }

        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(BaseApplication.TAG, "ExoPlayer : onPlayerError " + error);
        String exoPlayerErr = "";
        // Builds a diagnostic string from the matching cause. Other error types leave it empty.
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                exoPlayerErr = "TYPE_SOURCE: " + error.getSourceException().getMessage();
                break;

            case ExoPlaybackException.TYPE_RENDERER:
                exoPlayerErr = "TYPE_RENDERER: " + error.getRendererException().getMessage();
                break;

            case ExoPlaybackException.TYPE_UNEXPECTED:
                exoPlayerErr = "TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage();
                break;
        }

        // The user-facing message is only filled in when the network is down. Otherwise it stays
        // empty and the activity gets just the diagnostic text.
        String msg = "";
        if(oNetworkCheck.isNetworkConnected() == false) {
            msg = act.getString(R.string.server_error);
        }

        oPlayerActivity.playerErrorAlert(msg, exoPlayerErr);
    }

    /**
     * Both the overlay text and the bottom time show the target during a seek, before the timer
     * catches up.
     */
    private void setSeekView(int time) {
        seek_now_text.setText(formatTime(time));
        play_time.setText(formatTime(time));


        // The fade-in only starts when the overlay is not yet visible, so repeated calls during a
        // drag don't restart the animation.
        if(seek_view_layout.getVisibility() != View.VISIBLE) {
            seek_view_layout.setVisibility(View.VISIBLE);
            seek_view_layout.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadein);
            seek_view_layout.startAnimation(animation);
        }
    }

    private void forwardBackward(int toggle) {
        // Same rule as the seek bar: skips are ignored while a local file is still downloading.
        if((is_local && local.is_download) == false) {
            mHandler.removeCallbacks(hideRunnable);

            // Starts from the player's current position, not from playTime, so a quick double tap
            // skips 20 s.
            int time = (int) player.getCurrentPosition();
            if (toggle == 1) {
                // toggle 1 moves 10 s forward, and any other value moves 10 s back. For example,
                // 5000 ms becomes 15000 ms. The result is clamped to 0 and the duration.
                time = time + 10000;
            } else {
                time = time - 10000;
            }

            // Clamps to the end before the 0 check. Example: 3000 ms minus 10000 gives -7000,
            // which becomes 0.
            if(time > player.getDuration()) {
                time = (int) player.getDuration();
            }
            if (time < 0) {
                time = 0;
            }

            // The overlay shows the clamped target before the seek is issued.
            setSeekView(time);

            // An exception from seeking or from the percent division, for example a zero duration,
            // skips the remaining updates without stopping the skip.
            try {
                playTime = time;
                player.seekTo(time);

                seekbar.setProgress((int) (time * 100 / player.getDuration()));
                play_time.setText(formatTime(time));
            } catch (Exception e) {

            }

            mHandler.removeCallbacks(hideRunnable);
            // Re-arms the auto-hide with TOUCH_TIME, 1.2 s, after each skip.
            mHandler.postDelayed(hideRunnable, TOUCH_TIME);
        }
    }

    /**
     * Moves back by moveX / width * duration / 200 ms, so swiping one full screen width moves 0.5%
     * of the duration.
     */
    private void backward(float moveX) {
        if((is_local && local.is_download) == false) {
            // Example: width 1080, a 60 px step and a 3600000 ms duration give 60 / 1080 * 3600000
            // = 200000, and / 200 = 1000 ms back. The int cast happens before the integer
            // division.
            int time = (int) player.getCurrentPosition() - (int) ((moveX / width * player.getDuration())) / 200;
            if (time < 0) {
                time = 0;
            }

            // Shows the seek overlay. The touch UP handler fades it out again.
            setSeekView(time);

            // A failed seek or division only skips the bar and text updates.
            try {
                playTime = time;
                player.seekTo(time);

                seekbar.setProgress((int) (time * 100 / player.getDuration()));
                play_time.setText(formatTime(time));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Mirror of backward. The same step formula is added and clamped to the duration.
     */
    private void forward(float moveX) {
        if((is_local && local.is_download) == false) {
            // Example: with the same numbers as backward, 5000 ms becomes 6000 ms.
            int time = (int) player.getCurrentPosition() + (int) ((moveX / width * player.getDuration())) / 200;
            if (time > player.getDuration()) {
                time = (int) player.getDuration();
            }

            setSeekView(time);
            try {
                playTime = time;

                player.seekTo(time);

                seekbar.setProgress((int) (time * 100 / player.getDuration()));
                play_time.setText(formatTime(time));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs once per second on mHandler's thread: it refreshes time and progress, manages the
     * next-episode overlay, and follows the cast state.
     */
    private void playerStateInterval() {
        // Skipped while the user drags the seek bar, so the drag position isn't overwritten. Cast
        // checks are skipped too for that tick.
        if(is_seek_bar) {
            return;
        }

        // A position of 0 shows 00:00 and an empty bar, whatever the state.
        if(player.getCurrentPosition() > 0) {
            if (playerState == PlaybackState.PLAYING) {
                // Counts one unit per tick while playing, so it is roughly the number of seconds
                // watched.
                all_play_time = all_play_time + 1;

                playTime = (int) player.getCurrentPosition();
                play_time.setText(formatTime(playTime));
                totalTime = (int) player.getDuration();
                total_time.setText(formatTime(totalTime));

                int progress = 0;
                try {
                    // A zero duration makes the division throw, and progress stays 0.
                    progress = (int) (player.getCurrentPosition() * 100 / player.getDuration());
                } catch (Exception e) {

                }
                seekbar.setProgress(progress);


                // The next-episode overlay only applies to streamed items of type "tv" whose
                // next_view_time is set.
                if (!is_local && opts.metadata_type.equals("tv")) {
                    if (opts.next_view_time != 0) {
                        // Example: with totalTime 2700000 and next_view_time 30, the overlay fades
                        // in once playTime passes 2670000. Seeking back below that value removes
                        // it.
                        if (playTime > (totalTime - opts.next_view_time * 1000) && is_next_vod_layout == false && is_next_vod_data == true) {
                            is_next_vod_layout = true;
                            next_vod_layout.setVisibility(View.VISIBLE);
                            next_vod_layout.startAnimation(AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadein_800));
                        } else if (playTime < (totalTime - opts.next_view_time * 1000) && is_next_vod_layout == true && is_next_vod_data) {
                            next_vod_layout.setVisibility(View.GONE);
                            is_next_vod_layout = false;
                        }
                    }
                }
            }
        } else {
            play_time.setText("00:00");
            seekbar.setProgress(0);
        }

        // Cast handling only applies to streamed items, which read the shared cast state from
        // CastManager.
        if (!is_local) {
            // While the cast state is CONNECTING, the local player is paused and the loading box is
            // shown once. is_cast_post makes later ticks return here, so the animation does not
            // restart. A state that leaves CONNECTING without connecting clears the flag and the box
            // again.
            if (CastManager.nowState == CastState.CONNECTING) {
                // Returning here on later ticks keeps the loading box animation from restarting
                // every second.
                if(is_cast_post) return;

                is_cast_post = true;
                cast_loading_box.setVisibility(View.VISIBLE);
                cast_loading_box.startAnimation(AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadein_800));

                if(player != null) player.setPlayWhenReady(false);
                playerState = PlaybackState.PAUSED;
                mHandler.removeCallbacks(hideRunnable);
                controllerBarShow(false);
            } else if (CastManager.nowState == CastState.CONNECTED) {
                // Pausing saves the resume point. The position is then copied into opts, so the
                // cast player can continue from the same place.
                playerPause();

                opts.cast_soon_time = playTime;
                Common.cast_min_ctr_view = true;
                setSoonTime();

                // The activity starts the cast player with the updated opts.
                oPlayerActivity.callCastPlayer(opts);
            } else if (is_cast_post) {
                is_cast_post = false;
                cast_loading_box.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One handler for all registered buttons, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Starts the queued next item right away. The target is then cleared, so the ENDED
            // handler won't start it a second time.
            case R.id.next_vod_layout:
                next_vod_layout.setVisibility(View.GONE);
                opts.productInfo_seq = next_vod_productInfo_seq;
                oPlayerActivity.setVodPlay(next_vod_productInfo_seq);
                next_vod_productInfo_seq = "";
                break;
            // A toggle value of 2 means a 10 s skip back. Any value other than 1 would do the
            // same.
            case R.id.replay_btn:
                forwardBackward(2);
                break;

            case R.id.forward_btn:
                forwardBackward(1);
                break;

            case R.id.big_play_btn:
                bigBtnState();
                break;

            // Toggles before setting the flag, so visible main bars are hidden through the
            // unlocked path. Later taps then toggle only the lock bar.
            case R.id.lock_btn:
                controllerBarShowHide();
                is_lock = true;
                break;

            // Toggles while still locked, which hides the lock bar, and then unlocks, so the next
            // tap shows the main bars.
            case R.id.lock_open_btn:
                controllerBarShowHide();
                is_lock = false;
                break;

            // Both close buttons let the activity release playback before the activity finishes.
            case R.id.playerClose:
            case R.id.playerClose2:
                oPlayerActivity.playerClose();
                act.finish();
                break;

            // Pausing first saves the resume point. The playlist URL is the configured base with
            // product_seq as a query parameter.
            case R.id.playlist_btn:
                playerPause();
                String playlistAPI = act.getString(R.string.playlist_url) + "?product_seq=" + opts.product_seq;
                Intent playlistApiIntent = new Intent(act, PlayerPopupActivity.class);
                playlistApiIntent.putExtra("type", "playlist");
                playlistApiIntent.putExtra("url", playlistAPI);
                // Request code 400 identifies this popup's result in the activity's
                // onActivityResult.
                act.startActivityForResult(playlistApiIntent, 400);
                break;

            case R.id.preview_buy_btn: {
                preview_buy_btn.setVisibility(View.GONE);
                // The cast to int binds before the division, so 65432 ms becomes 65 seconds.
                preview_stime = (int) player.getCurrentPosition() / 1000;
                oPlayerActivity.callbackPreviewEnd(preview_stime);
            }
                break;

            // Switches from the end screen to full playback of the recommended item by updating
            // the activity's play state and starting it.
            case R.id.rc_btn: {

                // Does nothing without a recommended productInfo_seq, for example after
                // playerEndClose cleared it.
                if(cf_productInfo_seq.equals("") == false) {

                    // Shows the recommendation's cover at once, so the view isn't blank while the
                    // new stream loads.
                    if(!cf_img.equals("")) {
                        oPlayerActivity.opts.coverimg = cf_img;
                        String imgUrl = Common.ptCheckUrl(cf_img);
                        Glide.with(videoViewBg).load(imgUrl).into(videoViewBg);
                        videoViewBg.setVisibility(View.VISIBLE);
                    }

                    oPlayerActivity.now_play_type = "vod";
                    opts.is_preview = "N";
                    oPlayerActivity.opts.is_preview = "N";
                    oPlayerActivity.is_preview_play = true;
                    oPlayerActivity.preview_stime = 0;
                    oPlayerActivity.now_product_seq = cf_product_seq;
                    oPlayerActivity.now_productInfo_seq = cf_productInfo_seq;
                    // next_vod_productInfo_seq is used only to carry the id into setVodPlay, then
                    // cleared so it isn't treated as a queued next episode.
                    next_vod_productInfo_seq = cf_productInfo_seq;
                    opts.productInfo_seq = next_vod_productInfo_seq;
                    oPlayerActivity.setVodPlay(next_vod_productInfo_seq);
                    next_vod_productInfo_seq = "";
                    progressBar.setVisibility(View.VISIBLE);
                }

            }
            break;
        }
    }

    /**
     * Fades out the cover image. The visibility check makes this run once per cover display even
     * though READY can repeat.
     */
    private void videoViewBgDel() {
        if (videoViewBg.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadeout_800);
            anim.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    videoViewBg.setVisibility(View.GONE);
                }
            });
            videoViewBg.startAnimation(anim);

            // Next-episode data is requested at this point, so for tv streams it is fetched once
            // per item, when playback first becomes ready.
            if (!is_local && opts.metadata_type.equals("tv")) {
                oPlayerActivity.playlistNextVodData();
            }
        }
    }

    /**
     * Fades out the seek overlay, and only does so while it is visible.
     */
    private void hideVLS() {
        if(seek_view_layout.getVisibility() == View.VISIBLE) {

            if(is_lock) return; //락 상태일떈 사라지지 않는다.

            // Cancels any running fade-in so the fade-out starts right away.
            seek_view_layout.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadeout);
            anim.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    seek_view_layout.setVisibility(View.GONE);
                }
            });
            seek_view_layout.startAnimation(anim);
        }
    }

    /**
     * Picks the bar set from the lock state, then flips it based on current visibility. A tap
     * therefore shows hidden bars and hides visible ones.
     */
    private void controllerBarShowHide() {

        // In locked mode, only upper_lock_layout is toggled. The main bars stay as they are.
        if(is_lock) {
            if(upper_lock_layout.getVisibility() == View.VISIBLE) {
                lockBarShow(false);
            } else {
                lockBarShow(true);
            }
        } else {
            if(upper_layout.getVisibility() == View.VISIBLE) {
                controllerBarShow(false);
            } else {
                controllerBarShow(true);
            }
        }

        // Any seek overlay is faded out together with the bar change, unless the controls are
        // locked.
        hideVLS();
    }

    private void lockBarShow(boolean show) {
        // This clears the whole handler queue, as in controllerBarShow, so a pending hide runnable
        // is dropped here too.
        mHandler.removeMessages(0);
        mHandler.removeCallbacksAndMessages(null);

        upper_lock_layout.clearAnimation();
        if (show) {

            // Shares the flag with the main bars, so swipe seeking stays blocked while the lock
            // bar shows.
            is_ctrl_view = true;

            upper_lock_layout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(act, R.anim.player_ctr_top);
            upper_lock_layout.startAnimation(anim);

            mHandler.removeCallbacks(hideRunnable);
            mHandler.postDelayed(hideRunnable, HIDE_TIME);

        } else {
            // The view is set GONE only when the slide-out ends, so a tap during the animation
            // still sees it as VISIBLE.
            is_ctrl_view = false;

            Animation anim = AnimationUtils.loadAnimation(act, R.anim.player_ctr_hide_top);
            anim.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    upper_lock_layout.setVisibility(View.GONE);
                }
            });
            upper_lock_layout.startAnimation(anim);
        }
    }

    public void controllerBarShow(boolean show) {
        // Once playback has ended, the bars are frozen, so the end screen isn't covered.
        if(is_player_end) return;

        mHandler.removeMessages(0);
        // This drops every pending runnable and message on mHandler, including a queued timer
        // tick and hideRunnable. Only the show branch schedules hideRunnable again.
        mHandler.removeCallbacksAndMessages(null);

        // Clearing running animations lets a new show or hide replace a half-finished one.
        upper_layout.clearAnimation();
        bottom_layout.clearAnimation();
        big_play_btn.clearAnimation();

        if (show) {

            is_ctrl_view = true;


            upper_layout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(act, R.anim.player_ctr_top);
            anim.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                }
            });
            upper_layout.startAnimation(anim);

            bottom_layout.setVisibility(View.VISIBLE);
            big_btn_layout.setVisibility(View.VISIBLE);
            playerBg.setVisibility(View.VISIBLE);
            brightness_layout.setVisibility(View.VISIBLE);
            sound_layout.setVisibility(View.VISIBLE);

            bottom_layout.startAnimation(AnimationUtils.loadAnimation(act, R.anim.player_ctr_bottom));
            big_btn_layout.startAnimation(AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadein));
            playerBg.startAnimation(AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadein));
            brightness_layout.startAnimation(AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadein));
            sound_layout.startAnimation(AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadein));

            mHandler.removeCallbacks(hideRunnable);
            // Marks the bars as shown at least once, which allows hideRunnable to hide them after
            // HIDE_TIME.
            isShowFist = false;
            mHandler.postDelayed(hideRunnable, HIDE_TIME);
        } else {
            // Swipe seeking and the buffering big-button logic treat the bars as hidden right
            // away, even though they are still animating out.
            is_ctrl_view = false;

            // The drag preview is hidden at once, without animation.
            previewImageView.setVisibility(View.GONE);

            Animation anim = AnimationUtils.loadAnimation(act, R.anim.player_ctr_hide_top);
            // All six layouts are set GONE together at the end of the top slide-out, so they
            // vanish at the same moment.
            anim.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    upper_layout.setVisibility(View.GONE);
                    bottom_layout.setVisibility(View.GONE);
                    big_btn_layout.setVisibility(View.GONE);
                    playerBg.setVisibility(View.GONE);
                    brightness_layout.setVisibility(View.GONE);
                    sound_layout.setVisibility(View.GONE);
                }
            });
            upper_layout.startAnimation(anim);

            bottom_layout.startAnimation(AnimationUtils.loadAnimation(act, R.anim.player_ctr_hide_bottom));
            big_btn_layout.startAnimation(AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadeout));
            playerBg.startAnimation(AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadeout));
            brightness_layout.startAnimation(AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadeout));
            sound_layout.startAnimation(AnimationUtils.loadAnimation(act, R.anim.player_ctr_fadeout));
        }
    }

    /**
     * Looks up every control in the activity layout. It then computes the gesture metrics,
     * registers the listeners, and shows the streaming-only buttons.
     */
    private void setLayerOut() {
        player_main_layout = act.findViewById(R.id.player_main_layout);
        video_touch_layout = act.findViewById(R.id.video_touch_layout);
        progressBar = act.findViewById(R.id.progressBar);
        videoViewBg = act.findViewById(R.id.videoViewBg);

        playerBg = act.findViewById(R.id.playerBg);
        upper_layout = act.findViewById(R.id.upper_layout);
        upper_lock_layout = act.findViewById(R.id.upper_lock_layout);

        lock_open_btn = act.findViewById(R.id.lock_open_btn);



        playerClose = act.findViewById(R.id.playerClose);
        playerClose2 = act.findViewById(R.id.playerClose2);
        upper_title = act.findViewById(R.id.upper_title);

        bottom_layout = act.findViewById(R.id.bottom_layout);
        play_time = act.findViewById(R.id.play_time);
        total_time = act.findViewById(R.id.total_time);
        seekbar = act.findViewById(R.id.seekbar);
        previewImageView = act.findViewById(R.id.previewImageView);
        lock_btn = act.findViewById(R.id.lock_btn);
        lock_btn_warp = act.findViewById(R.id.lock_btn_warp);
        playlist_btn = act.findViewById(R.id.playlist_btn);
        playlist_btn_warp = act.findViewById(R.id.playlist_btn_warp);
        home_media_route_button_warp = act.findViewById(R.id.home_media_route_button_warp);


        big_btn_layout = act.findViewById(R.id.big_btn_layout);
        big_play_btn = act.findViewById(R.id.big_play_btn);
        replay_btn = act.findViewById(R.id.replay_btn);
        forward_btn = act.findViewById(R.id.forward_btn);

        brightness_layout = act.findViewById(R.id.brightness_layout);
        brightness_img = act.findViewById(R.id.brightness_img);
        brightness_seekBar = act.findViewById(R.id.brightness_seekBar);

        sound_layout = act.findViewById(R.id.sound_layout);
        sound_img = act.findViewById(R.id.sound_img);
        sound_seekBar = act.findViewById(R.id.sound_seekBar);

        seek_view_layout = act.findViewById(R.id.seek_view_layout);
        seek_now_text = act.findViewById(R.id.seek_now_text);

        next_vod_layout = act.findViewById(R.id.next_vod_layout);
        next_img = act.findViewById(R.id.next_img);
        next_text = act.findViewById(R.id.next_text);

        cast_loading_box = act.findViewById(R.id.cast_loading_box);
        preview_buy_btn = act.findViewById(R.id.preview_buy_btn);
        player_end = act.findViewById(R.id.player_end);


        rc_title = act.findViewById(R.id.rc_title);
        rc_video_layout = act.findViewById(R.id.rc_video_layout);
        rcVideoView = act.findViewById(R.id.rcVideoView);
        rc_btn = act.findViewById(R.id.rc_btn);


        // Screen pixel sizes read once. forward and backward scale swipes by the width.
        width = DensityUtil.getWidthInPx(act);
        height = DensityUtil.getHeightInPx(act);

        // Example: at a density of 3.0, 18 dp becomes 54 px.
        threshold = DensityUtil.dip2px(act, 18);

        rc_btn.setOnClickListener(this);
        playerClose.setOnClickListener(this);
        playerClose2.setOnClickListener(this);
        lock_btn.setOnClickListener(this);
        lock_open_btn.setOnClickListener(this);
        playlist_btn.setOnClickListener(this);

        preview_buy_btn.setOnClickListener(this);

        big_play_btn.setOnClickListener(this);
        replay_btn.setOnClickListener(this);
        forward_btn.setOnClickListener(this);
        next_vod_layout.setOnClickListener(this);

        // Touches on the video area go to the gesture listener. The seek bar has its own listener.
        video_touch_layout.setOnTouchListener(setTouchListener);
        seekbar.setOnSeekBarChangeListener(setSeekBarListener);

        // Created after videoView is set, because scaleListener reads its width in the
        // constructor.
        mScaleGestureDetector = new ScaleGestureDetector(act, new scaleListener());


        // Both helpers receive this Controller and so can reach its public brightness and sound
        // views.
        oVolume = new Volume(this);
        oBrightness = new Brightness(this);

        // Reads opts, so this block must stay behind the is_local check for local playback, where
        // opts is null.
        if(!is_local) {
            if(opts.metadata_type.equals("tv")) {
                playlist_btn_warp.setVisibility(View.VISIBLE);
            }

            // The cast button is only linked to the cast manager and shown when the cast API is
            // available.
            if(Common.is_cast_api){
                Log.e(BaseApplication.TAG, "캐스트 있음");
                MediaRouteButton mediaRouteButton = act.findViewById(R.id.home_media_route_button);
                oPlayerActivity.oCastManager.setMediaRouteButton(mediaRouteButton);

                home_media_route_button_warp.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A no-op AnimationListener, so the anonymous listeners above only need to override
     * onAnimationEnd.
     */
    private class AnimationImp implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }


    /**
     * Decides zoom in or out from the scale factors seen at the start and at the last step of a
     * pinch. It applies and saves the matching resize mode.
     */
    private class scaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Only sW/sH (begin) and mW/mH (last step) are compared. Width and height always hold the
         * same factor.
         */
        private float mW, mH, sW, sH, eW, eH;
        private int min_w;
        private Toast toast;

        public scaleListener() {
            // Read once when setLayerOut creates the detector. Nothing else here uses it.
            min_w = videoView.getWidth();
        }

        /**
         * getScaleFactor is the ratio since the previous scale event, so this keeps only the
         * latest step.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mW = detector.getScaleFactor();
            mH = detector.getScaleFactor();
            return true;
        }

        /**
         * Setting is_scale here blocks swipe seeking as soon as a second finger starts a pinch.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            sW = detector.getScaleFactor();
            sH = detector.getScaleFactor();

            is_scale = true;
            return true;
        }

        /**
         * Ignored once playback has ended, so the resize mode doesn't change under the end screen.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if(is_player_end) return;

            // Example: a begin factor of 1.0 and a last step of 1.03 zoom in. A last step of 0.98,
            // or one equal to the begin factor, zooms out.
            if ((sW < mW) && (sH < mH)) {
                if (toast != null) {
                    toast.cancel();
                }

                toast = Toast.makeText(ctx, R.string.zoom_in, Toast.LENGTH_SHORT);
                toast.show();

                // The mode is saved under the same key and value that _init checks when the next
                // Controller starts.
                videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                prefs.set("player_resize", "RESIZE_MODE_FIXED_WIDTH");
            } else {
                if (toast != null) {
                    toast.cancel();
                }

                toast = Toast.makeText(ctx, R.string.zoom_out, Toast.LENGTH_SHORT);
                toast.show();

                videoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                prefs.set("player_resize", "RESIZE_MODE_FIT");
            }

            // Restarts the delay, so pinches close together keep is_scale set until TOUCH_TIME
            // after the last one.
            videoView.removeCallbacks(scaleEndRunnable);
            videoView.postDelayed(scaleEndRunnable, TOUCH_TIME);
        }
    }


    private Volume oVolume;
    private Brightness oBrightness;

    /**
     * Saves playTime as the resume point: to the media store for local files, or through the
     * activity's data object for purchased streams.
     */
    public void setSoonTime() {
        // Nothing is saved while a local file is still downloading.
        if(is_local) {
            if(local.is_download) {

            } else {
                // Saving needs a non-empty videoid to key the position.
                if(local.videoid != null && local.videoid.length() != 0) {
                    GetMediaStoreData.gi(ctx).setSoonTime(local.videoid, playTime);
                }
            }
        } else {
            // Streamed items are only reported when an order code exists. A null orderData throws
            // inside the try and nothing is saved.
            try {
                if (!orderData.order_code.equals("")) {
                    oPlayerActivity.oGetData.setSoonTime(orderData.order_code, playTime, all_play_time);
                }
            } catch (Exception e) {

            }
        }
    }
}
