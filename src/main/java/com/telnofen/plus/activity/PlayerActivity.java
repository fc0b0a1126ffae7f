/*
 * Runs a full-screen video player for a path and a set of "Y"/"N" flags taken from the intent
 * extras, and records how far the viewer got. After the video view prepares, a Timer posts message
 * 1 to mHandler every second. Each tick refreshes the time text and seek bar, copies the position
 * into playTime, counts all_play_time, and stops a preview once it passes etime. Drags on the main
 * layout do the following: horizontal moves seek, vertical moves on the left half change
 * brightness, and vertical moves on the right half change volume. Taps toggle the control bars, or
 * the lock bar while locked, and hideRunnable hides them after HIDE_TIME. onStop and onDestroy
 * pass playTime to setSoonTime, and a cast connection made while playing hands the media to a cast
 * controller and closes this screen.
 */
package com.telnofen.plus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.mediarouter.app.MediaRouteButton;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnofen.plus.downloader.data.GetMediaStoreData;
import com.telnofen.plus.R;
import com.telnofen.plus.admob.FullAD;
import com.telnofen.plus.admob.FullADListener;
import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.DensityUtil;
import com.telnofen.plus.hlper.ErrorLog;
import com.telnofen.plus.player.FullScreenVideoView;
import com.telnofen.plus.player.LightnessController;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the play, lock, unlock, size and big play buttons, and as the
 * FullADListener whose onClose does nothing.
 */
public class PlayerActivity extends BaseActivity implements View.OnClickListener, FullADListener {

	/**
	 * Created only when is_ad ends up "Y" in onCreate and shown from onDestroy; when it stays
	 * null, the NullPointerException from adShow is caught there.
	 */
	private FullAD mFullAd;

	// 컨트롤바 자동 숨김 시간(ms)
	private static final int HIDE_TIME = 3000;
	// 핀치 줌 최소 너비
	static final int MIN_WIDTH = 100;

	/**
	 * Intent flags compared with "Y"; onCreate stores "" for a missing extra, so the equals calls
	 * on these fields have a non-null receiver.
	 */
	private String is_local;
	private String img_url;
	private String post_img_url;
	private String videoid;
	private String is_scheme;
	private String is_trailer;
	private String is_ad;
	private String is_preview;
	/**
	 * Key for the server report in setSoonTime; the value "free" together with the player ad flag
	 * turns ads on in onCreate.
	 */
	private String order_code;
	/**
	 * Preview end position in milliseconds, parsed on each tick and compared with playTime; stime
	 * is used as a millisecond start only when soon_time is empty.
	 */
	private String etime;
	private String stime;
	private String video_path;
	// 다운로드인지
	private String is_download;
	/**
	 * While true, drag gestures are ignored and taps show the lock bar instead of the control
	 * bars.
	 */
	private Boolean lock = false; // 화면 잠금 기능 추가
	/**
	 * Shared by the download and preview seek warnings, so at most one of those toasts is shown
	 * per screen.
	 */
	private Boolean is_download_toast = false; // 다운로드 토스트 메시지 1번만 출력 진행

	private String title;
	private String soon_time;

	/**
	 * Current position in milliseconds, seeded from the intent, refreshed by every tick and
	 * gesture seek, reapplied by play() and saved by setSoonTime.
	 */
	private int playTime;


	private RelativeLayout player_main_layout;
	private FullScreenVideoView mVideo;
	private SeekBar mSeekBar;
	private ImageView mPlay;
	private TextView mPlayTime;
	private TextView mDurationTime;
	private ProgressBar mfprogressBar;

	private PlaybackState mPlaybackState;
	private TextView vod_title;
	private ImageView lock_btn; //화면 잠금기능 추가
	private ImageView lock_open_btn;
	private ImageView big_play_btn;
	private ImageView view_size_btn;

	/**
	 * True on API 17 and up, the same condition under which playVideo registers the buffering info
	 * listener.
	 */
	private Boolean is_buff_view = false;

	/**
	 * Used as the AlertDialog context by the error and preview-end dialogs; it is assigned in
	 * onCreate just before playVideo.
	 */
	private Activity oActivity;

    // 스케일리스너
    private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * Layout params of the root view; the scale listener writes the pinched size into them.
	 */
	private ViewGroup.LayoutParams videoContainer;

	private TextView lightnessValueText;
	private ProgressBar lightnessProgressBar;
	private ImageView lightnessImageView;
	private LightnessController lightnessController;
	private View lightnessViewBox;

	private TextView volumnValueText;
	private ProgressBar volumnProgressBar;
	private ImageView volumnImageView;
	private View volumnViewBox;

	private View seekViewBox;
	private TextView seeknowValueText;

	private View bigPlayBtnBox;

	/**
	 * Duration in milliseconds, set on prepare; while it is 0, setSoonTime skips its near-the-end
	 * reset.
	 */
	private int total_time;
	/**
	 * Number of one-second ticks with a positive position, so roughly seconds watched; it is sent
	 * as play_time.
	 */
	private int all_play_time = 0;

	/**
	 * Screen size in pixels, used as the denominator for drag gestures; onConfigurationChanged
	 * reassigns them on rotation.
	 */
	private float width;
	private float height;
	private MediaRouteButton cast_btn;

	// 메모리누출 방지
	public Context ctx;


	private AudioManager mAudioManager;

	private View mTopView;
	private View mBottomView;
	private View mLockView; // 화면 잠금기능 추가

	/**
	 * Set to 18 dp in pixels; smaller moves on both axes are not applied as gestures, and an up
	 * event within it of the down point counts as a tap.
	 */
	private int threshold;

	private VideoCastConsumerImpl mCastConsumer;
	/**
	 * Set once the preview end has been handled, so previewEnd runs only once.
	 */
	private boolean is_end = false;

