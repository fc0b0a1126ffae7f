/*
 * Supplies the two download pages to the ViewPager: position 0 is a new DownloadTab1Activity with
 * this adapter set as its completion listener, and position 1 is a new DownloadTab2Activity. When
 * a download completes, the shared Common.isVodLoad flag is raised, and the second page polls that
 * flag to reload its list.
 */
package com.telnofen.plus.downloader;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.telnofen.plus.base.BaseApplication;
import com.telnofen.plus.downloader.listener.OnDownloadCompletedListener;
import com.telnofen.plus.hlper.Common;

public class DownloadPagerAdapter extends  FragmentPagerAdapter  implements OnDownloadCompletedListener{
	private static final String TAG = BaseApplication.TAG;

	public int mNumOfTabs;


	public DownloadTab1Activity tab1;
	public DownloadTab2Activity tab2;


		public DownloadPagerAdapter(FragmentManager fm, int numTabs) {

		// BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older setUserVisibleHint callbacks instead of
		// holding off-screen pages at STARTED.
		super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
		this.mNumOfTabs = numTabs;
		}

		@Override
		public int getItemPosition(Object object) {

		// 보관함 탭만 다시 그린다.
		if (object instanceof DownloadTab2Activity) {
			return PagerAdapter.POSITION_NONE;
		}
		return PagerAdapter.POSITION_UNCHANGED;
		}

		@Override
		public Fragment getItem(int position) {

		// getItem is only called when the pager has no fragment for a position, so tab1 and tab2
		// refer to the last pages it created.
		switch (position) {
		case 0:
		tab1 = new DownloadTab1Activity();
		tab1.setOnDownloadCompletedListener(this);
		return tab1;
		case 1:
		tab2 = new DownloadTab2Activity();
		return tab2;

		default:
		return null;
		}
		}

		@Override
		public int getCount() {
		return mNumOfTabs;
		}


		@Override
		public void onDownloadCompletedListener() {
			// The flag is not cleared here; the second page's handler or onActivityCreated resets
			// it after reloading.
			Common.isVodLoad = true;
		}


}
