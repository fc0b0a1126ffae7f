/*
 * Callback with no arguments, signalled on download completion.
 */
package com.telnofen.plus.listener;

public interface OnDownloadCompletedListener {

	void onDownloadCompletedListener();
}
