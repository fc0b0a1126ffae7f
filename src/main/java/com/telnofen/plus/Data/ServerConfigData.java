/*
 * Parses the server config response into a lazily created shared instance. set wraps parse and
 * turns any exception into false. parse requires result to be "success", then reads data.info into
 * an InfoData, which it stores both in info and in Common.serverConfig.
 */
package com.telnofen.plus.Data;

import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.hlper.Common;

import org.json.JSONObject;

public class ServerConfigData {
	private static final  String TAG  = BaseApplication.TAG;
    
    public InfoData info; 

    public static ServerConfigData gi() {
        if(instance == null) {
            instance = new ServerConfigData();
        }
        return instance;
    }
    /**
     * On false, info keeps whatever value it held before.
     */
    public boolean set(JSONObject object) {
    	try{
    		return this.parse(object);
    	}catch(Exception e){
    		return false;
    	}
    }
    private boolean parse(JSONObject object) throws Exception {
		// The String cast throws if result is not a JSON string, and set then returns false.
		String result = (String)object.get("result");
		if(result.equals("success")==true){
			JSONObject data = (JSONObject)object.get("data");
			JSONObject row = (JSONObject)data.get("info");	
			// InfoData is built before either assignment, so a failing constructor leaves both
			// references unchanged.
			Common.serverConfig = this.info = new InfoData(row);
			return true;
        }else{
        	return false;
        }
    } 

    private static ServerConfigData instance = null;
    
    public class InfoData {
        public String version_code;
        public String compulsion_update;
        public String update_msg;
        public String update_url;
        public String splash_img;
        public String is_player_ad;
        public String is_trailer_ad;
        public String is_preview_ad;

        /**
         * Every key must be present and hold a string; a missing key makes get throw, and an
         * unquoted value such as 8 fails the cast.
         */
        public InfoData(JSONObject object) throws Exception {
            this.version_code = (String) object.get("version_code");
            this.compulsion_update = (String) object.get("compulsion_update");
            this.update_msg = (String) object.get("update_msg");
            this.update_url = (String) object.get("update_url");
            this.splash_img = (String) object.get("splash_img");
            this.is_player_ad = (String) object.get("is_player_ad");
            this.is_trailer_ad = (String) object.get("is_trailer_ad");
            this.is_preview_ad = (String) object.get("is_preview_ad");
        }
    }
}
