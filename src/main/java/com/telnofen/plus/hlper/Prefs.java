/*
 * Wraps the default SharedPreferences in one shared instance for reading and writing string values
 * and the app's three settings.
 */
package com.telnofen.plus.hlper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telnofen.plus.Data.SettingData;

public class Prefs {
    
    private static SharedPreferences prefs;
    private static Prefs instance = null;
    public Context ctx;

    public Prefs(Context context) {
        ctx = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);  
    }

    /**
     * The first context passed is the one kept. prefs is static, so the static del works only
     * after gi has run once.
     */
    public static Prefs gi(Context c) {
        if(instance == null) {
            instance = new Prefs(c);
        }
        return instance;
    }    
    
    public void set(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }  
    
    public static void del(String key) {
        SharedPreferences.Editor editor = prefs.edit();   
        editor.remove(key);   
        editor.commit();
    }  

    public SettingData getSetting(){
        String config_wifi_only = this.get("config_wifi_only");
        String config_gcm = this.get("config_gcm");
        String first_downloadbox = this.get("first_downloadbox");
        // Only config_wifi_only decides whether this is the first run. When it is absent, the
        // defaults N, Y, N are saved and returned. Otherwise the stored values come back as they
        // are, possibly null.
        if(config_wifi_only == null){
            this.set("config_wifi_only","N");
            this.set("config_gcm","Y");
            this.set("first_downloadbox","N");
            return new SettingData("N","Y","N");
        } else {
            return new SettingData(config_wifi_only,config_gcm,first_downloadbox);
        }
    }
}
