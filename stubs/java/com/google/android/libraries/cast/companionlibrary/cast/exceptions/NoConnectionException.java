// Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary),
// which is not served: only what the app calls. Thrown when a command needs a connected cast device.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

import java.io.IOException;

public class NoConnectionException extends IOException {

    public NoConnectionException() {
        super("No cast device is connected");
    }
}
