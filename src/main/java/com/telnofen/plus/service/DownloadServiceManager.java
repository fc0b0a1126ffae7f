/*
 * Keeps one process-wide binding to DownloadService and exposes the bound instance. getNewService
 * creates the manager on first use, and the constructor binds with BIND_AUTO_CREATE. The
 * connection callback stores the service later, so getService returns null until binding completes
 * and again after a disconnect.
 */
package com.telnofen.plus.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.telnofen.plus.base.BaseApplication;

public class DownloadServiceManager
{
	private static final String TAG=BaseApplication.TAG;
	/**
	 * This code only ever passes CONNECTED and DISCONNECTED to setState.
	 */
	public enum ConnectionState
	{
		CONNECTED, CONNECTING,
		DISCONNECTED, DISCONNECTING
	}

	/**
	 * Context from the first getNewService call; contexts passed on later calls are ignored.
	 */
	protected Context ctx;
	protected DownloadService oDownloadService;
	protected ConnectionState service_state;

	private static DownloadServiceManager instance;

	public DownloadService getService()
	{
		return oDownloadService;
	}


	private ServiceConnection oConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			try{
				setState(ConnectionState.CONNECTED);
				// The cast works only for a binder from this process's DownloadService. On
				// failure, the error is logged and the reference stays unset.
				oDownloadService = ((DownloadService.DownloadBinder)service).getService();
			}catch(Exception e)
			{
				Log.e(TAG, "서비스 바인드 ERROR");
			}
		}
		public void onServiceDisconnected(ComponentName className)
		{
			oDownloadService = null;
			setState(ConnectionState.DISCONNECTED);
		}
	};

	public static DownloadServiceManager getNewService(Context ctx)
	{
		if(instance == null)
			instance = new DownloadServiceManager(ctx);

		return instance;
	}

	private DownloadServiceManager(Context ctx)
	{
		this.ctx = ctx;

		setState(ConnectionState.CONNECTED);
		this.ctx.bindService(new Intent(this.ctx, DownloadService.class), oConnection	, Context.BIND_AUTO_CREATE);
	}

	protected void setState(ConnectionState connectionState) {
	    service_state = connectionState;
	}
}
