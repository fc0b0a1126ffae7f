package com.telnofen.plus.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telnofen.plus.R;
import com.telnofen.plus.activity.WebviewActivity;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.chormecast.CastManager;
import com.telnofen.plus.chormecast.data.CastSzData;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.player.data.PlayerSzLocalData;
import com.telnofen.plus.player.data.PlayerSzOrderBuyData;
import com.telnofen.plus.player.data.PlayerSzSetData;
import com.telnofen.plus.player.listener.PlayerServerDataListener;
import com.google.android.gms.cast.framework.CastState;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

@SuppressWarnings("FieldCanBeLocal")
public class Player {


    private static Player instance;
    private static final String TAG = BaseApplication.TAG;
    private Context ctx;
    private Activity act;

    private String ctBuy_url;
    private PlayerSzOrderBuyData orderData;

    public String now_product_seq;                    //현재 재생중인 타이틀 번호
    public String now_productInfo_seq;                //현재 재생중인 화수 번호
    private PlayerServerData oGetData;
    private PlayerSzSetData opts;

    //전송 쓰임
    private CastManager oCastManager;




    public Player(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * The Context from the first call is kept. Later ctx arguments are ignored.
     */
    public static Player gi(Context ctx) {
        if (instance == null) {
            instance = new Player(ctx);
        }
        return instance;
    }

    /**
     * Must be called before setPlayer, because the Cast path uses act, oCastManager and ctBuy_url.
     * Clearing orderData stops an earlier order's resume time from reaching the next cast.
     */
    public void setActivity(Activity act, CastManager oCastManager) {
        this.act = act;
        this.oCastManager = oCastManager;

        ctBuy_url = act.getString(R.string.ctx_pay_url);
        orderData = null;
    }


    /**
     * For callers that only start a player; the Cast path needs the two-argument form.
     */
    public void setActivity(Activity act) {
        this.act = act;
    }

    /**
     * Plays a video from a streaming link in the older link player (activity.PlayerActivity).
     * Each argument becomes that activity's String extra of the same name, with is_scheme "Y".
     */
    public void callLinkPlayer(String videoid, String path, String title, String soon_time, String order_code, String img_url, String post_img_url, String is_ad) {
        Intent intent = new Intent(act, com.telnofen.plus.activity.PlayerActivity.class);
        intent.putExtra("videoid", videoid);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        intent.putExtra("soon_time", soon_time);
        intent.putExtra("order_code", order_code);
        intent.putExtra("img_url", img_url);
        intent.putExtra("post_img_url", post_img_url);
        intent.putExtra("is_ad", is_ad);
        intent.putExtra("is_scheme", "Y");
        act.startActivity(intent);
    }


    /**
     * 기기에 저장된 동영상 플레이어 실행
     *
     * @param init_url   재생 경로
     * @param title      제목
     * @param soon_time  이어보기 처리 시간 값이 없으면 "0" 으로 처리할 것
     * @param video_idx  동영상 접근 처리 번호 ( 잠금 처리, 저장 처리, 앱갱신 이후에도 이어보기 처리 ) 값이 없으면 빈 값으로 전송하고 파일명과 제목으로 처리할것
     */
    public void callPlayer(String init_url, String title, String soon_time, String video_idx) {


        //이어보기 처리
        int soon_time_int;
        // Null or empty means start from the beginning. Non-numeric text makes parseInt throw
        // NumberFormatException.
        if (soon_time == null || soon_time.length() == 0) {
            soon_time_int = 0;
        } else {
            soon_time_int = Integer.parseInt(soon_time);
        }

        PlayerSzLocalData opts = new PlayerSzLocalData.Builder()
                .setVideoid(video_idx)
                .setPath(init_url)
                .setTitle(title)
                .setSoon_time(soon_time_int)
                .build();

        Intent intent = new Intent(ctx, PlayerActivity.class);
        // Lets startActivity work when ctx is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("local", opts);
        ctx.startActivity(intent);
    }


    /**
     * 다운로드된 파일을 기기에서 재생 ( 다운로드 모드로 실행 )
     * @param init_url 재생 경로
     * @param title    제목
     */
    public void callDownloadPlayer(String init_url, String title) {


        // No video id is set, and download mode always starts at position 0.
        PlayerSzLocalData opts = new PlayerSzLocalData.Builder()
                .setPath(init_url)
                .setTitle(title)
                .setSoon_time(0)
                .setIs_download(true)
                .build();

        Intent intent = new Intent(ctx, PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("local", opts);
        ctx.startActivity(intent);
    }


    /**
     * 웹뷰에서 연결 처리하는 플레이어 모드
     *
     * @param opts 웹뷰에서 전송
     */
    public void setPlayer(PlayerSzSetData opts) {

        this.opts = opts;
        // opts must not be null. productInfo_seq is used later for the purchase check and the
        // payment URL.
        now_product_seq = this.opts.product_seq;
        now_productInfo_seq = this.opts.productInfo_seq;

        //Cast 연결 중이면 Cast 재생
        if (oCastManager != null) {
            // Only a connected Cast session diverts playback. Otherwise the local player starts
            // with request code 500, and its result returns to act.
            if (oCastManager.mCastContext.getCastState() == CastState.CONNECTED) {

                // Each Cast request gets a new PlayerServerData. Its listener drives the rest of
                // the purchase and playback flow.
                oGetData = new PlayerServerData(act, ctx);
                oGetData.setListener(new getBuyCheckDataListener());

                setCastPlayer();
            }
            else {
                Intent intent = new Intent(ctx, PlayerActivity.class);
                intent.putExtra("opts", opts);
                act.startActivityForResult(intent, Common.PLAYER_ACTIVITY);
            }
        } else {
            Intent intent = new Intent(ctx, PlayerActivity.class);
            intent.putExtra("opts", opts);
            act.startActivityForResult(intent, Common.PLAYER_ACTIVITY);
        }
    }

    //접근처리
    private void setEventBus() {
        // Exceptions from EventBus, such as registering twice, are ignored. This makes repeated
        // Cast requests harmless.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
    }

    //접근제거
    private void delEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }


    // ------------------  Cast 처리 --------------------

    /**
     * Cast 실행 처리 구문
     */
    private void setCastPlayer() {

        // Registers before buyCheck so that a CastDataEvent posted during the purchase flow is
        // delivered here.
        setEventBus();

        // An empty productInfo_seq skips the purchase check, so nothing is cast.
        if (!now_productInfo_seq.equals(""))
            oGetData.buyCheck(now_productInfo_seq);
    }


    /**
     * EventBus 를 통한 데이터 수신
     *
     * @param event 각 상황별로 데이터 분리처리
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void castDataEventCallback(CastDataEvent event) {
        // Unregisters on the first event, so only one event is handled per setCastPlayer call.
        delEventBus();

        switch (event.type) {
            case "playerListCallVod":
                //플레이어 리스트 처리
                String productInfo_seq = event.productInfo_seq;
                // The picked episode is cast as a title is: its buy check, then the cast load.
                now_productInfo_seq = productInfo_seq;
                setCastPlayer();
                break;
            case "buyPageCall":
                //구매페이지 표시
                String home_go_url = event.home_go_url;
                // Shown as the web screen shows a go_url page: the main screen loads it.
                ((WebviewActivity) act).callHomeGoUrl(home_go_url);
                break;
            // After payment succeeds, an order is built with resume time "0", and its code is used
            // to fetch the Cast stream data.
            case "ctPaySuccessCall":

                //구매확인
                orderData = new PlayerSzOrderBuyData.Builder()
                        .setOrder_code(event.order_code)
                        .setTitle(event.title)
                        .setSoon_time("0")
                        .setProductInfo_seq(event.productInfo_seq)
                        .build();

                oGetData.getCastVodData(orderData.order_code);

                break;
        }
    }

    /**
     * Cast 웹 플레이어 실행
     *
     * @param data Cast 재생 데이터
     */
    private void callCastPlayer(CastSzData data) {

        // The start position comes from the first non-zero source: opts.cast_soon_time as given,
        // then data.soon_time * 1000, then orderData.soon_time * 1000 (for example, 90 gives
        // 90000). Any exception, such as a null orderData or non-numeric text, falls back to the
        // value reached so far, and casting still starts.
        int soon_time = 0;
        try {
            if (opts.cast_soon_time != 0) {
                soon_time = opts.cast_soon_time;
            } else if (data.soon_time != 0) {
                soon_time = data.soon_time;
                soon_time = soon_time * 1000;
            } else if (!orderData.soon_time.equals("") && !orderData.soon_time.equals("0")) {
                soon_time = Integer.parseInt(orderData.soon_time);
                soon_time = soon_time * 1000;
            }
        }catch (Exception e){}

        oCastManager.loadRemoteMedia(data, soon_time, true);
    }


    class getBuyCheckDataListener implements PlayerServerDataListener {

        @Override
        public void onSuccessCastVodData(CastSzData data) {
            callCastPlayer(data);
        }

        @Override
        public void onSuccessVodData(String url, String sprite_img) {
        }

        @Override
        public void onSuccessTrailer(String url) {
        }

        @Override
        public void onSuccessPreview(String url) {
        }

        @Override
        public void onSuccessBuyCheck(PlayerSzOrderBuyData data) {
            // A null result means there is no purchase, so the payment popup opens with is_cast
            // "Y". Otherwise the returned order code fetches the Cast stream.
            if (data == null) {
                //Cast 구매요청
                String url = ctBuy_url + "?productInfo_seq=" + now_productInfo_seq;

                Intent intent = new Intent(act, PlayerPopupActivity.class);
                intent.putExtra("type", "ctx_pay");
                intent.putExtra("url", url);
                intent.putExtra("is_cast", "Y");
                act.startActivity(intent);

            } else {
                orderData = data;
                oGetData.getCastVodData(orderData.order_code);
            }
        }

        @Override
        public void onSuccessPlaylistNextData(String title, String productInfo_seq, String img) {
        }

        @Override
        public void onSuccessRecommendView(String product_seq, String productInfo_seq, String title, String st_url, String img) {

        }

        @Override
        public void onError() {
            errorAlert();
        }

        @Override
        public void onNotLogin() {

        }
    }

    private void errorAlert() {
        Common.alert(act, act.getString(R.string.errordata), new Common.AlertCallback() {
            @Override
            public void check(Boolean key) {
            }
        });
    }


    /**
     * Payload posted through EventBus. The type field selects the branch in castDataEventCallback.
     */
    public static class CastDataEvent {

        public final String order_code;
        public final String productInfo_seq;
        public final String title;
        public final String type;
        public final String home_go_url;

        public CastDataEvent(String type, String productInfo_seq, String order_code, String title, String home_go_url) {
            this.type = type;
            this.productInfo_seq = productInfo_seq;
            this.order_code = order_code;
            this.title = title;
            this.home_go_url = home_go_url;
        }
    }

}
