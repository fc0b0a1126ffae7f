/*
 * Shows the download queue tab. On creation, if the parent already has a download service, this
 * fragment registers as its change listener, builds the list adapter on that service and asks for
 * the list. Otherwise it calls getDownloadManager instead. Each change event refreshes the list,
 * shows or hides the empty placeholder based on Common.downloadList, and has the saved .mp4
 * scanned. When the scan ends, the completion listener runs.
 */
package com.telnofen.plus.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telnofen.plus.Data.DownloaderData;
import com.telnofen.plus.Data.GetMediaStoreData;
import com.telnofen.plus.R;
import com.telnofen.plus.adapter.DownloaderAdpter;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.base.BaseFragment;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.listener.OnDownloadChangedListener;
import com.telnofen.plus.listener.OnDownloadCompletedListener;
import com.telnofen.plus.service.DownloadService;

public class DownloadTab1Activity extends BaseFragment implements OnDownloadChangedListener {
    private static final String DOWNLOAD_PATH = BaseApplication.DOWNLOAD_PATH;
    private DownloaderAdpter adapter;
    private Context ctx;
    private DownloadService oDownloadService;
    private OnDownloadCompletedListener onDownloadCompletedListener;
    private View view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the host activity as the context for the adapter and for the scans.
        this.ctx = getActivity();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.activity_download_tab1, container, false);
        return this.view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView lv = (ListView) this.view.findViewById(R.id.downloader_list);
        // The placeholder is only hidden here when entries exist. Otherwise it keeps the layout's
        // own visibility.
        if (Common.downloadList.size() > 0) {
            emptyHidew();
        }
        // The adapter is created only in bindServiceListener, so its value here depends on init
        // having found a service.
        lv.setAdapter(this.adapter);
    }

    public void emptyHidew() {
        this.view.findViewById(R.id.downloader_list_empty).setVisibility(View.INVISIBLE);
    }

    public void emptyShow() {
        this.view.findViewById(R.id.downloader_list_empty).setVisibility(View.VISIBLE);
    }

    public void init() {
        if (this.oParent.getDownloadService() != null) {
            bindServiceListener();
        } else {
            // The return value is not used. This branch does not register a listener or build an
            // adapter.
            this.oParent.getDownloadManager();
        }
    }

    public void bindServiceListener() {
        this.oDownloadService = this.oParent.getDownloadService();
        // Registering here routes the service's change events to onDownloadChanged.
        this.oDownloadService.setDownloadChangedListener(this);
        this.adapter = new DownloaderAdpter(this.ctx, R.layout.downloader_item);
        this.adapter.setDownloadService(this.oParent.getDownloadService());
        this.oDownloadService.getDownloadList();
    }

    public void setOnDownloadCompletedListener(OnDownloadCompletedListener listener) {
        // Set by DownloadPagerAdapter. It is passed on to each scan, and a null listener means
        // scans finish silently.
        this.onDownloadCompletedListener = listener;
    }

    // Refreshes the queue and has the finished file scanned into the media store
    @Override
    public void onDownloadChanged(DownloaderData data) {
        this.oDownloadService.getDownloadList();
        this.adapter.notifyDataSetChanged();
        if (Common.downloadList.size() > 0) {
            emptyHidew();
        } else {
            emptyShow();
        }
        // The file name is the save name plus ".mp4". A save name "clip" gives DOWNLOAD_PATH +
        // "/clip.mp4".
        String media_path = DOWNLOAD_PATH + "/" + data.getDownSavename() + ".mp4";
        // A new GetMediaStoreData is made with this fragment's context rather than the shared one.
        // The scan runs asynchronously, and the listener fires only after it completes.
        new GetMediaStoreData(this.ctx).scanCallback(media_path, this.onDownloadCompletedListener);
        Common.is_manger_check = true;
    }
}
