/*
 * Callback contract for handing over a WebView file-chooser callback, in single-Uri and Uri-array
 * forms.
 */
package com.telnofen.plus.listener;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface OnFileupListener {
    void setFilePathCallbackNormal(ValueCallback<Uri> filePathCallbackNormal);

    void setFilePathCallbackLollipop(ValueCallback<Uri[]> filePathCallbackLollipop);
}
