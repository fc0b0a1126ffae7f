/*
 * Shows the device's videos from the shared Common.videoList as rows. Each row has a title, a
 * size-and-duration line, a watched-progress bar derived from the bookmark, and a thumbnail loaded
 * off the UI thread. Each getView starts a setImage task, which takes the bitmap from
 * Common.imageMap by row position or asks MediaStore for a mini thumbnail. The task applies the
 * bitmap only if the holder still belongs to that position. Tapping the thumbnail hands the item
 * to Player. The delete button confirms, then deletes through GetMediaStoreData and notifies
 * OnDownloadBoxChangedListener, so setMediaStoreData and setListener must be called before a
 * delete is confirmed.
 */
package com.telnofen.plus.adapter;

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

import com.telnofen.plus.Data.GetMediaStoreData;
import com.telnofen.plus.Data.VideoData;
import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.holder.VideoDataHolder;
import com.telnofen.plus.listener.OnDownloadBoxChangedListener;
import com.telnofen.plus.player.Player;

public class VideoListAdpter extends ArrayAdapter {
	private final static String TAG = BaseApplication.TAG;
	private LayoutInflater inflater		= null;

	private int oResourceId				= -1;
	
	private Context ctx				= null;

	private Drawable no_image		= null;

	private GetMediaStoreData mediaStoreData;
	
	private OnDownloadBoxChangedListener onDownloadBoxChangedListener;
	
	public VideoListAdpter(Context ctx, int resourceId) {
		super(ctx, resourceId);
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = ctx;
		this.oResourceId = resourceId;
		// Placeholder drawable, shown in every bound row until its thumbnail task finishes.
		this.no_image = ctx.getResources().getDrawable(R.drawable.no_image);
	}

	public void setMediaStoreData(GetMediaStoreData mediaStoreData) {
		this.mediaStoreData = mediaStoreData;
	}
	
	public void setListener(OnDownloadBoxChangedListener onDownloadBoxChangedListener) {
		this.onDownloadBoxChangedListener = onDownloadBoxChangedListener;
	}

	public int getCount() {
		return Common.videoList.size();
	}