	/**
	 * Cycles between 1 (default size) and 2 (fixed screen size) through setView.
	 */
	private int VIEW_SIZE_MODE = 1;

	private VideoCastManager mCastManager;
	/**
	 * Built only for streamed playback that is not local, trailer, preview or scheme; when it
	 * stays null, onApplicationConnected does nothing.
	 */
	private MediaInfo mSelectedMedia;



	private PhoneStateCheckListener phoneCheckListener;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = getApplicationContext();
		Bundle tempBundle = getIntent().getExtras();
		// Every extra falls back to "" when absent.
		if (tempBundle != null) {
			video_path = (tempBundle.getString("path") != null) ? tempBundle.getString("path") : "";
			title = (tempBundle.getString("title") != null) ? tempBundle.getString("title") : "";
			soon_time = (tempBundle.getString("soon_time") != null) ? tempBundle.getString("soon_time") : "";
			is_download = (tempBundle.getString("is_download") != null) ? tempBundle.getString("is_download") : "";
			order_code = (tempBundle.getString("order_code") != null) ? tempBundle.getString("order_code") : "";
			is_local = (tempBundle.getString("is_local") != null) ? tempBundle.getString("is_local") : "";
			videoid = (tempBundle.getString("videoid") != null) ? tempBundle.getString("videoid") : "";
			img_url = (tempBundle.getString("img_url") != null) ? tempBundle.getString("img_url") : "";
			post_img_url = (tempBundle.getString("post_img_url") != null) ? tempBundle.getString("post_img_url") : "";
			is_scheme = (tempBundle.getString("is_scheme") != null) ? tempBundle.getString("is_scheme") : "";
			is_preview = (tempBundle.getString("is_preview") != null) ? tempBundle.getString("is_preview") : "";
			stime = (tempBundle.getString("stime") != null) ? tempBundle.getString("stime") : "";
			etime = (tempBundle.getString("etime") != null) ? tempBundle.getString("etime") : "";
			is_trailer = (tempBundle.getString("is_trailer") != null) ? tempBundle.getString("is_trailer") : "";
			is_ad = (tempBundle.getString("is_ad") != null) ? tempBundle.getString("is_ad") : "";

		} else {
			finish();
		}
		Log.e(TAG,"url:" + video_path);
		Log.e(TAG,"url replace:" + video_path);


		try {
			// Resume position order: soon_time (whole seconds, as setSoonTime sends it to the
			// server), then stime, otherwise 0. A non-numeric value falls back to 0. seekTo takes
			// milliseconds.
			if (soon_time == null) {
				playTime = 0;
			} else {
				if (soon_time != null && soon_time.length() != 0) {
					playTime = Integer.parseInt(soon_time) * 1000;
				} else {
					if (stime != null && stime.length() != 0) {
						playTime = Integer.parseInt(stime);
					} else {
						playTime = 0;
					}
				}
			}
		} catch (Exception e) {
			playTime = 0;
		}

		Log.e(TAG,"playTime:" + playTime);

		// Local, trailer, preview and scheme playback get no cast media, and setCast is skipped
		// for them further down.
		if (is_local.equals("Y") || is_trailer.equals("Y") || is_preview.equals("Y") || is_scheme.equals("Y")) {

		} else {
			mSelectedMedia = getCastManager().buildMediaInfo(title,title,video_path,img_url,post_img_url);
			Log.e(TAG,"캐스트 확인요 :" +mSelectedMedia);
		}
		// 전체화면 모드
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 네비게이션 바 제거
		systemBarHide();

		setContentView(R.layout.activity_link_player);
		View rootView = this.findViewById(R.id.root_view);
		videoContainer = rootView.getLayoutParams();
		player_main_layout = findViewById(R.id.player_main_layout);
		lightnessController = new LightnessController(this);
		// Brightness before any drag changes it; onPause writes it back.
		orginalLight = lightnessController.getLightness();

		// 비디오뷰 : 재생 뷰
		mVideo = findViewById(R.id.videoview);

		mSeekBar = findViewById(R.id.seekbar); // 비디오 재생 막대
		mPlay = findViewById(R.id.play_btn); // 재생/일시중지 버튼
		mPlayTime = findViewById(R.id.play_time); // 재생 시간 텍스트뷰

		mDurationTime = findViewById(R.id.total_time); // 전체 시간 텍스트뷰

		mfprogressBar = findViewById(R.id.fprogressBar); // FIRST 프로그레시브바

		vod_title = findViewById(R.id.vod_title);

		lock_btn = findViewById(R.id.lock_btn); //화면 잠금 기능 추가
		lock_open_btn = findViewById(R.id.lock_open_btn);
		view_size_btn = findViewById(R.id.view_size);
		mTopView = findViewById(R.id.top_layout); // 상단바 막대
		mBottomView = findViewById(R.id.bottom_layout); // 하단바 막대
		mLockView = findViewById(R.id.lock_layout); //화면 잠금 기능 추가

		width = DensityUtil.getWidthInPx(this);
		height = DensityUtil.getHeightInPx(this);
		threshold = DensityUtil.dip2px(this, 18);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

		lightnessViewBox = findViewById(R.id.lightnessViewBox);
		lightnessImageView = findViewById(R.id.lightnessImageView);
		lightnessValueText = findViewById(R.id.lightnessValueText);
		lightnessProgressBar = findViewById(R.id.lightnessProgressBar);
		volumnViewBox = findViewById(R.id.volumnViewBox);
		volumnImageView = findViewById(R.id.volumnImageView);
		volumnValueText = findViewById(R.id.volumnValueText);
		volumnProgressBar = findViewById(R.id.volumnProgressBar);

		seekViewBox = findViewById(R.id.seekViewBox);
		seeknowValueText = findViewById(R.id.seeknowValueText);

		bigPlayBtnBox = findViewById(R.id.bigPlayBtnBox);

