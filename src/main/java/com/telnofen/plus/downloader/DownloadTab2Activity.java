/*
 * Shows the saved-video box: a VideoListAdpter over Common.videoList, which is filled from
 * GetMediaStoreData. setDataChange reloads the list and toggles the empty placeholder. It is
 * called when the activity is created, when the adapter reports a change through
 * onDownloadBoxChanged, and by a background UIThread. That thread checks Common.isVodLoad once a
 * second and posts to a UIHandler, so the reload runs on the main thread. onCreateView starts the
 * thread, and onDestroy interrupts it.
 */
package com.telnofen.plus.downloader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseFragment;
import com.telnofen.plus.downloader.adpter.VideoListAdpter;
import com.telnofen.plus.downloader.data.GetMediaStoreData;
import com.telnofen.plus.downloader.data.VideoData;
import com.telnofen.plus.downloader.listener.OnDownloadBoxChangedListener;
import com.telnofen.plus.hlper.Common;

public class DownloadTab2Activity extends BaseFragment implements OnDownloadBoxChangedListener {

	private View view;

	private VideoListAdpter adapter; // 다운로드 목록
	private GetMediaStoreData mediaStoreData;

	private Context ctx;

     UIHandler uiHandler;
     UIThread  uiThread;
     String    state;
    
    public Bundle paramBundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ctx = getActivity();

		this.paramBundle = savedInstanceState;
		
		init();

		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		state = "Active";
		super.onResume();
	}
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}

		@Override
		public View onCreateView(
				LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			view = inflater.inflate(R.layout.activity_download_tab2, container, false);
			
			// The handler is created on the main thread here, so its messages are handled on that
			// thread's looper and may touch views.
			uiHandler = new UIHandler();
	    	state = "Active";
			// A new polling thread starts each time the view is created, so the one of an earlier
			// view is interrupted first. onDestroy interrupts the one held in this field.
			if (this.uiThread != null) this.uiThread.interrupt();
			this.uiThread = new UIThread();
			this.uiThread.start();

			return view;
		}
		

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			
			super.onActivityCreated(savedInstanceState);
			
			ListView listView =  view.findViewById(R.id.download_box_list);
			
			listView.setAdapter(adapter);

			// The list is always reloaded here. When a download has finished, the reload runs a
			// second time and the flag is cleared, which stops the polling thread from triggering
			// yet another reload for the same completion.
			setDataChange();

			if(Common.isVodLoad){
				setDataChange();
				Common.isVodLoad = false;
			}
		}
		
		@Override
		public void onDestroy() {
			state = "DeActive";
			// Interrupting makes the thread's sleep throw, which ends its loop.
			this.uiThread.interrupt();
			System.gc();

			super.onDestroy();
		}
		
		public void init() {
			mediaStoreData = GetMediaStoreData.gi(ctx);

			adapter = new VideoListAdpter(ctx, R.layout.download_box_item);
		
			adapter.setMediaStoreData(mediaStoreData);
			
			adapter.setListener(this);
			
			// The shared list is filled before the view exists, so the adapter has data on first
			// layout.
			Common.videoList = mediaStoreData.getList();
			
		}

	public void setDataChange() {

			// The old list and the shared image map are emptied, then the list is replaced with a
			// fresh getList result and the adapter redraws.
			Common.videoList.clear() ;
			Common.imageMap.clear();

			Common.videoList = mediaStoreData.getList();
			adapter.notifyDataSetChanged();

			if(Common.videoList.size() > 0){
				emptyHidew();
			}else{
				emptyShow();
			}
	}



		public void emptyHidew() {
			View v = view.findViewById(R.id.downloader_box_list_empty);
			v.setVisibility(View.INVISIBLE);
		}

		public void emptyShow() {
			View v = view.findViewById(R.id.downloader_box_list_empty);
			v.setVisibility(View.VISIBLE);
		}


		/**
		 * The adapter calls this through setListener in init, so changes made from the list reload
		 * it.
		 */
		@Override
		public void onDownloadBoxChanged(VideoData data) {
		setDataChange();
	}

	
   /*
    * 1초마다 Common.isVodLoad를 확인하고,
    * 설정되어 있으면 handler에 목록 갱신을 요청한다.
    */
    private class UIThread extends Thread {
    	
                    Message msg;
                    boolean loop = true;
                    
                    public void run() {
                                    try {
                                        while(loop) {
                                            // Sleeping before each check means a raised flag is
                                            // noticed within about one second.
                                            this.sleep(1000);
                                            
                                    		if (  Common.isVodLoad){
                                    			 // interrupted() also clears the interrupt status; an
                                    			 // interrupt that arrives while the flag is down is
                                    			 // caught instead by the next sleep throwing.
                                    			 if ( this.interrupted() ){
            	                                        loop = false;
            	                                        return;
                                                 }
            	                                 msg = uiHandler.obtainMessage();
            	                                 // handleMessage does not read arg1; any message
            	                                 // causes a reload.
            	                                 msg.arg1 = 1;
            	                                 uiHandler.sendMessage(msg);
                                           }
                                    	}
                                    }  catch(InterruptedException e) {
                                    		  loop = false;
                                    }
                    }
	}



   /*
    * handler에서는 화면에 재바인딩을 해준다.
    * 비동기 처리.
    */
     private class UIHandler extends Handler {
    	
            @Override
            public void handleMessage(Message msg) {
            	
            	super.handleMessage(msg);
                {
                	
                	// The flag is cleared before reloading so the poller stops sending further
                	// messages for the same completion.
                	Common.isVodLoad = false ;
					setDataChange();
            	}
            }
    }


		
}
