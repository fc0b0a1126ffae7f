// Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary),
// which is not served: only what the app calls. Thrown when the connection to the cast device is
// briefly lost; declared by queueLoad.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

import java.io.IOException;

public class TransientNetworkDisconnectionException extends IOException {

    public TransientNetworkDisconnectionException() {
        super("The connection to the cast device is temporarily lost");
    }
}
