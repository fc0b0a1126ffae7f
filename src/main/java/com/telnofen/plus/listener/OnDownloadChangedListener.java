/*
 * Callback handed the DownloaderData item whose download changed.
 */
package com.telnofen.plus.listener;

import com.telnofen.plus.Data.DownloaderData;

public interface OnDownloadChangedListener {

	void onDownloadChanged(DownloaderData item);
}
