/*
 * Backs a download list with rows drawn from the shared Common.downloadList. Each row's title,
 * status text and progress bar are tied to a DownloadAsync task, looked up by the item's save name
 * in Common.downloadTaskMap. When a row has no task yet, getView asks the DownloadService to
 * create one for that holder. When it has one, the row is seeded from the task's stored status and
 * progress, and the task is re-pointed at the recycled holder. setDownloadService must be called
 * before any row is shown or clicked, because task creation and both click handlers go through
 * that service.
 */
package com.telnofen.plus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnofen.plus.Data.DownloaderData;
import com.telnofen.plus.R;
import com.telnofen.plus.async.DownloadAsync;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.db.DBControl;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.holder.DownloadDataHolder;
import com.telnofen.plus.player.Player;
import com.telnofen.plus.service.DownloadService;

public class DownloaderAdpter extends ArrayAdapter {
	private final static String TAG = BaseApplication.TAG;
	private LayoutInflater inflater		= null;
	private int oResourceId				= -1;
	private Context ctx				= null;
	private DownloadService oDownloadService;
	public DBControl oDBControl		 = null;
	public DownloaderAdpter(Context ctx, int resourceId) {
		super(ctx, resourceId);
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = ctx;
		oDBControl = new DBControl(ctx);
		this.oResourceId = resourceId;

	}
	
	/**
	 * The count comes from the shared static list, not from the ArrayAdapter's own storage, so
	 * changes to Common.downloadList only appear after notifyDataSetChanged.
	 */
	public int getCount() {
		return Common.downloadList.size();
	}

	public DownloaderData getItem(int i){
		return (DownloaderData) Common.downloadList.get(i);
	}

	/**
	 * The position doubles as the id, so an id follows the row slot rather than the download when
	 * the list changes.
	 */
	public long getItemId(int pos) {
		return pos;
	}


	@Override
	public View getView(final int pos, final View v, ViewGroup parent) {
		
		View view 		= v;

		DownloadDataHolder holder	 	= null;
		
		// A null view means a fresh row: inflate it and cache its child views in a holder stored
		// as the tag, so recycled rows skip findViewById.
		if(view == null ){
			view = inflater.inflate(this.oResourceId, null);
			holder = new DownloadDataHolder();
			holder.btn_del = view.findViewById(R.id.download_del);
			holder.down_title_box		= view.findViewById(R.id.down_title);
			holder.status_msg_box		= view.findViewById(R.id.status_msg);
			holder.progress				= view.findViewById(R.id.progressBar);
			view.setTag(holder);
		} else {
			holder = (DownloadDataHolder) view.getTag();
		}
		
		// A null entry leaves the inflated or recycled row as it is, so it keeps whatever it last
		// showed.
		if(Common.downloadList.get(pos) != null ) {
			
			final DownloaderData downloadItem = (DownloaderData) Common.downloadList.get(pos); 
			
			holder.down_title_box.setText(downloadItem.down_save_name);
			// Progress is reset before the task's value is applied, so a recycled row never shows
			// the previous item's progress when no task exists yet.
			holder.progress.setProgress(0);
			holder.pos = pos;
						
			holder.btn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The download is stopped and the flag cleared before the dialog opens, so the
					// transfer stays paused while the user decides. Confirming cancels through the
					// service; refusing restores the flag and resets the status text on the holder
					// the task is currently bound to.
					Common.is_manger_check = false;
					oDownloadService.downloadStop(downloadItem.down_save_name);
					String msg = ctx.getString(R.string.downloader_cancel_msg);

					Common.confirm(ctx, msg, new Common.ConfirmCallback() {
						@Override
						public void check(Boolean confirmed) {
							
							if(confirmed) {
								oDownloadService.downloadCancel(downloadItem.down_save_name);
								Toast.makeText(ctx, "삭제가 완료 되었습니다", Toast.LENGTH_SHORT).show();
							} else {
								DownloadAsync stask = (DownloadAsync) Common.downloadTaskMap.get(downloadItem.down_save_name);
								String msg = ctx.getString(R.string.download_msg_default);
								stask.holder.status_msg_box.setText(msg);
								Common.is_manger_check = true;
							}
						}
					});
				}
			});
			
			holder.down_title_box.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try {
						// Task result values 4 and 2 both lead to downloadStop with the restart
						// toast. Otherwise, a task with state 1 and a save path opens the player.
						// Any exception, including the NullPointerException from a missing task,
						// is swallowed, so the tap then does nothing.
						DownloadAsync stask = (DownloadAsync) Common.downloadTaskMap.get(downloadItem.down_save_name);

						if(stask.result == 4)
						{
							Toast.makeText(ctx, "다운로드 재시작 요청을 합니다", Toast.LENGTH_SHORT).show();
							oDownloadService.downloadStop(downloadItem.down_save_name);
						} else if(stask.result == 2){
							Toast.makeText(ctx, "다운로드 재시작 요청을 합니다", Toast.LENGTH_SHORT).show();
							oDownloadService.downloadStop(downloadItem.down_save_name);
						} else if(stask.state == 1  && stask.save_path != null) {
							Player.gi(ctx).callDownloadPlayer(stask.save_path, downloadItem.down_save_name);
						} 
					
					} catch(Exception e) {}
					
				}
			});

			if(Common.downloadTaskMap.containsKey(downloadItem.down_save_name)){
				DownloadAsync stask = (DownloadAsync) Common.downloadTaskMap.get(downloadItem.down_save_name);
				holder.status_msg_box.setText(stask.status_msg);
				holder.progress.setProgress(stask.progress_val);
				// setHolder re-targets the task at this row, so its later status and progress
				// updates land on the view now showing this item.
				stask.setHolder(ctx, holder, downloadItem);
			} else {
				oDownloadService.setDownloadTask(ctx, holder, downloadItem);
			}

			return view;
		} 
		
		return view;
	}

	public void setDownloadService(DownloadService oDownloadService) {
		this.oDownloadService = oDownloadService;
	}

}
