/*
 * Shows the shared download list as rows and ties each row to its download task in
 * Common.downloadTaskMap, keyed by down_save_name. getView fills a recycled row through a
 * DownloadDataHolder; a row whose item already has a task takes that task's status and progress
 * and becomes the task's holder, otherwise the row is handed to DownloadService.setDownloadTask.
 * The delete button stops the download and then asks whether to cancel it; a title click either
 * requests a restart or opens the file being downloaded in the player. setDownloadService must be
 * called before rows are bound, since getView and both click handlers use the service.
 */
package com.telnofen.plus.downloader.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.downloader.data.DownloaderData;
import com.telnofen.plus.downloader.db.DBControl;
import com.telnofen.plus.downloader.holder.DownloadDataHolder;
import com.telnofen.plus.downloader.service.DownloadService;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.player.Player;

public class DownloaderAdpter extends ArrayAdapter {
    private final static String TAG = BaseApplication.TAG;
    private LayoutInflater inflater;
    private Context ctx;
    public DBControl oDBControl;
    private int oResourceId;

    private DownloadService oDownloadService;

    public DownloaderAdpter(Context ctx, int resource)
    {
        super(ctx, resource);
        this.ctx = ctx;
        this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        oDBControl = new DBControl(this.ctx);
        oResourceId = resource;
    }

    @Override
    public int getCount() {
        // Count and items come from Common.downloadList, not from the ArrayAdapter's own array.
        return Common.downloadList.size();
    }

    @Override
    public DownloaderData getItem(int position) {
        return Common.downloadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadDataHolder holder = null;
        // A new view gets its holder stored as the tag; a recycled view reuses that holder.
        if (convertView == null) {
            convertView = inflater.inflate(oResourceId, null);
            holder = new DownloadDataHolder();
            holder.btn_del = convertView.findViewById( R.id.download_del );
            holder.down_title_box = convertView.findViewById(R.id.down_title);
            holder.status_msg_box = convertView.findViewById(R.id.status_msg);
            holder.progress = convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else {
            holder = (DownloadDataHolder) convertView.getTag();
        }

        DownloaderData downloadItem;
        if (Common.downloadList.get(position) != null) {
            downloadItem = Common.downloadList.get(position);
            holder.down_title_box.setText(downloadItem.down_save_name);
            // Reset because a recycled row may still show another item's progress; a running task
            // overwrites it below.
            holder.progress.setProgress(0);
            // setProgressUpdate only updates the row whose pos is 0.
            holder.pos = position;
            final DownloaderData finalDownloadItem = downloadItem;
            holder.btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // is_manger_check is cleared before stopping and set back to true only when
                    // the user declines.
                    Common.is_manger_check = false;
                    // The stop happens before the confirmation, so declining does not restart the
                    // download; it only resets the status text.
                    oDownloadService.downloadStop(finalDownloadItem.down_save_name);

                    String msg = ctx.getString(R.string.downloader_cancel_msg);
                    Common.confirm(ctx, msg, new Common.ConfirmCallback() {
                        @Override
                        public void check(Boolean confirmed) {

                            if (confirmed == true) {
                                oDownloadService.downloadCancel(finalDownloadItem.down_save_name);
                                Toast.makeText(ctx, "삭제가 완료 되었습니다",Toast.LENGTH_SHORT).show();
                            }else{
                                // Uses the holder last given to the task through setHolder.
                                DownloadAsync tempTask =  Common.downloadTaskMap.get(finalDownloadItem.down_save_name);
                                String msg = ctx.getString(R.string.download_msg_default);
                                tempTask.holder.status_msg_box.setText(msg);
                                Common.is_manger_check = true;
                            }
                        }
                    });
                }
            });

            holder.down_title_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        DownloadAsync tempTask =  Common.downloadTaskMap.get(finalDownloadItem.down_save_name);
                        // For a task that ended with 4 or 2 the toast announces a restart, and
                        // downloadStop is the call made.
                        if(tempTask.result == 4 || tempTask.result == 2){
                            Toast.makeText(ctx, "다운로드 재시작 요청을 합니다", Toast.LENGTH_SHORT).show();
                            oDownloadService.downloadStop(finalDownloadItem.down_save_name);
                        }else if(tempTask.state == 1 &&  tempTask.save_path != null){
                            Player.gi(ctx).callDownloadPlayer(tempTask.save_path, finalDownloadItem.down_save_name);
                        }
                    }catch (Exception e){}
                }
            });

           // Rebinding the task to this holder sends its later progress to the row now showing the
           // item.
           if (Common.downloadTaskMap.containsKey(downloadItem.down_save_name) == true) {
                DownloadAsync tempTask =  Common.downloadTaskMap.get(downloadItem.down_save_name);
                holder.status_msg_box.setText(tempTask.status_msg);
                holder.progress.setProgress(tempTask.progress_val);
                tempTask.setHolder(ctx, holder, downloadItem);
            } else {
                // No task exists for this name yet, so the service is given the row and item.
                oDownloadService.setDownloadTask(ctx, holder, downloadItem);
            }
        }

        return convertView;
    }

    // 외부에서 다운로드 서비스 설정
    public void setDownloadService(DownloadService downloadService) {
        oDownloadService = downloadService;
    }
}
