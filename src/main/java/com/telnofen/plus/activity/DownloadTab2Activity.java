/*
 * Shows the box tab of downloaded videos from the media store. The list lives in Common.videoList,
 * with Common.imageMap alongside it, and setDataChange reloads both. The data is loaded in
 * onCreate, the view and a polling thread are made in onCreateView, and the list is bound in
 * onActivityCreated. The thread checks Common.isVodLoad every second and posts to UIHandler, which
 * clears the flag and reloads on the main thread. Changes reported by the list adapter also
 * trigger a reload.
 */
package com.telnofen.plus.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telnofen.plus.Data.GetMediaStoreData;
import com.telnofen.plus.Data.VideoData;
import com.telnofen.plus.R;
import com.telnofen.plus.adapter.VideoListAdpter;
import com.telnofen.plus.base.BaseFragment;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.listener.OnDownloadBoxChangedListener;

public class DownloadTab2Activity extends BaseFragment implements OnDownloadBoxChangedListener {
    private VideoListAdpter adapter;
    private Context ctx;
    private GetMediaStoreData mediaStoreData;
    public Bundle paramBundle;
    private View view;
    /**
     * Created in onCreateView with the no-argument Handler constructor, so its messages are
     * handled on the thread that created it.
     */
    UIHandler uiHandler;
    UIThread uiThread;
    String state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ctx = getActivity();
        this.paramBundle = savedInstanceState;
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marked active again on each resume.
        this.state = "Active";
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.activity_download_tab2, container, false);
        this.uiHandler = new UIHandler();
        this.state = "Active";
        this.uiThread = new UIThread();
        // A new polling thread starts each time the view is created.
        this.uiThread.start();
        return this.view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView lv = (ListView) this.view.findViewById(R.id.download_box_list);
        lv.setAdapter(this.adapter);
        // Always reloads once. If a completion is still flagged, it reloads again and clears the
        // flag, so the polling thread does not repeat the work.
        setDataChange();
        if (Common.isVodLoad) {
            setDataChange();
            Common.isVodLoad = false;
        }
    }

    @Override
    public void onDestroy() {
        this.state = "DeActive";
        // The interrupt ends a pending sleep through InterruptedException, which stops the loop.
        this.uiThread.interrupt();
        System.gc();
        super.onDestroy();
    }

    public void init() {
        // The shared instance from gi is used, unlike the queue tab's scans.
        this.mediaStoreData = GetMediaStoreData.gi(this.ctx);
        this.adapter = new VideoListAdpter(this.ctx, R.layout.download_box_item);
        this.adapter.setMediaStoreData(this.mediaStoreData);
        this.adapter.setListener(this);
        // This first load runs before the view exists, so the placeholder is not touched.
        Common.videoList = this.mediaStoreData.getList();
    }

    public void setDataChange() {
        // Clearing before replacing also empties the old list object for anything still holding
        // it.
        Common.videoList.clear();
        Common.imageMap.clear();
        Common.videoList = this.mediaStoreData.getList();
        this.adapter.notifyDataSetChanged();
        // The placeholder shows only when no videos were found.
        if (Common.videoList.size() > 0) {
            emptyHidew();
        } else {
            emptyShow();
        }
    }

    public void emptyHidew() {
        this.view.findViewById(R.id.downloader_box_list_empty).setVisibility(View.INVISIBLE);
    }

    public void emptyShow() {
        this.view.findViewById(R.id.downloader_box_list_empty).setVisibility(View.VISIBLE);
    }

    // Polls every second for finished downloads and asks the handler to reload the list
    private class UIThread extends Thread {
        Message msg;
        boolean loop = true;

        public UIThread() {
        }

        @Override
        public void run() {
            try {
                while (this.loop) {
                    // The flag is checked about once a second. An interrupt during the sleep exits
                    // through the catch block.
                    Thread.sleep(1000L);
                    if (Common.isVodLoad) {
                        // interrupted() also clears the interrupt status. It is only checked when
                        // a reload is pending.
                        if (Thread.interrupted()) {
                            this.loop = false;
                            return;
                        }
                        this.msg = DownloadTab2Activity.this.uiHandler.obtainMessage();
                        // arg1 is set, but handleMessage reloads whatever the message holds.
                        this.msg.arg1 = 1;
                        DownloadTab2Activity.this.uiHandler.sendMessage(this.msg);
                    }
                }
            } catch (InterruptedException e) {
                this.loop = false;
            }
        }
    }

    private class UIHandler extends Handler {
        private UIHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The flag is cleared on the main thread before reloading, so later polls post again
            // only after a new completion.
            Common.isVodLoad = false;
            DownloadTab2Activity.this.setDataChange();
        }
    }

    @Override
    public void onDownloadBoxChanged(VideoData data) {
        // Called from the list adapter, for example after a video is changed or removed.
        setDataChange();
    }
}
