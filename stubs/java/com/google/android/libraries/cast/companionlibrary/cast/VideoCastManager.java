// Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary),
// which is not served: only what the app calls. No cast device is ever present under it: it never
// connects, so the registered consumers are never called back, and commands that need a device
// fail as the library's do when nothing is connected.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class VideoCastManager {

    private static VideoCastManager instance;

    private CastConfiguration configuration;
    private final Set<VideoCastConsumerImpl> consumers = new LinkedHashSet<>();
    /** Screens showing cast controls; the library looks for devices while it is above 0. */
    private int uiCounter = 0;

    private VideoCastManager() {
    }

    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        if (instance == null) {
            instance = new VideoCastManager();
        }
        instance.configuration = configuration;
        return instance;
    }

    /**
     * The app's link player asks for the manager on every resume without initialize having run,
     * so the manager is made here then, without a configuration.
     */
    public static synchronized VideoCastManager getInstance() {
        if (instance == null) {
            instance = new VideoCastManager();
        }
        return instance;
    }

    /**
     * The button looks for receivers of the configured cast application (the default media
     * receiver without a configuration).
     */
    public void addMediaRouterButton(MediaRouteButton button) {
        String appId = (configuration != null) ? configuration.applicationId
                : CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
        button.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(appId))
                .build());
    }

    public synchronized void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        if (consumer != null) {
            consumers.add(consumer);
        }
    }

    public synchronized void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        if (consumer != null) {
            consumers.remove(consumer);
        }
    }

    public synchronized void incrementUiCounter() {
        uiCounter++;
    }

    public synchronized void decrementUiCounter() {
        if (uiCounter > 0) {
            uiCounter--;
        }
    }

    /**
     * Opens the cast controller for media playing on the device; with no device connected it
     * throws IllegalStateException.
     */
    public void startVideoCastControllerActivity(Context context, MediaInfo mediaInfo, int position, boolean shouldStart) {
        throw new IllegalStateException("No cast device is connected");
    }

    /**
     * Selects tracks of the media loaded on the device; with none loaded there is nothing to set.
     */
    public void setActiveTrackIds(long[] trackIds) {
    }

    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }
}
