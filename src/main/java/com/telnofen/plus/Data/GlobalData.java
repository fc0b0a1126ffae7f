/*
 * Holds a lazily created shared instance with a config string and a fixed log tag; gi builds that
 * instance with new rather than taking one from the system.
 */
package com.telnofen.plus.Data;

import android.app.Application;

public class GlobalData extends Application{
	private String config;
	private static GlobalData instance = null;
	private static String TAG = ""+"[[무비허브]]";
	
	public static synchronized GlobalData gi() {
		if(instance == null) {
			instance = new GlobalData();
		}
		return instance;
	}
	//--------------------------------------
	public static String getTAG() {
		return TAG;
	}
	//--------------------------------------
	public void setConfig(String config) {
		this.config = config;
	}

}