	@Override
	public VideoDataHolder getItem(int i) {
		return (VideoDataHolder) Common.videoList.get(i);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, final View v, ViewGroup parent) {

		VideoDataHolder holder		= null;
		View view = v;

		// Only a freshly inflated row builds a holder; recycled rows reuse the one stored in their
		// tag.
		if(view == null ) {
			view = inflater.inflate(this.oResourceId, null);

			holder = new VideoDataHolder();
			
			holder.title_box	= view.findViewById(R.id.title_box);
			holder.msg			= view.findViewById(R.id.msg);
			holder.sn_image		= view.findViewById(R.id.sn_image);
			holder.btn_del	= view.findViewById(R.id.download_del);
			holder.soontime_progressBar = view.findViewById(R.id.soontime_progressBar);
			view.setTag(holder);
		} else {
			holder = (VideoDataHolder)view.getTag();
		}

		if(Common.videoList.get(pos) != null ) {
			// The position is stored before the thumbnail task starts, so onPostExecute can tell
			// whether this holder has since been rebound to another row.
			holder.pos = pos;
			
			final VideoData Item = (VideoData) Common.videoList.get(pos);

			holder.title_box.setText(Item.title);
			// Resetting to the placeholder keeps a recycled row from showing the previous item's
			// thumbnail while the new one loads.
			holder.sn_image.setImageDrawable(no_image);

			setImage image = new setImage(pos, holder, Item);
			// The thread-pool executor lets several rows load thumbnails in parallel. A new task
			// starts on every bind, including when a row scrolls back into view.
			image.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			holder.sn_image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					callPlayer(pos);
				}
			});
			// These parses sit outside any try, so a non-numeric duration or size propagates out
			// of getView.
			int mduration		= Integer.parseInt(Item.duration);
			long msize			= Long.parseLong(Item.size);

			String strSize = Common.readableFileSize(msize);
			String strTime = Common.getTimeFromSeconds(mduration);

			StringBuilder sb = new StringBuilder();
			sb.append(strSize).append(" time:").append(strTime);;
			
			holder.msg.setText(sb.toString());
			
			int per = 0;
			
			// Percent watched uses integer division: a bookmark of 30000 with a duration of 120000
			// gives 3000000/120000 = 25. A zero duration or a non-numeric bookmark throws inside
			// the try, leaving per at 0.
			if(Item.bookmark != null && Item.bookmark.length() != 0)
			{
				try{
					
				int m_bookmark = Integer.parseInt(Item.bookmark);				
				per = (m_bookmark*100)/mduration;
				} catch(Exception e) {}
			}
			
			holder.soontime_progressBar.setProgress(per);
			
			holder.btn_del.setOnClickListener(new View.OnClickListener() {

				/* 삭제시 미디어 데이블에서 삭제 요청후 */
				@Override
				public void onClick(View v) {

					StringBuilder sb = new StringBuilder();
					sb.append("[")
						.append(Item.title)
						.append("] ")
						.append(ctx.getString(R.string.file_del));

					String msg = sb.toString();

					Common.confirm(ctx, msg, new Common.ConfirmCallback() {

						public void check(Boolean confirmed) {
							
							if(confirmed) {
								// The listener receives the same item that was just deleted, after
								// the delete call returns.
								mediaStoreData.videoDelete(Item);
								onDownloadBoxChangedListener.onDownloadBoxChanged(Item);
							}
						}
					});
				}
			});
			
			return view;
		}

		return view;
	}
	
	public void  refresh() {
		notifyDataSetChanged();
	}

	/**
	 * Loads one row's thumbnail in the background and applies it on the UI thread, sharing
	 * Common.imageMap as a cache keyed by row position.
	 */
	private class setImage extends AsyncTask<Void, Void, Bitmap> {
		private VideoData Item;

		private VideoDataHolder holder	 	= null;
		private int pos  = -1;
		
		final Animation fadeInAnimation = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);
		
		public setImage(int pos, VideoDataHolder holder, VideoData Item) {
			this.pos = pos;
			this.holder	=	holder;
			this.Item =Item;
		}
		protected Bitmap doInBackground(Void... params) {

			Bitmap Thumbs;

			// A cached bitmap for this position skips the MediaStore query entirely.
			if (Common.imageMap.containsKey(pos)) 
			{
				Thumbs =	Common.imageMap.get(pos);
			} 
			else 
			{
				ContentResolver crThumb = ctx.getContentResolver();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				options.outWidth = 100;
				options.outHeight = 100;
				// The video id string is parsed to the long MediaStore id. MINI_KIND asks for the
				// small thumbnail, and inSampleSize 1 requests no extra downscaling.
				long id = Long.parseLong(Item.videoid);
				Thumbs = MediaStore.Video.Thumbnails.getThumbnail(crThumb, id ,MediaStore.Video.Thumbnails.MINI_KIND, options);
			}

			return Thumbs;
		}
		
		protected void onProgressUpdate(Void... progress) {}
		
		protected void onPostExecute(Bitmap image) {
			
			// Skip if the holder has been recycled for another row
			if(this.holder.pos == this.pos)
			{
				holder.sn_image.setImageBitmap(image);
				
				// Fade-in runs only for bitmaps not yet cached; the check comes before the put, so
				// cached thumbnails appear without animation.
				if(!Common.imageMap.containsKey(pos)) 
					holder.sn_image.setAnimation(fadeInAnimation);
				
				// Once the cache exceeds 20 entries it is emptied before the new put, so it holds
				// at most 21. For example, with 21 entries the next put clears the map and leaves
				// 1.
				if(Common.imageMap.size() > 20) {
					Common.imageMap.clear();
				}
				Common.imageMap.put(pos, image);
			}
		}
	}
	
	/**
	 * Looks the item up again by position; a null entry does nothing. Otherwise, the file path,
	 * title, bookmark and id go to the shared Player.
	 */
	private void callPlayer(int pos) {
		if(Common.videoList.get(pos) != null) {
			final VideoData Item = (VideoData) Common.videoList.get(pos);
			Player.gi(ctx).callPlayer(Item.data, Item.title, Item.bookmark, Item.videoid);
		}
	}
	
}
