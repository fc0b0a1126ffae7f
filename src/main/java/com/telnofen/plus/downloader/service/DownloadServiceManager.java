/*
 * Keeps one process-wide binding to DownloadService. The first getNewService call binds with
 * BIND_AUTO_CREATE, which creates the service if needed, and later calls return the same instance
 * whatever context they pass. getService returns null until onServiceConnected delivers the
 * binder, and again after a disconnect. Callers therefore check it or set onConnected.
 */
package com.telnofen.plus.downloader.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telnofen.plus.base.BaseApplication;

public class DownloadServiceManager {

	private static final String TAG = BaseApplication.TAG;
 
	public enum ConnectionState {

		CONNECTED,
		CONNECTING, 
		DISCONNECTED,
		DISCONNECTING;

	}

    private static DownloadServiceManager instance;
	protected ConnectionState service_state;
	protected DownloadService oDownloadService;
	protected Context ctx;
	// Run when the service connects: set by the download tab that asked before it did.
	public Runnable onConnected;
 
	private ServiceConnection oConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {

			try {
				setState(ConnectionState.CONNECTED);
				oDownloadService = ((DownloadService.DownloadBinder) service).getService();
				// This runs on each connect, including a reconnect after the service restarts.
				// Exceptions from it are swallowed.
				if (onConnected != null) onConnected.run();
			
			} catch (Exception ignored) {


			}

		}

		public void onServiceDisconnected(ComponentName name) {


			// Clearing the reference makes getService return null until the next connect.
			oDownloadService = null;

			setState(ConnectionState.DISCONNECTED);

		}

	};

	private DownloadServiceManager(Context context) {

		
		this.ctx = context;

		// The state reads CONNECTING until onServiceConnected runs.
		setState(ConnectionState.CONNECTING);

 
		this.ctx.bindService(new Intent(this.ctx, DownloadService.class),
				oConnection, Context.BIND_AUTO_CREATE);

	}

	public DownloadService getService() {
		return oDownloadService;

	}
	
	public static DownloadServiceManager getNewService(Context context) {
		

		// The context passed on the first call is the one kept and bound; it is ignored on later
		// calls.
		if (instance == null) {
			instance = new DownloadServiceManager(context);

		}

		return instance;

	}
	
	
	protected void setState(ConnectionState state) {

		this.service_state = state;
        

	}
}
