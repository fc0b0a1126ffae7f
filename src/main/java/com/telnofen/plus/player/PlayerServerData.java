/*
 * Fetches player data from storeFoxPlayer endpoints on the web_url host and reports it through a
 * PlayerServerDataListener. Each public request method builds a query URL and calls getServer with
 * a tag. getServer runs one Volley GET at a time and passes the body, chosen by tag, to a parser
 * that reads the Gson "result" and "data" fields and calls the matching success callback. Any
 * result other than "success" goes to checkError, which calls onNotLogin or onError, and many
 * failure paths also log the call URL and body through errorPost. setSoonTime is separate: it
 * fires an AsyncHttpClient GET and ignores the outcome. setListener must be called before any
 * request, since every callback goes to the listener.
 */
package com.telnofen.plus.player;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telnofen.plus.R;
import com.telnofen.plus.chormecast.data.CastSzData;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.hlper.ErrorLog;
import com.telnofen.plus.player.data.PlayerSzOrderBuyData;
import com.telnofen.plus.player.data.PlayerSzSetData;
import com.telnofen.plus.player.listener.PlayerServerDataListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerServerData {

    private Activity act;
    private Context ctx;

    /**
     * Replaced on every accepted getServer call and stopped by that call's response or error
     * listener.
     */
    private RequestQueue queue;

    private String main_url;
    /**
     * Set when getServer accepts a request and cleared only in its Volley listeners; while it is
     * true, further getServer calls are dropped.
     */
    private boolean is_loading = false;

    private PlayerSzSetData opts;
    /**
     * URL of the most recent accepted request, written into every errorPost log. Only one request
     * runs at a time, so it matches the response being parsed.
     */
    private String call_url;

    private PlayerServerDataListener oPlayerServerDataListener;

    public PlayerServerData(Activity act, Context ctx){
        this.act = act;
        this.ctx = ctx;
        // Prepended to every request path built below.
        this.main_url = act.getString(R.string.web_url);
    }

    public void setListener(PlayerServerDataListener _oPlayerServerDataListener){
        oPlayerServerDataListener = _oPlayerServerDataListener;
    }

    public void getRecommendView(String product_seq){

        // Arguments are concatenated without URL encoding, here and in the other request methods,
        // so values must already be valid in a query string.
        String url = "/storeFoxPlayer/cfVideojs?api=getRecommendAPP&product_seq="+product_seq;

        getServer(main_url+url, "getRecommendView");
    }

    public void getPlaylistNextData(String product_seq, String productInfo_seq){

        String url = "/storeFoxPlayer/cfVideojs?api=getPlayListNextVodInfo&product_seq="+product_seq+"&sel_productInfo_seq="+productInfo_seq;

        getServer(main_url+url, "getPlaylistNextData");
    }

    public void getVodData(String order_code){
        // The tag "vodData" routes the response to parserVodData; mob_size is always sent as 1000.
        String url = "/storeFoxPlayer/cfVideojs?api=getStreaming&mob_size=1000&order_code="+order_code;
        getServer(main_url+url, "vodData");
    }

    public void getCastVodData(String order_code){
        // Parsed by parserCastVodData, whose exceptions are caught in getServer's response
        // listener.
        String url = "/storeFoxPlayer/cfVideojs?api=getCastStreaming&order_code="+order_code;
        getServer(main_url+url, "castVodData");
    }

    public void buyCheck(String productInfo_seq){
        String url = "/storeFoxPlayer/cfVideojs?api=getBuyCheck&productInfo_seq="+productInfo_seq;
        getServer(main_url+url, "buyCheck");
    }

    public void previewCheck(String product_seq, String productInfo_seq){
        String url = "/storeFoxPlayer/cfVideojs?api=getPreview&productInfo_seq="+productInfo_seq+"&product_seq="+product_seq;
        getServer(main_url+url, "previewCheck");
    }

    public void setSoonTime(String order_code, int soon_time, int play_time){
        // Overload that reports the position as not finished (is_end "N").
        setSoonTime(order_code, soon_time, play_time, false);
    }

    public void setSoonTime(String order_code, int soon_time, int play_time, boolean is_end){
        
        // Integer division truncates toward zero: 125900 becomes 125, and -1500 becomes -1, which
        // the check below clamps to 0.
        int send_soon_time = (soon_time/1000);
        if(send_soon_time < 0){
            send_soon_time = 0;
        }
        
        String is_end_str = "N";
        if(is_end){
            is_end_str = "Y";
        }
        
        // play_time is sent as passed, without the division applied to soon_time.
        String url = main_url+"/storeFoxContentsBuy/setSoonTime?order_code="+order_code+"&soon_time="+send_soon_time+"&play_time="+play_time+"&is_end="+is_end_str;
        
        sendSoonTime(url);
    }
    
    /**
     * Fire-and-forget: a new client per call with empty handlers, so success and failure are both
     * ignored. It does not touch is_loading, so it can run while a getServer request is pending.
     */
    private void sendSoonTime(String url){

        try{

            AsyncHttpClient client = new AsyncHttpClient();

            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess (int statusCode, Header[] headers, byte[] responseBody){

                }

                @Override
                public void onFailure (int statusCode, Header[] headers, byte[] responseBody, Throwable
                        error){

                }
            });

        } catch(Exception e) {
        }
    }

    public void getTrailerData(PlayerSzSetData oSet){
        // Stores oSet in opts, then requests the trailer using oSet's metadata_type and
        // metadata_seq.
        opts = oSet;
        String url = "/storeFoxPlayer/cfVideojs?api=getTrailerr&metadata_type="+oSet.metadata_type+"&metadata_seq="+oSet.metadata_seq;

        getServer(main_url+url, "trailer");
    }

    /**
     * While a request is pending, further calls are dropped silently and no listener callback
     * fires for them. is_loading is cleared only in the response and error listeners. A new
     * RequestQueue is created for every accepted call and stopped there, before the listener can
     * start the next one.
     */
    public void getServer(String callUrl, final String type){

        // a request is already in flight; drop this one
        if(is_loading){
            return;
        }
        is_loading = true;

        // newRequestQueue creates and starts a fresh queue for this single request.
        queue = Volley.newRequestQueue(act);

        call_url = callUrl;

        // Volley delivers both listeners on the main thread, so listener callbacks made by the
        // parsers also run there.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, callUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // is_loading is cleared and the queue stopped before parsing, so a listener
                // callback can start the next request right away.
                is_loading = false;
                queue.stop();

                // Every tag produced in this class has a case. Any other tag passed to the public
                // getServer gets no callback, though is_loading is still cleared.
                switch (type){
                    case "vodData":
                        parserVodData(response);
                        break;
                    case "trailer":
                        parserTrailerData(response);
                        break;
                    case "previewCheck":
                        parserPreviewData(response);
                        break;
                    case "buyCheck":
                        parserBuyCheck(response);
                        break;
                    case "castVodData":
                        // parserCastVodData is the only parser without its own catch, so this
                        // block turns its exceptions into a log plus onError.
                        try {
                            parserCastVodData(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorPost(response);
                            oPlayerServerDataListener.onError();
                        }
                        break;
                    case "getRecommendView":
                        parsergetRecommendView(response);
                        break;
                    case "getPlaylistNextData":
                        parserPlaylistNextData(response);
                        break;
                }
                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                is_loading = false;
                queue.stop();

                // The log text includes the VolleyError's string form.
                errorPost("서버요청 에러 :"+error);

                oPlayerServerDataListener.onError();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return getHeaderData();
            }
        };

        // 10000 ms initial timeout and 2 retries with the default backoff multiplier, so up to
        // three attempts are made before onErrorResponse runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }
    
    /**
     * Supplies Common's header map to every getServer request through the overridden getHeaders.
     */
    private Map<String, String> getHeaderData(){
        return Common.getHeaderData();
    }

    /**
     * On success, a missing title, productInfo_seq or img gives onSuccessPlaylistNextData three
     * empty strings. A malformed body or missing "result" is only printed, with no listener call.
     */
    private void parserPlaylistNextData(String data){
        try {
            
            JsonParser jParser = new JsonParser();
            
            JsonElement element = jParser.parse(data);

            String result = element.getAsJsonObject().get("result").getAsString();

            if(result.equals("success")){
                try {

                    JsonElement content_list = element.getAsJsonObject().get("data");

                    String title = content_list.getAsJsonObject().get("title").getAsString();
                    String productInfo_seq = content_list.getAsJsonObject().get("productInfo_seq").getAsString();
                    String img = content_list.getAsJsonObject().get("img").getAsString();

                    oPlayerServerDataListener.onSuccessPlaylistNextData(title, productInfo_seq, img);

                } catch (Exception e) {
                    e.printStackTrace();
                    oPlayerServerDataListener.onSuccessPlaylistNextData("", "", "");
                }
            }else{
                checkError(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * On success, any missing or non-string field ends in onSuccessBuyCheck(null), so the listener
     * must accept null. A malformed body ends in errorPost and onError.
     */
    private void parserBuyCheck(String data){
        
        try {
            
            JsonParser jParser = new JsonParser();
            
            JsonElement element = jParser.parse(data);

            String result = element.getAsJsonObject().get("result").getAsString();

            if(result.equals("success")){

                PlayerSzOrderBuyData.Builder oSz = new PlayerSzOrderBuyData.Builder();

                JsonElement content_list = element.getAsJsonObject().get("data");

                try {

                    String soon_time = "0";

                    // A JSON null soon_time keeps the default "0". An absent key makes get return
                    // null, which throws here and leads to onSuccessBuyCheck(null).
                    if(!content_list.getAsJsonObject().get("soon_time").isJsonNull()){
                        soon_time = content_list.getAsJsonObject().get("soon_time").getAsString();
                    }

                    oSz.order_code = content_list.getAsJsonObject().get("order_code").getAsString();
                    oSz.title = content_list.getAsJsonObject().get("title").getAsString();
                    oSz.soon_time = soon_time;
                    oSz.productInfo_seq = content_list.getAsJsonObject().get("productInfo_seq").getAsString();

                    oPlayerServerDataListener.onSuccessBuyCheck(oSz.build());

                } catch (Exception e) {
                    oPlayerServerDataListener.onSuccessBuyCheck(null);
                }
            }else{
                checkError(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorPost(data);
            oPlayerServerDataListener.onError();
        }
    }

    /**
     * st_url is required and sprite_img optional: st_url is read first, so a missing sprite_img
     * keeps st_url and leaves sprite_img as "". A missing st_url leaves it "", which is reported
     * as an error.
     */
    private void parserVodData(String data){
        try {
            
            JsonParser jParser = new JsonParser();
            
            JsonElement element = jParser.parse(data);

            String result = element.getAsJsonObject().get("result").getAsString();

            if(result.equals("success")){

                JsonElement content_list = element.getAsJsonObject().get("data");

                String st_url = "";
                String sprite_img = "";

                try {
                    st_url = content_list.getAsJsonObject().get("st_url").getAsString();
                    sprite_img = content_list.getAsJsonObject().get("sprite_img").getAsString();
                } catch (Exception e) { }

                if(!st_url.equals("")){
                    oPlayerServerDataListener.onSuccessVodData(st_url, sprite_img);
                }else{
                    errorPost(data);
                    oPlayerServerDataListener.onError();
                }
            }else{
                checkError(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorPost(data);
            oPlayerServerDataListener.onError();
        }
    }

    /**
     * Nothing here catches exceptions. A malformed body, a missing field or a non-numeric count
     * throws to onResponse, which reports it through onError as the other parsers do.
     */
    private void parserCastVodData(String data){

        JsonParser jParser = new JsonParser();

        JsonElement element = jParser.parse(data);

        String result = element.getAsJsonObject().get("result").getAsString();

        if(result.equals("success")){

            JsonElement content_list = element.getAsJsonObject().get("data");

            CastSzData.Builder oSet = new CastSzData.Builder();

            oSet.title = content_list.getAsJsonObject().get("title").getAsString();
            oSet.subTitle = content_list.getAsJsonObject().get("subTitle").getAsString();
            oSet.url = content_list.getAsJsonObject().get("url").getAsString();
            oSet.imgUrl = content_list.getAsJsonObject().get("imgUrl").getAsString();
            oSet.bigImageUrl = content_list.getAsJsonObject().get("bigImageUrl").getAsString();
            oSet.metadata_type = content_list.getAsJsonObject().get("metadata_type").getAsString();
            oSet.productInfo_seq = content_list.getAsJsonObject().get("productInfo_seq").getAsString();
            oSet.order_code = content_list.getAsJsonObject().get("order_code").getAsString();
            oSet.product_seq = content_list.getAsJsonObject().get("product_seq").getAsString();
            oSet.nextvod_viewtime = content_list.getAsJsonObject().get("nextvod_viewtime").getAsInt();
            oSet.content_type = content_list.getAsJsonObject().get("content_type").getAsString();
            oSet.soon_time = content_list.getAsJsonObject().get("soon_time").getAsInt();

            oPlayerServerDataListener.onSuccessCastVodData(oSet.build());
        }else{
            checkError(data);
        }

    }

    /**
     * Same flow as parserVodData with st_url as the only field; an empty or missing st_url is
     * logged and reported through onError.
     */
    private void parserTrailerData(String data){
        try {
            
            JsonParser jParser = new JsonParser();
            
            JsonElement element = jParser.parse(data);

            String result = element.getAsJsonObject().get("result").getAsString();

            if(result.equals("success")){

                JsonElement content_list = element.getAsJsonObject().get("data");

                String st_url = "";

                try {
                    st_url = content_list.getAsJsonObject().get("st_url").getAsString();
                } catch (Exception e) { }

                if(!st_url.equals("")) {
                    oPlayerServerDataListener.onSuccessTrailer(st_url);
                }else{
                    errorPost(data);
                    oPlayerServerDataListener.onError();
                }

            }else{
                checkError(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorPost(data);
            oPlayerServerDataListener.onError();
        }
    }


    /**
     * Unlike the VOD and trailer parsers, an empty or missing st_url is not an error:
     * onSuccessPreview receives "".
     */
    private void parserPreviewData(String data){
        try {

            JsonParser jParser = new JsonParser();

            JsonElement element = jParser.parse(data);

            String result = element.getAsJsonObject().get("result").getAsString();

            if(result.equals("success")){

                JsonElement content_list = element.getAsJsonObject().get("data");

                String st_url = "";

                try {
                    st_url = content_list.getAsJsonObject().get("st_url").getAsString();
                } catch (Exception e) { }

                if(!st_url.equals("")) {
                    oPlayerServerDataListener.onSuccessPreview(st_url);
                }else{
                    oPlayerServerDataListener.onSuccessPreview("");
                }

            }else{
                checkError(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorPost(data);
            oPlayerServerDataListener.onError();
        }
    }

    /**
     * Fields are read in order with st_url first, so a later missing field still leaves st_url
     * set. For example, with no "img" the callback receives every value except an empty
     * productInfo_img. Outer exceptions are only printed.
     */
    private void parsergetRecommendView(String data){
        try {

            JsonParser jParser = new JsonParser();

            JsonElement element = jParser.parse(data);

            String result = element.getAsJsonObject().get("result").getAsString();

            if(result.equals("success")){

                JsonElement content_list = element.getAsJsonObject().get("data");

                String st_url = "";
                String title = "";
                String product_seq = "";
                String productInfo_seq = "";
                String productInfo_img = "";

                try {
                    st_url = content_list.getAsJsonObject().get("st_url").getAsString();
                    title = content_list.getAsJsonObject().get("title").getAsString();
                    product_seq = content_list.getAsJsonObject().get("product_seq").getAsString();
                    productInfo_seq = content_list.getAsJsonObject().get("productInfo_seq").getAsString();
                    productInfo_img = content_list.getAsJsonObject().get("img").getAsString();
                } catch (Exception e) { }

                if(!st_url.equals("")) {
                    oPlayerServerDataListener.onSuccessRecommendView(product_seq, productInfo_seq, title, st_url, productInfo_img);
                }else{
                    oPlayerServerDataListener.onSuccessRecommendView("", "", "", "", "");
                }

            }else{
                checkError(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses the body again. Only result "error" with data.msg "notLogin" calls onNotLogin; any
     * other message, any other result value, or a parse failure logs through errorPost and calls
     * onError.
     */
    private void checkError(String data){

        try {
            
            JsonParser jParser = new JsonParser();
            
            JsonElement element = jParser.parse(data);


            String result = element.getAsJsonObject().get("result").getAsString();

            if(result.equals("error")){

                JsonElement content_list = element.getAsJsonObject().get("data");

                JsonElement err_data = content_list.getAsJsonObject();

                String err_message = err_data.getAsJsonObject().get("msg").getAsString();

                if(err_message.equals("notLogin")){
                    oPlayerServerDataListener.onNotLogin();
                }else{
                    errorPost(data);
                    oPlayerServerDataListener.onError();
                }

            }else{
                errorPost(data);
                oPlayerServerDataListener.onError();
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorPost(data);
            oPlayerServerDataListener.onError();
        }
    }
    
    /**
     * Logs a JSON object with keys "call url" and "response" through ErrorLog; a JSONException
     * from building it is only printed.
     */
    private void errorPost(String data){
        JSONObject err_data = new JSONObject();
        try {
            err_data.put("call url", call_url);
            err_data.put("response", data);

            new ErrorLog(ctx).setLog("error", "플레이어 PlayerServerData 오류", err_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
}
