/*
 * Shows the list of active downloads, driven by a DownloadService obtained from oParent. The init
 * call in onCreate registers this fragment as the service's change listener and builds the
 * DownloaderAdpter. It does this at once if the service exists, or else inside the download
 * manager's onConnected callback, which also attaches the adapter to the list. On each change the
 * fragment asks the service for its list again, redraws, and toggles the empty placeholder
 * according to the size of Common.downloadList. It then starts a media scan of the file, passing
 * along the completion listener supplied by DownloadPagerAdapter.
 */
package com.telnofen.plus.downloader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.base.BaseFragment;
import com.telnofen.plus.downloader.adpter.DownloaderAdpter;
import com.telnofen.plus.downloader.data.DownloaderData;
import com.telnofen.plus.downloader.data.GetMediaStoreData;
import com.telnofen.plus.downloader.listener.OnDownloadChangedListener;
import com.telnofen.plus.downloader.listener.OnDownloadCompletedListener;
import com.telnofen.plus.downloader.service.DownloadService;
import com.telnofen.plus.hlper.Common;

public class DownloadTab1Activity extends BaseFragment implements OnDownloadChangedListener {

	/**
	 * Downloaded files are expected at DOWNLOAD_PATH + "/" + save name + ".mp4".
	 */
	private static final String DOWNLOAD_PATH = BaseApplication.DOWNLOAD_PATH;

	private Context ctx;

	private View view;

	private DownloaderAdpter adapter; 	// 다운로드 목록

	private DownloadService oDownloadService; // Bind용 서비스

	
	private OnDownloadCompletedListener onDownloadCompletedListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Context comes from the hosting activity, which is attached by the time onCreate runs.
		ctx = getActivity();

		init();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_download_tab1, container, false);


		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// view was inflated in onCreateView, which runs before onActivityCreated.
		ListView listView =  view.findViewById(R.id.downloader_list);


		// Only hiding happens here; with an empty list, the placeholder keeps whatever state the
		// layout gives it.
		if( Common.downloadList.size() >0 ) {
			emptyHidew();
		}

		// If the service was not ready during init, adapter is still null until it connects.
		listView.setAdapter(adapter);
	}


	public void emptyHidew() {
		View v = view.findViewById(R.id.downloader_list_empty);
		v.setVisibility(View.INVISIBLE);
	}

	public void emptyShow(){
		View v = view.findViewById(R.id.downloader_list_empty);
		v.setVisibility(View.VISIBLE);
	}
	
	public void init() {
	

    	// The listener and adapter are set up now when the service already exists, else when it
    	// connects, and the list then gets the adapter.
    	if( oParent.getDownloadService() != null ) {
    		bindServiceListener();
    		
    	} else {
    		// onConnected is a single field, so assigning it replaces any runnable set there
    		// earlier.
    		oParent.getDownloadManager().onConnected = new Runnable() {
    			public void run() {
    				bindServiceListener();
    				((ListView) view.findViewById(R.id.downloader_list)).setAdapter(adapter);
    			}
    		};
    	}
    	
    }

	

	/**
	 * The order matters: the listener is set first and the adapter is built next, and only then is
	 * the service asked for its list, so a change reported for that request reaches a ready
	 * adapter.
	 */
	public void bindServiceListener() {
		// 서비스 이벤트 연결
        oDownloadService = oParent.getDownloadService();
        oDownloadService.setDownloadChangedListener(this);
		
		adapter = new DownloaderAdpter(ctx, R.layout.downloader_item);
        adapter.setDownloadService(oParent.getDownloadService());        
        
        oDownloadService.getDownloadList();	
		
	}

	/**
	 * DownloadPagerAdapter calls this right after creating the fragment, before any change can
	 * arrive.
	 */
	public void setOnDownloadCompletedListener(OnDownloadCompletedListener onDownloadCompletedListener){
		this.onDownloadCompletedListener = onDownloadCompletedListener;
	}


	@Override
	public void onDownloadChanged(DownloaderData data) {
		
		// 전달 된 리스트.
		oDownloadService.getDownloadList();
		
		adapter.notifyDataSetChanged();

		// The placeholder follows the shared Common.downloadList rather than the adapter.
		if(Common.downloadList.size() > 0){
			emptyHidew();
		}else{
			emptyShow();
		}
        
		// For example, a save name of "My Clip 1-2" gives DOWNLOAD_PATH + "/My Clip 1-2.mp4".
		String path = DOWNLOAD_PATH+"/"+data.down_save_name+".mp4";

		GetMediaStoreData mediaStoreData = new GetMediaStoreData(ctx);
		// The scan is handed the listener from DownloadPagerAdapter; that listener raises
		// Common.isVodLoad, which the second page polls.
		mediaStoreData.scanCallback(path,onDownloadCompletedListener);

		// Each change also raises the shared flag Common.is_manger_check.
		Common.is_manger_check = true;
	}

	


	
}
