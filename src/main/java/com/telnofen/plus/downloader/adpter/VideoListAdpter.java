/*
 * Shows the downloaded videos held in the shared Common.videoList as list rows, each with a title,
 * a size and duration line, a watched-progress bar, a thumbnail and a delete button. getCount and
 * getItem read Common.videoList directly, so row positions always mirror that shared list, and
 * refresh must be called after it changes. Thumbnails load on a background thread pool through
 * setImage and are cached in Common.imageMap by row position. Tapping a thumbnail starts the
 * player. Delete goes through a confirm dialog, then the GetMediaStoreData instance and then the
 * change listener, so both must be set through their setters before a delete is confirmed.
 */
package com.telnofen.plus.downloader.adpter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.downloader.data.GetMediaStoreData;
import com.telnofen.plus.downloader.data.VideoData;
import com.telnofen.plus.downloader.holder.VideoDataHolder;
import com.telnofen.plus.downloader.listener.OnDownloadBoxChangedListener;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.player.Player;

public class VideoListAdpter extends ArrayAdapter
{
    private LayoutInflater inflater;
    private Context ctx;
    private int oResourceId;
    private Drawable no_image;
    private GetMediaStoreData mediaStoreData;
    private OnDownloadBoxChangedListener onDownloadBoxChangedListener;

    private static final String TAG  = BaseApplication.TAG;

    /**
     * The layout id passed to super is also kept in oResourceId for inflating rows, and the
     * placeholder drawable is loaded once here for reuse by every row.
     */
    public VideoListAdpter(Context ctx, int layout)
    {
        super(ctx, layout);
        this.inflater       = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx            = ctx;
        this.oResourceId    = layout;
        this.no_image       = ctx.getResources().getDrawable(R.drawable.no_image);
    }

    public void setMediaStoreData(GetMediaStoreData mediaStoreData) {
        this.mediaStoreData = mediaStoreData;
    }

    public void setListener(OnDownloadBoxChangedListener listener) {
        this.onDownloadBoxChangedListener = listener;
    }

    /**
     * Counts the shared Common.videoList, not the ArrayAdapter's own item storage, which this
     * class never fills.
     */
    @Override
    public int getCount() {
        return Common.videoList.size();
    }

    @Override
    public VideoData getItem(int position) {
        return (VideoData)Common.videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row's VideoDataHolder when one exists, then rebinds every view and
     * listener, because a recycled row still carries the previous item's values.
     */
    @Override
    public View getView(int pos, View view, ViewGroup parent)
    {
        String message = "";
        VideoDataHolder holder;
        if (view == null) {
            view = inflater.inflate(oResourceId, null);
            holder = new VideoDataHolder();
            holder.title_box           = view.findViewById(R.id.title_box);
            holder.msg                 = view.findViewById(R.id.msg);
            holder.sn_image            = view.findViewById(R.id.sn_image);
            holder.btn_del             = view.findViewById(R.id.download_del);
            holder.soontime_progressBar = view.findViewById(R.id.soontime_progressBar);
            view.setTag(holder);
        } else {
            holder = (VideoDataHolder)view.getTag();
        }

        // A null entry leaves the row with whatever the holder last showed.
        if(Common.videoList.get(pos) == null){return view;}
        // holder.pos records the row this holder now serves, so setImage can drop a thumbnail that
        // arrives after the row has been recycled for another position.
        holder.pos = pos;
        final VideoData Item = (VideoData)Common.videoList.get(pos);
        holder.title_box.setText(Item.title);

        // The placeholder is shown first so a recycled row does not briefly show the previous
        // item's thumbnail while the new one loads.
        holder.sn_image.setImageDrawable(no_image);
        setImage image = new setImage(pos, holder, Item);
        image.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        holder.sn_image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                callPlayer(pos);
            }
        });

        // If duration or size fails to parse, the catch resets videotime to 0 and message stays
        // empty, so the size and time line is blank and the progress below falls to 0.
        int videotime = 0;
        try {
            videotime  = Integer.parseInt(Item.duration);
            message  = Common.readableFileSize( Long.parseLong(Item.size) ) + " time:" + Common.getTimeFromSeconds(videotime);
        } catch (Exception e) {
            videotime = 0;
        }
        holder.msg.setText(message);


        // Progress is the bookmark as an integer percentage of the duration: bookmark 30000 with
        // duration 120000 gives 30000*100/120000 = 25. When videotime is 0, the division throws
        // and the catch leaves soontime at 0.
        int soontime = 0;
        try {
            if(Item.bookmark != null && Item.bookmark.length() != 0)
                soontime = (Integer.parseInt(Item.bookmark)*100) / videotime;
        } catch (Exception e) {
        }
        holder.soontime_progressBar.setProgress(soontime);


        /**
         * 삭제
         */
        holder.btn_del.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String msg = "[" + Item.title + "] " + ctx.getString(R.string.file_del);
                // The file and its media-store row are removed only when the user confirms. The
                // listener is told afterwards so the owner can reload the list.
                Common.confirm(ctx, msg, new Common.ConfirmCallback() {
                    @Override
                    public void check(Boolean status) {
                        if(status) {
                            mediaStoreData.videoDelete(Item);

                            onDownloadBoxChangedListener.onDownloadBoxChanged(Item);
                        }
                    }
                });

            }
        });

        return view;
    }

    /**
     * Must be called after Common.videoList is replaced or changed, since getCount and getItem
     * read it directly.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Loads one row's thumbnail off the UI thread, from the position cache when present and
     * otherwise as a MINI_KIND thumbnail from the media store using the item's videoid.
     */
    private class setImage extends AsyncTask<Void, Void, Bitmap>
    {
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(ctx, R.anim.player_ctr_fadein_800);
        private int pos;
        private VideoDataHolder holder;
        private VideoData Item;

        public setImage(int pos, VideoDataHolder holder, VideoData Item) {
            this.pos  = pos;
            this.holder = holder;
            this.Item = Item;
        }

        @Override
        protected Bitmap doInBackground(Void... params)
        {
            if(Common.imageMap.containsKey(pos)){
                return Common.imageMap.get(pos);
            }else{
                ContentResolver crThumb = ctx.getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.outWidth = 100;
                options.outHeight= 100;

                return MediaStore.Video.Thumbnails.getThumbnail(crThumb, Long.parseLong(Item.videoid), MediaStore.Video.Thumbnails.MINI_KIND, options);
            }
        }

        @Override
        protected void onProgressUpdate(Void... progress) { }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // Applies the bitmap only if the holder still serves the same position. The fade-in
            // runs only on the first load of a position. The cache is emptied once it holds more
            // than 20 entries and then given the new one, so with 21 cached the next put leaves 1.
            if(holder.pos == pos){
                holder.sn_image.setImageBitmap(result);

                // 한번만 애니메이션
                if(!Common.imageMap.containsKey(pos)) {
                    holder.sn_image.setAnimation(fadeInAnimation);
                }

                // 데이터 리스트 쌓이지 않도록 20개아상이면 삭제
                if(Common.imageMap.size() > 20) Common.imageMap.clear();

                // 데이터
                Common.imageMap.put(pos, result);
            }
        }
    }

    /**
     * Reads the item again from Common.videoList and hands its file path, title, bookmark and id
     * to the player.
     */
    private void callPlayer(int pos)
    {
        if (Common.videoList.get(pos) == null) return;

        VideoData videoData = (VideoData)Common.videoList.get(pos);
        Player.gi(ctx).callPlayer(videoData.data, videoData.title, videoData.bookmark, videoData.videoid);
    }

}
