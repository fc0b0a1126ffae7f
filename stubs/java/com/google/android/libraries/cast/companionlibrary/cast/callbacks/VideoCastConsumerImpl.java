// Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary),
// which is not served: only what the app calls. The callbacks of VideoCastManager, each doing
// nothing unless overridden; no cast device is ever present here, so none of them is called.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl {

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    public void onFailed(int resourceId, int statusCode) {
    }

    public void onDisconnected() {
    }

    public void onConnectivityRecovered() {
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onMediaQueueOperationResult(int operationId, int statusCode) {
    }
}