		big_play_btn = findViewById(R.id.big_play_btn);
		// ImageView.setAlpha(int) takes 0 to 255, so 90 leaves the big play button partly
		// transparent.
		big_play_btn.setAlpha(90);

		mPlay.setOnClickListener(this);
		lock_btn.setOnClickListener(this);
		lock_open_btn.setOnClickListener(this);
		big_play_btn.setOnClickListener(this);
		view_size_btn.setOnClickListener(this);

		mScaleGestureDetector = new ScaleGestureDetector(this, new cusScaleGestureListener());

		vod_title.setText(title);

		if(is_local.equals("Y")) {
			mfprogressBar.setVisibility(View.GONE);
		}

		if(is_download.equals("Y")) {
			Toast.makeText(getApplicationContext(),"다운로드 속도 보다 재생이 빠를경우 재생이 중단 됩니다",Toast.LENGTH_SHORT).show();
		}



		try{
			// Pauses playback on incoming calls; any exception while registering is swallowed and
			// playback runs without call handling.
			phoneCheckListener = new PhoneStateCheckListener(this);
			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
			telephonyManager.listen(phoneCheckListener,PhoneStateListener.LISTEN_CALL_STATE);
		}catch (Exception e){

		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			is_buff_view = true;
		}
		oActivity = PlayerActivity.this;
		// Playback starts before setCast, so the video view is already loading when cast callbacks
		// can arrive.
		playVideo();

		if(is_local.equals("Y") || is_preview.equals("Y") || is_trailer.equals("Y") || is_scheme.equals("Y")) {

		} else {
			setCast();
		}

		// Defaults of "N" remain when reading Common.serverConfig throws.
		String mAd = "N";
		String mATrailer = "N";
		String mAPre = "N";
		try{
			 mAd = Common.serverConfig.is_player_ad;   //Y 광고 가능 상태
			 mATrailer = Common.serverConfig.is_trailer_ad; //Y 광고 가능 상태
			 mAPre = Common.serverConfig.is_preview_ad; //Y 광고 가능 상태
		}catch (Exception e){

		}

		// Trailers follow the trailer ad flag and previews follow the preview ad flag. Other
		// content gets "Y" when order_code is "free" and the player flag is "Y", and "N" when the
		// player flag is not "Y". In the remaining cases the intent value stands; for example,
		// order_code "abc" with a player flag of "Y" keeps the intent's is_ad.
		if(is_trailer.equals("Y")){
			if(mATrailer.equals("Y")){
				is_ad = "Y";
			}
		} else if(is_preview.equals("Y")){
			if(mAPre.equals("Y")){
				is_ad = "Y";
			}
		}else if(order_code.equals("free") && mAd.equals("Y")){
			is_ad = "Y";
		} else if(!mAd.equals("Y")){
			is_ad = "N";
		}

