/*
 * Holds app-wide state in static fields and offers small helpers: time and size formatting, URL
 * completion, request headers built from device data, and one-button or yes/no dialogs that report
 * back through callbacks. initalize must run once before getHeaderData is used. It stores the
 * context, creates the synchronized collections, reads the network status, fills the agent JSON
 * and loads the wifi-only flag from Prefs.
 */
package com.telnofen.plus.hlper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.telnofen.plus.Data.ServerConfigData;
import com.telnofen.plus.Data.SettingData;
import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.network.NetworkCheck;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    public static String g_key;
    public static String meb_id;
    public static int ver_code = 0;
    public static String nav_menu ="";
    public static String nav_prev_menu ="";
    /**
     * These collections stay null until the constructor runs. Each is wrapped as synchronized so
     * threads can share it, but iterating one still needs a lock on that collection.
     */
    public static List videoList;
    public static List<com.telnofen.plus.downloader.data.DownloaderData> downloadList;
    public static Map<String, com.telnofen.plus.downloader.adpter.DownloadAsync> downloadTaskMap;
    public static Map<Integer, android.graphics.Bitmap> imageMap;
    public static boolean config_wifi_only; //와이파이 ON 설정
    public static boolean is_set_config = false;
    public static boolean cast_min_ctr_view = false;
    public static boolean is_cast_api = false;
    public static boolean is_cast = false;
    public static boolean is_view_bottom_sheet = false;
    public static boolean isVodLoad = false;
    public static boolean is_manger_check = true;
    public static boolean network_change = false;
    public static String orgAgent;
    public static String home_go_url = "";
    public static boolean is_web_first;
    public static int statusHeight = 0;
    public static boolean is_pay_model = false;
    public static final int SEARCH_ACT_CODE = 100;
    public static final int MODAL_ACT_CODE = 200;
    public static final int SEARCH_MODAL_ACT_CODE = 300;
    public static final int CT_PAY_POPUP = 400;
    public static final int PLAYER_ACTIVITY = 500;
    public static final int CAST_RESULT = 600;
    public static final int MODAL_PAY_ACT_CODE = 700;
    public static WebView oMainWebview;
    public static int is_network = 0;
    public static ServerConfigData.InfoData serverConfig = null;
    public static JSONObject agent;//유저의 에이전트 정보 ex) 핸드폰 모델명등
    public static String AMK;
    public static boolean IS_PAUSE_RESUME = true;
    private static final String TAG = BaseApplication.TAG;

    private static Common instance=null;
    private static Context ctx;

    /**
     * Building a second instance replaces every shared collection with an empty one. initalize
     * guards against this by constructing only once.
     */
    public Common(Context ctx){
        this.ctx = ctx;

        downloadList = Collections.synchronizedList(new ArrayList<>());
        videoList = Collections.synchronizedList(new ArrayList());

        downloadTaskMap = Collections.synchronizedMap(new HashMap<>());
        imageMap = Collections.synchronizedMap(new HashMap<>());
        Common.is_network = NetworkCheck.gi(ctx).getConnectivityStatus();
        this.setAgent();
    }



    /**
     * Builds a fresh map on each call from the current static values, so ver_code, statusHeight
     * and orgAgent must be set first or they go out as 0 or null. The cookie is whatever the
     * WebView cookie store holds for the configured web URL.
     */
    public static Map<String, String> getHeaderData(){
        Map<String, String> params = new HashMap<String, String>();
        String url = ctx.getString(R.string.web_url);
        String cookieString = CookieManager.getInstance().getCookie(url);

        params.put("app_name", "telnofen_v7");
        params.put("ver_code", String.valueOf(Common.ver_code));
        params.put("agent", Common.agent.toString());
        params.put("status_height", String.valueOf(Common.statusHeight));
        params.put("user_agent", Common.orgAgent);
        params.put("cookie", cookieString);

        return params;
    }

    public void setAgent(){
        Common.agent = new JSONObject();
        String mobile_model = Build.MODEL;
        String sdk_version = Build.VERSION.RELEASE;
        int sdk_api = Build.VERSION.SDK_INT;

        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(ctx.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String carrier_name = ((TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();

        try {
            Common.agent.put("device_model",mobile_model);
            Common.agent.put("sdk_version",sdk_version);
            Common.agent.put("sdk_api",sdk_api);
            Common.agent.put("version",pi.versionName);
            Common.agent.put("telephone",carrier_name);
            Common.agent.put("memmory",Debug.getGlobalFreedSize());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call does any work, so the first context passed is the one kept. The
     * wifi-only flag becomes true only for the exact string Y; N or any other value gives false.
     */
    public static void initalize(Context ctx) {
        if(instance == null) {
            instance = new Common(ctx);

            SettingData data = Prefs.gi(ctx).getSetting();
            if(data.config_wifi_only.equals("Y")){
                Common.config_wifi_only = true;
            } else {
                Common.config_wifi_only = false;
            }
        }
    }

    /**
     * 밀리초를 HH:mm:ss 형식의 문자열로 변환
     */
    public static String getTimeFromSeconds(long milliSec) {
        // Despite the name, the input is milliseconds. For example, 3725000 becomes 3725 seconds,
        // which gives hour 01 and remain 125, then 02 minutes and 05 seconds, so the result is
        // 01:02:05. Hours are not capped at 24.
        long sec = milliSec/1000;
        String hour_string = String.format("%02d", (int) sec / 3600);
        long remain = sec%3600;
        String min_string = String.format("%02d", (int) remain / 60);
        String sec_string = String.format("%02d", (int) remain % 60);
        return hour_string + ":" + min_string + ":" + sec_string;
    }


    public static String getDownTimeFromSeconds(long seconds) {
        int left = (int) (seconds % 3600);
        int hour = (int) seconds / 3600;
        int min = left / 60;
        int sec = left % 60;
        String time_string = "";
        if(hour != 0) time_string += hour + "시간";
        if(min != 0) time_string += min + "분";
        // Hours and minutes are left out when they are zero, and one second is always added. For
        // 3725 seconds: hour 1, left 125, min 2, sec 5. sec + 1 is added as a number before the
        // unit is appended, giving 1시간2분6초, while 0 seconds gives 1초.
        time_string += sec + 1 + "초";
        return time_string;
    }


    public static String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        // digitGroups is the power of 1024 just below the size. For 1536 the log ratio is about
        // 1.06, so the group is 1, 1536/1024 is 1.5 and the result is 1.5kB. Values under 1024
        // stay in group 0 and show bytes.
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + units[digitGroups];
    }

    public static String ptCheckUrl(String url){
        if(url == null) return url;
        if(url.equals("")) return url;
        if(!(url.contains("http://") || url.contains("https://"))) return "http:" + url;
        return url;
    }

    private static AlertCallback alert_check;
    public static void alert(Activity activity, String message, AlertCallback cb){
        // The callback is stored in a shared static field that the click listener reads when
        // tapped, so the one invoked is the callback from the most recent call. If the activity is
        // finishing, no dialog is shown and the callback never fires.
        alert_check = cb;
        if(!(activity.isFinishing())) {
        new AlertDialog.Builder(activity,R.style.MyDialogTheme).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alert_check.check(true);
            }
        }).setCancelable(false).create()
                .show();
        }
    }
    private static ConfirmCallback confirm_check;
    public static void confirm(Context context, String message, ConfirmCallback cb) {
        // This uses the same shared-field pattern as alert: yes reports true and no reports false.
        // The dialog cannot be cancelled, so once shown exactly one of the two fires.
        confirm_check = cb;

        String yes = context.getString(R.string.yes);
        String no = context.getString(R.string.no);

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyDialogTheme);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                confirm_check.check(true);
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confirm_check.check(false);
            }
        });
        builder.create().show();
    }
    public static String getAppVersionName(Context context) {
        // Returns null when the package info cannot be read, because any exception is swallowed.
        String versionName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public interface AlertCallback{
        public void check(Boolean is_check);
    }

    public interface ConfirmCallback{
        public void check(Boolean is_check);
    }
}
