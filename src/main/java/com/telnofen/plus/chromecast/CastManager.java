/*
 * Wraps the Cast companion library for video casting. gi hands out one shared CastManager, and
 * initialize must run once to configure and start the library's VideoCastManager with the app id
 * from resources. buildMediaInfo turns a title, media URL and two images into a playable
 * MediaInfo, and loadQueue sends a queue of such items to the receiver. loadQueue reads the
 * library-wide VideoCastManager instance that initialize sets up, so initialize has to come first.
 */
package com.telnofen.plus.chromecast;

import android.content.Context;
import android.net.Uri;

import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;
import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CastManager {

	/**
	 * Key under which buildMediaInfo stores the subTitle text in the item's custom data JSON.
	 */
	public static final String KEY_DESCRIPTION = "description";
	public static final double VOLUME_INCREMENT = 0.05;
	public static final int PRELOAD_TIME_S = 20;
	/**
	 * Null until initialize runs.
	 */
	private VideoCastManager mCastManager;
	public Context ctx;
	private static CastManager instance;
	private static final String TAG = BaseApplication.TAG;
	
	/**
	 * Empty until initialize reads it from the CAST_APP_ID string resource; the library is
	 * configured with this id.
	 */
	private static String APPLICATION_ID = ""; 

	/**
	 * Creates the instance on the first call only; the context passed on later calls is ignored,
	 * so the first caller's context is kept from then on.
	 */
	public static CastManager gi(Context context) {
		if (instance == null) {
			instance = new CastManager(context);
		}
		 
		return instance;
	}

	 
	public CastManager(Context context) {
		this.ctx = context; 
	}
	
	public void initialize()
	{ 
		APPLICATION_ID = ctx.getString(R.string.CAST_APP_ID); 
		CastConfiguration options = new CastConfiguration.Builder(APPLICATION_ID)
				.enableAutoReconnect()
				.enableCaptionManagement()
				.enableDebug()
				.enableLockScreen()
				.enableNotification()
				.enableWifiReconnection()
				.setCastControllerImmersive(true)
				.setLaunchOptions(false, Locale.getDefault())
				.setNextPrevVisibilityPolicy(2)
				.addNotificationAction(5, false) 
				.addNotificationAction(1, true)
				.addNotificationAction(4, true)
				.setForwardStep(10).build();
		// Must come before getInstance below, which returns the instance this call sets up.
		VideoCastManager.initialize(this.ctx, options);
		 
		 
		mCastManager = VideoCastManager.getInstance(); // 캐스트 매니저 초기화
	}
	 
	/**
	 * Builds a buffered movie item. subTitle goes into custom data under "description"; the
	 * metadata subtitle is fixed. Images are added in order: imgUrl first, then postImgUrl.
	 */
	public MediaInfo buildMediaInfo(String title, String subTitle, String mediaUrl, 
            String imgUrl, String postImgUrl) {

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "씨네폭스");
        movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        movieMetadata.addImage(new WebImage(Uri.parse(postImgUrl)));

        // Stays null if put throws, and the item is then built with null custom data.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put(KEY_DESCRIPTION, subTitle); 
        } catch (JSONException e) {}

        // mediaUrl serves as the content id the receiver loads; every item built here is buffered
        // mp4.
        return new MediaInfo.Builder(mediaUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .setCustomData(jsonObj)
                .build();
    } 
	public void loadQueue(
			MediaQueueItem[] queueItems, 
			int queueItemsIndex
			) throws TransientNetworkDisconnectionException, NoConnectionException {
	         
    	// Held in a local so the one-shot listener below can reach it.
    	VideoCastManager castManager = VideoCastManager.getInstance();
        VideoCastConsumerImpl consumer = new VideoCastConsumerImpl() {
            @Override
            public void onMediaQueueOperationResult(int operationId,
                    int result) {
                // operation 1 is the queue load
                if (operationId == 1) {
                    if (result == CastStatusCodes.SUCCESS) {
                        // An empty id array leaves no track active, so the loaded queue starts
                        // with captions and alternate tracks off.
                        castManager.setActiveTrackIds(new long[0]);
                    }

                    // Runs for a failed load too, so the listener leaves after its one load
                    // result; results of other operations keep it registered.
                    castManager.removeVideoCastConsumer(this);
                }
            }
        };
        castManager.addVideoCastConsumer(consumer);

        // The listener is registered before the load so its result cannot be missed; playback
        // starts at position 0. A load that fails at once sends no result, so it removes the
        // listener itself.
        try {
            castManager.queueLoad(queueItems, queueItemsIndex,
                    0, null);
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            castManager.removeVideoCastConsumer(consumer);
            // Rethrown unchanged so callers see the same two exception types the signature
            // declares.
            throw e;
        }
    }

}