		// The ad object is only created here; onDestroy shows it as the screen closes.
		if(is_ad.equals("Y")) {
			mFullAd = new FullAD(PlayerActivity.this, this);
		}

	}

	// 캐스트 기능 나타나기 위한 메소드
	private void setCast() {
		// Attaches the media route button and a cast consumer; the button starts in the state
		// remembered in Common.is_cast and follows later availability changes.
		Log.e(TAG,"캐스트 세팅 요청 :" +mSelectedMedia);
		mCastManager = VideoCastManager.getInstance();
		cast_btn = findViewById(R.id.cast_btn);
		mCastManager.addMediaRouterButton(cast_btn);

		// On connection while PLAYING, pauses local playback, opens the cast controller at
		// playTime and finishes this screen; otherwise the state becomes IDLE.
		mCastConsumer = new VideoCastConsumerImpl() {
			@Override
			public void onApplicationConnected(ApplicationMetadata appMetaData, String sessionId, boolean wasLaunched) {
				if (null != mSelectedMedia) {
					if (mPlaybackState == PlaybackState.PLAYING) {
						mVideo.pause();
						try {
							loadRemoteMedia(playTime, true);
							finish();
						} catch (Exception e) {
						}
						return;
					} else {
						mPlaybackState = PlaybackState.IDLE;
					}
				}
			}

			@Override
			public void onCastAvailabilityChanged(boolean available) {
				if (available) {
					// Stored globally so the next player screen shows or hides the button right
					// away, before any availability callback.
					Common.is_cast = true;
					cast_btn.setVisibility(View.VISIBLE);
				} else {
					Common.is_cast = false;
					cast_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed(int resourceId, int statusCode) {
				// 캐스트 가능 디바이스 연결 실패
			}

			@Override
			public void onDisconnected() {
				// 캐스트 가능 디바이스 끊김
			}

			@Override
			public void onConnectivityRecovered() {

			}

			@Override
			public void onConnectionSuspended(int cause) {
			}

		};


		if (Common.is_cast) {
			cast_btn.setVisibility(View.VISIBLE);
		} else {
			cast_btn.setVisibility(View.GONE);
		}
		mCastManager.addVideoCastConsumer(mCastConsumer);
	}

	private void loadRemoteMedia(int position, boolean autoPlay) {
		// position is in milliseconds, taken from playTime.
		mCastManager.startVideoCastControllerActivity(this, mSelectedMedia, position, autoPlay);
	}

	// 시청시간 데이터 셋팅 - videoid 가 있으면 로컬 저장, 없으면 order_code 로 서버 전송
	public void setSoonTime() {
		// Positions within the last 340 ms of the total duration are saved as 0, so a finished
		// video restarts from the beginning. For example, with total_time 600000 and playTime
		// 599800, the stored position becomes 0. Before prepare, total_time is 0 and the position
		// from the intent is kept.
		if (total_time > 0 && playTime > total_time - 340) {
			playTime = 0;
		}
		// A non-empty videoid stores the position in milliseconds locally; otherwise a non-empty
		// order_code sends it to the server in seconds. With neither, nothing is saved.
		if (videoid != null && videoid.length() != 0) {
			GetMediaStoreData.gi(PlayerActivity.this).setSoonTime(videoid, playTime);
		} else if (order_code != null && order_code.length() != 0) {
			// Whole seconds, truncated; for example, 125400 ms is sent as 125.
			int sTime = playTime / 1000;
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("order_code", order_code);
			params.put("soon_time", sTime);
			params.put("play_time", all_play_time);
			// The response is ignored on success and on failure, so nothing reports a failed save.
			client.get(getString(R.string.soon_time_url), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}

			});
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Reads DensityUtil's two sizes swapped in landscape and directly in portrait; any other
		// orientation leaves width and height unchanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 가로 모드일 경우 가로/세로 값 교체
			width = DensityUtil.getHeightInPx(this);
			height = DensityUtil.getWidthInPx(this);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = DensityUtil.getWidthInPx(this);
			height = DensityUtil.getHeightInPx(this);
		}
		super.onConfigurationChanged(newConfig);
	}

	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Restarts the auto-hide only after the drag ends, because onStartTrackingTouch
			// cancelled it so the bars stay up while dragging.
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
			hideVLS();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mHandler.removeCallbacks(hideRunnable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags seek; the handler's own setProgress calls arrive with fromUser false
			// and do not loop back into seekTo.
			if (fromUser) {
				if(is_download.equals("Y")) {
					if (!is_download_toast) {
						Toast.makeText(getApplicationContext(),"다운로드 중에는 이동이 불가능 합니다",Toast.LENGTH_SHORT).show();
						is_download_toast = true;
					}
				} else if(is_preview.equals("Y")) {
					if (!is_download_toast) {
						Toast.makeText(getApplicationContext(),"미리보기 중에는 이동이 불가능 합니다",Toast.LENGTH_SHORT).show();
						is_download_toast = true;
					}
				} else {
					// Progress is treated as a percent of the duration; for example, 25 with a
					// 600000 ms video seeks to 150000 ms.
					int changedProgress = progress * mVideo.getDuration() / 100;
					playTime = changedProgress;
					mVideo.seekTo(changedProgress);
					setSeekView(changedProgress);
				}
			}

		}

	};

	/**
	 * Updates both time texts and fades the seek overlay in only when it is not already visible,
	 * so repeated calls during a drag don't restart the animation.
	 */
	private void setSeekView(final int changedProgress) {
		// 配置要显示的内容
		seeknowValueText.setText(formatTime(changedProgress));
		mPlayTime.setText(formatTime(changedProgress));
		if (seekViewBox.getVisibility() != View.VISIBLE) {
			seekViewBox.setVisibility(View.VISIBLE);
			// 开始动画
			seekViewBox.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein_player);
			seekViewBox.startAnimation(animation);
		}
	}

	/**
	 * 后退
	 *
	 * @param delataX
	 */
	private void backward(float delataX) {
		// 下载、预览时不能拉
			if(is_download.equals("Y")){
			} else if(is_preview.equals("Y")){
			} else {
			// Download and preview playback cannot be dragged backward; those branches are empty
			// on purpose.
			int current = mVideo.getCurrentPosition();
			// The drag distance as a fraction of width, times the duration, then divided by 100. A
			// full-width drag therefore moves 1% of the video. For example, 54 px of 1080 on a
			// 600000 ms video gives 30000, which becomes a 300 ms step, clamped at 0.
			int backwardTime = (int) (delataX / width * mVideo.getDuration());
			int currentTime = current - backwardTime / 100;
			if (currentTime < 0) {
				currentTime = 0;
			}
			setSeekView(currentTime);
			try {
				playTime = currentTime;
				mVideo.seekTo(currentTime); // 视频快退
				// Converts to a percent for the seek bar; a duration of 0 throws on the division
				// and is caught after seekTo has already run.
				mSeekBar.setProgress(currentTime * 100 / mVideo.getDuration());
				// 播放index左边显示播放的时间
				mPlayTime.setText(formatTime(currentTime));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 快进
	 *
	 * @param delataX
	 */
	private void forward(float delataX) {
		// 下载、预览时不能拉
		if(is_download.equals("Y")){
		} else if(is_preview.equals("Y")){
		} else {

			// Mirrors backward with the same 1%-per-width scale, clamped to the duration instead
			// of 0.
			int current = mVideo.getCurrentPosition();
			int forwardTime = (int) (delataX / width * mVideo.getDuration());
			int currentTime = current + forwardTime / 100;
			if (currentTime > mVideo.getDuration()) {
				currentTime = mVideo.getDuration();
			}
			setSeekView(currentTime);
			try {
				playTime = currentTime;
				mVideo.seekTo(currentTime); // 视频快进
				mSeekBar.setProgress(currentTime * 100 / mVideo.getDuration());
				// 播放index左边显示播放的时间
				mPlayTime.setText(formatTime(currentTime));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 音量down
	 *
	 * @param delataY
	 */
	private void volumeDown(float delataY) {
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A full-height drag spans three times the maximum volume. For example, 64 px of 1920 with
		// a maximum of 15 gives 1.5, which truncates to a 1-step change; smaller moves truncate to
		// 0.
		int volunmeChange = (int) (delataY / height * maxVolume * 3);
		currentVolume = currentVolume - volunmeChange;
		if (currentVolume < 0) {
			currentVolume = 0;
		}
		// Flag 0 sets the volume without showing the system volume panel; the overlay below shows
		// it instead.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		setVolume(currentVolume * 100 / maxVolume);
	}

	/**
	 * 音量 up
	 *
	 * @param delataY
	 */
	private void volumeUp(float delataY) {
		int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volunmeChange = (int) (delataY / height * maxVolume * 3);
		currentVolume = currentVolume + volunmeChange;
		if (currentVolume > maxVolume) {
			currentVolume = maxVolume;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		setVolume(currentVolume * 100 / maxVolume);
	}

	/**
	 * 亮度 down
	 *
	 * @param delataY
	 */
	private void lightDown(float delataY) {
		// A full-height drag spans three times the 0 to 255 range; setLightness clamps the result.
		int changeBrightness = (int) (delataY / height * 255 * 3);
		setLightness(lightnessController.getLightness() - changeBrightness);
	}

	/**
	 * 亮度 up
	 *
	 * @param delataY
	 */
	private void lightUp(float delataY) {
		int changeBrightness = (int) (delataY / height * 255 * 3);
		setLightness(lightnessController.getLightness() + changeBrightness);
	}

	private void setVolume(int volume) {
		// Icon bands by percent: above 60 up, above 30 down, above 10 mute, otherwise off; 50
		// shows the down icon.
		if (volume > 60) {
			volumnImageView.setImageResource(R.mipmap.ic_volume_up_white_48dp);
		} else if (volume > 30) {
			volumnImageView.setImageResource(R.mipmap.ic_volume_down_white_48dp);
		} else if (volume > 10) {
			volumnImageView.setImageResource(R.mipmap.ic_volume_mute_white_48dp);
		} else {
			volumnImageView.setImageResource(R.mipmap.ic_volume_off_white_48dp);
		}
		// 配置要显示的内容
		volumnProgressBar.setProgress(volume);
		volumnValueText.setText(volume + "");
		if (volumnViewBox.getVisibility() != View.VISIBLE) {
			volumnViewBox.setVisibility(View.VISIBLE);
			// 开始动画
			volumnViewBox.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein_player);
			volumnViewBox.startAnimation(animation);
		}
	}

	/**
	 * 亮度设置
	 *
	 * @param brightness
	 */
	private void setLightness(int brightness) {
		// Clamps to 0 to 255 before converting to a percent; for example, 128 becomes 50 and shows
		// the medium icon.
		if (brightness > 255) {
			brightness = 255;
		} else if (brightness < 0) {
			brightness = 0;
		}
		int percentBrightness = brightness * 100 / 255;
		if (percentBrightness > 70) {
			lightnessImageView.setImageResource(R.mipmap.ic_brightness_high_white_48dp);
		} else if (percentBrightness > 10) {
			lightnessImageView.setImageResource(R.mipmap.ic_brightness_medium_white_48dp);
		} else {
			lightnessImageView.setImageResource(R.mipmap.ic_brightness_low_white_48dp);
		}
		// 配置要显示的内容
		lightnessProgressBar.setProgress(percentBrightness);
		lightnessValueText.setText(percentBrightness + "");
		lightnessController.setLightness(brightness);
		if (lightnessViewBox.getVisibility() != View.VISIBLE) {
			lightnessViewBox.setVisibility(View.VISIBLE);
			// 开始动画
			lightnessViewBox.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein_player);
			lightnessViewBox.startAnimation(animation);
		}
	}

	/**
	 * 隐藏 lightnessViewBox、volumnViewBox、seekViewBox
	 */
	private void hideVLS() {
		// Each visible overlay fades out and is set GONE only when its fade ends.
		if (lightnessViewBox.getVisibility() == View.VISIBLE) {
			// 开始动画
			lightnessViewBox.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_player);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					super.onAnimationEnd(arg0);
					lightnessViewBox.setVisibility(View.GONE);
				}
			});
			lightnessViewBox.startAnimation(animation);
		}
		if (volumnViewBox.getVisibility() == View.VISIBLE) {
			// 开始动画
			volumnViewBox.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_player);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					super.onAnimationEnd(arg0);
					volumnViewBox.setVisibility(View.GONE);
				}
			});
			volumnViewBox.startAnimation(animation);
		}
		if (seekViewBox.getVisibility() == View.VISIBLE) {
			// 开始动画
			seekViewBox.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadeout_player);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					super.onAnimationEnd(arg0);
					seekViewBox.setVisibility(View.GONE);
				}

			});
			seekViewBox.startAnimation(animation);
		}
	}

	/**
	 * 动画监听
	 */
	private class AnimationImp implements Animation.AnimationListener {

		/**
		 * Empty base listener, so the anonymous listeners override only onAnimationEnd.
		 */
		public void onAnimationEnd(Animation arg0) {

		}

		public void onAnimationRepeat(Animation arg0) {

		}

		public void onAnimationStart(Animation arg0) {

		}
	}

	/**
	 * Runs on its own thread and only posts message 1, so mHandler does all the view updates;
	 * previewEnd and onDestroy cancel it.
	 */
	private Timer timer;

	private void playVideo() {

		mVideo.setVideoPath(video_path);
		mVideo.requestFocus();
		// Passes the video size to the view, starts playback through play() (which seeks to
		// playTime), schedules the auto-hide and records the duration.
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mVideo.setVideoWidth(mp.getVideoWidth());
				mVideo.setVideoHeight(mp.getVideoHeight());
				play();
				mHandler.removeCallbacks(hideRunnable);
				mHandler.postDelayed(hideRunnable, HIDE_TIME);

				mDurationTime.setText(formatTime(mVideo.getDuration()));
				total_time = mVideo.getDuration();
				// A prepare after returning to the screen replaces the timer of the earlier one.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// Ticks immediately and then every 1000 ms, which also makes all_play_time count
				// seconds.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(1);
					}
				}, 0, 1000);

			}
		});
		// Stops playback, logs every intent value together with what and extra through ErrorLog,
		// then shows a non-cancelable dialog whose button finishes the screen.
		mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mVideo.stopPlayback();
				Log.e(TAG, "mVideo error what:" + what);
				Log.e(TAG, "mVideo error extra:" + extra);
				JSONObject value = new JSONObject();

				try {
					value.put("id", Common.meb_id);
					value.put("video_path", video_path);
					value.put("title", title);
					value.put("soon_time", soon_time);
					value.put("is_download", is_download);
					value.put("order_code", order_code);
					value.put("is_local", is_local);
					value.put("videoid", videoid);
					value.put("img_url", img_url);
					value.put("post_img_url", post_img_url);
					value.put("is_scheme", is_scheme);
					value.put("stime", stime);
					value.put("etime", etime);
					value.put("is_trailer", is_trailer);
					value.put("what", what);
					value.put("extra", extra);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new ErrorLog(ctx).setLog("error", "플레이어 재생 오류", value);

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(oActivity);
				alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}

				}).setCancelable(false);
				String message = "";
				// The message depends on local plus download, local only, or streaming; each
				// includes the extra code.
				if (is_local.equals("Y")) {
					if (is_download.equals("Y")) {
						message="다운로드 받은 데이타가 없거나\n지원하지 않는 미디어 입니다 (" + extra + ")";
					} else {
						message ="파일을 재생할수 없습니다 (" + extra + ")";
					}
				} else {
					message ="서버 연결이 끊어졌습니다\n다시 시도해 주세요 (" + extra + ")";
				}
				alertDialog.setMessage(message);
				alertDialog.show();
				// Returning true marks the error as handled, so the completion listener is not
				// called for it.
				return true;
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Buffering start and end toggle the spinner and the playback state; returning false
			// leaves other info events to default handling.
			mVideo.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            mfprogressBar.setVisibility(View.VISIBLE);
                            mPlaybackState = PlaybackState.BUFFERING;
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            mfprogressBar.setVisibility(View.GONE);
                            mPlaybackState = PlaybackState.PLAYING;
                            break;
                    }

					return false;

				}
			});
		}

		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Resets playTime so the save in onStop records 0 for a finished video before the
				// screen closes.
				playTime = 0;
				mPlay.setImageResource(R.mipmap.ic_pause_white_48dp);
				mPlayTime.setText("00:00");
				mSeekBar.setProgress(0);
				Toast.makeText(getApplicationContext(), "재생이 완료 되었습니다", Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		player_main_layout.setOnTouchListener(mTouchListener);
	}

	private void showOrHide() {
		// While locked, a tap can only hide the control bars; when unlocked, it toggles them.
		if(lock) {
			if (mTopView.getVisibility() == View.VISIBLE) {
				barShowHide(false);
			}
		} else {
			if (mTopView.getVisibility() == View.VISIBLE) {
				barShowHide(false);
			} else {
				barShowHide(true);
			}
		}
	}

	@SuppressLint("NewApi")
	private void systemBarHide() {
		// On newer versions, hides the navigation bar in sticky immersive mode so it comes back
		// only briefly after an edge swipe.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			oActivity.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	@SuppressLint("NewApi")
	private void systemBarShow() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			oActivity.getWindow().getDecorView().setSystemUiVisibility(View.VISIBLE);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	private void barShowHide(boolean show) {
		// Clears every pending callback and message, including hideRunnable and any queued tick,
		// before animating; the next tick still arrives from the timer.
		mHandler.removeMessages(0);
		mHandler.removeCallbacksAndMessages(null);
		// Views are set GONE only after their leave animation ends, so they stay drawn while
		// sliding out.
		if (!show) {
			mTopView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					super.onAnimationEnd(arg0);
					mTopView.setVisibility(View.GONE);
					systemBarHide();
				}
			});
			mTopView.startAnimation(animation);
			mBottomView.clearAnimation();
			Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
			bottomAnimation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					super.onAnimationEnd(arg0);
					mBottomView.setVisibility(View.GONE);
					systemBarHide();
				}
			});
			mBottomView.startAnimation(bottomAnimation);

		} else {

			mTopView.setVisibility(View.VISIBLE);
			mTopView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					super.onAnimationEnd(arg0);
					systemBarShow();
				}
			});
			mTopView.startAnimation(animation);

			mBottomView.setVisibility(View.VISIBLE);
			mBottomView.clearAnimation();
			Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					super.onAnimationEnd(arg0);
					systemBarShow();
				}
			});
			mBottomView.startAnimation(bottomAnimation);
			// Showing restarts the auto-hide delay from now.
			mHandler.removeCallbacks(hideRunnable);
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}
	}

	/* 화면 잠금 부분 추가*/
	private void lockShowOrHide() {
		// The mirror of showOrHide: unlocked, a tap can only hide the lock bar; locked, it
		// toggles.
		if(!lock) {
			if (mLockView.getVisibility() == View.VISIBLE) {
				barLockShowHide(false);
			}
		} else {
			if (mLockView.getVisibility() == View.VISIBLE) {
				barLockShowHide(false);
			} else {
				barLockShowHide(true);
			}
		}
	}

	private void barLockShowHide(boolean show) {
		mHandler.removeMessages(0);
		mHandler.removeCallbacksAndMessages(null);
		if (!show) {
			mLockView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					super.onAnimationEnd(arg0);
					mLockView.setVisibility(View.GONE);
				}
			});
			mLockView.startAnimation(animation);
		} else {
			// Showing the lock bar also schedules hideRunnable, which hides it again after
			// HIDE_TIME.
			mLockView.setVisibility(View.VISIBLE);
			mLockView.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
			mLockView.startAnimation(animation);
			mHandler.removeCallbacks(hideRunnable);
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.play_btn:// 播放与暂停
				if (mVideo.isPlaying()) {
					pause();
				} else {
					play();
				}
				break;
			case R.id.lock_btn: //화면 잠금
				Toast.makeText(this,"화면 잠금 상태 입니다",Toast.LENGTH_SHORT).show();
				// Sets lock before showOrHide, so visible control bars are hidden and further taps
				// show the lock bar instead.
				lock = true;
				showOrHide();
				break;
			case R.id.lock_open_btn: //화면 잠금해지
				Toast.makeText(this,"화면 잠금 해지 상태 입니다",Toast.LENGTH_SHORT).show();
				// Clears lock first, so lockShowOrHide only hides the lock bar; the next tap shows
				// the control bars.
				lock = false;
				lockShowOrHide();
				break;
			case R.id.view_size:
				setView();
				break;
			case R.id.big_play_btn:// 播放
				play();
				break;

			default:
				break;
		}
	}

	private void setView() {
		 float mVideoWidth = mVideo.getWidth();
	     float mVideoHeight = mVideo.getHeight();
		// Local ints shadow the screen-size fields.
		int width =  (int) this.width;
		int height =  (int) this.height;

		// Steps 1 to 2 and 2 to 3, which is reset to 1, so the mode alternates between the default
		// size and the full screen size.
		VIEW_SIZE_MODE++;
		if( VIEW_SIZE_MODE == 3 ) { VIEW_SIZE_MODE =1; };

		switch(VIEW_SIZE_MODE) {
			case 1:
				view_size_btn.setImageResource(R.mipmap.ic_zoom_out_map_white_48dp);
				mVideo.setDefaultSize();
				break;
			case 2:
				view_size_btn.setImageResource(R.mipmap.ic_view_day_white_48dp);
				mVideo.setVideoWidth(width);
				mVideo.setVideoHeight(height);
				mVideo.setFixedVideoSize(width,height);
				break;
			case 3:
				view_size_btn.setImageResource(R.mipmap.ic_view_day_white_48dp);
				break;
		}
	}

	// 載入 OR 播放
	private void play() {
		// Starts and then seeks to playTime when it is non-zero; because ticks keep playTime
		// current, resuming returns to the last ticked position.
		mVideo.start();
		mPlaybackState = PlaybackState.PLAYING;
		if (playTime != 0) {
			mVideo.seekTo(playTime);
		}

		// 播放中
		mPlay.setImageResource(R.mipmap.ic_pause_white_48dp);
		bigPlayBtnBox.setVisibility(View.GONE);

	}

	/**
	 * Brightness read in onCreate before any gesture.
	 */
	private int orginalLight;


	private void pause() {
		mVideo.pause();
		mPlaybackState = PlaybackState.PAUSED;
		mPlay.setImageResource(R.mipmap.ic_play_arrow_white_48dp);
		bigPlayBtnBox.setVisibility(View.VISIBLE);

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				int currentPosition = mVideo.getCurrentPosition();
				// A position of 0 means playback has not started, so only the display is reset and
				// playTime is kept.
				if (currentPosition > 0) {
					all_play_time++;
					mPlayTime.setText(formatTime(mVideo.getCurrentPosition()));
					playTime = mVideo.getCurrentPosition();
					int progress = 0;
					try {
						// Percent of the duration; for example, 150000 of 600000 ms gives 25. A
						// zero duration throws and leaves progress at 0.
						int position = mVideo.getCurrentPosition() * 100;
						int duration = mVideo.getDuration();
						progress = position / duration;
					} catch (Exception e) {

					}
					mSeekBar.setProgress(progress);
					// Within the last 100 ms the display is reset ahead of completion.
					if (mVideo.getCurrentPosition() > mVideo.getDuration() - 100) {
						mPlayTime.setText("00:00");
						mSeekBar.setProgress(0);
					}

					if (is_buff_view) {
						mfprogressBar.setVisibility(View.GONE);
					} else {
						if (mfprogressBar.getVisibility() != View.GONE) {
							mfprogressBar.setVisibility(View.GONE);
						}
					}
					// The buffered percent goes to the secondary bar, matching the 0 to 100 scale
					// of the primary progress.
					mSeekBar.setSecondaryProgress(mVideo.getBufferPercentage()); // 버퍼링 진행률
				} else {
					mPlayTime.setText("00:00");
					mSeekBar.setProgress(0);
				}
				// Previews end once playTime passes etime in milliseconds; for example, "300000"
				// pauses after five minutes. An unparsable etime leaves 0, so the first positive
				// position ends the preview.
				if (etime.length() != 0 && is_preview.equals("Y") && !is_end) {
					int etime_int = 0;
					try {
						etime_int = Integer.parseInt(etime);
					} catch (Exception e) {
					}
					if (etime_int < playTime) {
						is_end = true;
						mVideo.pause();
						previewEnd();
					}
				}
			}
		}

	};

	private void previewEnd() {

		// Stops ticks and the timer; a null timer throws here and is only logged.
		try{
            mHandler.removeMessages(0);
            mHandler.removeCallbacksAndMessages(null);
            timer.cancel();
        } catch (Exception e) {
			Log.e(TAG,"previewEnd 종료오류");
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(oActivity);
		alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();

			}

		}).setCancelable(false);
		alertDialog.setMessage("미리보기가 완료 되었습니다\n구매후 이용해 주세요");
		alertDialog.show();
	}

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs both hides; each one acts only as far as the current lock state allows.
			showOrHide();
			lockShowOrHide(); //화면 잠금 추가
		}
	};

	@SuppressLint("SimpleDateFormat")
	private String formatTime(long ms) {
		// Callers pass positions in milliseconds; formatting is delegated to Common.
		return Common.getTimeFromSeconds(ms);
	}

	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// The down point anchors both the gesture deltas and the tap check on release.
					mLastMotionX = x;
					mLastMotionY = y;
					startX = (int) x;
					startY = (int) y;
					break;
				case MotionEvent.ACTION_MOVE:
					if(lock){

					} else {

					// 手指X轴的滑动距离
					float deltaX = x - mLastMotionX;
					// 手指Y轴的滑动距离
					float deltaY = y - mLastMotionY;
					// x轴滑动距离的绝对值
					float absDeltaX = Math.abs(deltaX);
					// y轴滑动距离的绝对值
					float absDeltaY = Math.abs(deltaY);
					boolean isDirection = true;// true上下滑动，false左右滑动
					// If both axes pass the threshold, the larger one wins, and ties go
					// horizontal; if only one passes, it decides; if neither does, the event is
					// consumed without moving the anchor. Moves therefore accumulate until one
					// axis passes. For example, with a 54 px threshold, dx 20 and dy 70 count as
					// vertical.
					if (absDeltaX > threshold && absDeltaY > threshold) {
						if (absDeltaX < absDeltaY) {
							isDirection = true;
						} else {
							isDirection = false;
						}
					} else if (absDeltaX < threshold && absDeltaY > threshold) {
						isDirection = true;
					} else if (absDeltaX > threshold && absDeltaY < threshold) {
						isDirection = false;
					} else {
						return true;
					}
					if (isDirection) {
						// Left half brightness, right half volume; a downward drag (positive
						// deltaY) lowers either one.
						if (x < width / 2) {
							if (deltaY > 0) {
								// 降低亮度
								lightDown(absDeltaY);
							} else if (deltaY < 0) {
								// 增加亮度
								lightUp(absDeltaY);
							}
						} else {
							if (deltaY > 0) {
								// 减小音量
								volumeDown(absDeltaY);
							} else if (deltaY < 0) {
								// 增加音量
								volumeUp(absDeltaY);
							}
						}
					} else {
						if (deltaX > 0) {
							// 快进
							forward(absDeltaX);
						} else if (deltaX < 0) {
							// 快退
							backward(absDeltaX);
						}
					}
					// The anchor moves only after a gesture has been applied, so each step uses
					// the distance since the last applied step.
					mLastMotionX = x;
					mLastMotionY = y;
					}
					break;
				case MotionEvent.ACTION_UP:
					float newX = event.getX();
					float newY = event.getY();
					// Movement beyond the threshold from the down point makes this release a drag
					// instead of a tap; isClick is reset to true afterward for the next touch.
					if (Math.abs(newX - startX) > threshold || Math.abs(newY - startY) > threshold) {
						isClick = false;
					}

					mLastMotionX = 0;
					mLastMotionY = 0;
					startX = 0;
					if (isClick) {
						if(lock){
							lockShowOrHide();
						} else {
							showOrHide();
						}


					}
					isClick = true;
					// Every release fades out the brightness, volume and seek overlays.
					hideVLS();
					break;
			}
			return true;
		}

		// Gesture state held by this listener across the down, move and up events.
		private float mLastMotionX;
		private float mLastMotionY;
		private int startX;
		private int startY;
		private boolean isClick = true;
	};

	// 새 액티비티가 시작되기 전에 호출, 이 포그라운드에서 전환 작업을 수행 할 수 있습니다.
	@Override
	protected void onPause() {
		// Undoes onResume's UI counter and consumer registration; mCastManager is set by onResume,
		// which runs before any onPause.
		mCastManager.decrementUiCounter();
		mCastManager.removeVideoCastConsumer(mCastConsumer);
		super.onPause();

        // Restores the brightness that was in place before any drag changed it.
        lightnessController.setLightness(orginalLight);
	}

	@Override
	public void onResume() {
		// Fetches the manager again on each resume and registers the consumer plus one UI counter,
		// which onPause then undoes.
		mCastManager = VideoCastManager.getInstance();
		if (null != mCastManager) {
			mCastManager.addVideoCastConsumer(mCastConsumer);
			mCastManager.incrementUiCounter();
		}
		super.onResume();

	}

	// 액티비티는 백그라운드 작업을 수행하고, 다른 액티비티가 전환을 점유 할 수 있습니다.
	@Override
	public void onStop() {
		super.onStop();
		// Saves the last ticked position before pausing, so returning resumes near it.
		setSoonTime();
		pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Shows the full-screen ad as the player closes; without an ad, the null call throws and
		// is ignored.
		try {
			mFullAd.adShow();
		} catch (Exception ignored) {

		}

		try {
			// Saves again and stops ticks and the timer; any exception here is only logged, so the
			// call-state cleanup below still runs.
			setSoonTime();
			mHandler.removeMessages(0);
			mHandler.removeCallbacksAndMessages(null);
			timer.cancel();
		} catch (Exception e) {
			Log.e(TAG,"종료 onDestroy 오류 ");
		}

		// Passes LISTEN_NONE for the listener registered in onCreate.
		listenCallState(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onClose() {
	}

	// 播放状态
	public enum PlaybackState {
		/**
		 * PLAYING is what the cast connection checks before handing the media to the cast
		 * controller.
		 */
		PLAYING, PAUSED, BUFFERING, IDLE
	}

	/**
	 * onScaleBegin records the current view size, and each onScale multiplies it by the scale
	 * factor, truncating to int. For example, 1080 times 1.1 becomes 1188. A width below MIN_WIDTH
	 * resets both to the view's current size.
	 */
	private class cusScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

		private int mW;
		private int mH;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mW *= detector.getScaleFactor();
			mH *= detector.getScaleFactor();
			if (mW < MIN_WIDTH) {
				mW = mVideo.getWidth();
				mH = mVideo.getHeight();
			}

			mVideo.setFixedVideoSize(mW, mH);

			videoContainer.width = mW;
			videoContainer.height = mH;

			return  true;
		}


		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mW = mVideo.getWidth();
			mH = mVideo.getHeight();

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	public class PhoneStateCheckListener extends PhoneStateListener {
		Activity mainActivity;
		/**
		 * Calls go to the enclosing activity's play and pause; the stored activity is not used by
		 * the shown code.
		 */
		PhoneStateCheckListener(Activity mainActivity) {
			this.mainActivity = mainActivity;
		}
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing pauses and idle resumes through play(); the off-hook state has no case and
			// changes nothing.
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE://전화오고 끊었을 떄 코드 작성
					play();
					break;
				case TelephonyManager.CALL_STATE_RINGING://전화올 때 코드 작성
					pause();
					break;
			}
		}
	}

}
