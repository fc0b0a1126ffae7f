/*
 * Supplies the download screen's pages. Position 0 is a new queue fragment and position 1 a new
 * box fragment, and each is kept in a field. The queue fragment gets this adapter as its
 * completion listener. When a download has been scanned, that listener sets Common.isVodLoad, and
 * the box fragment's polling thread sees the flag and reloads its list.
 */
package com.telnofen.plus.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telnofen.plus.hlper.Common;
import com.telnofen.plus.listener.OnDownloadCompletedListener;

public class DownloadPagerAdapter extends FragmentPagerAdapter implements OnDownloadCompletedListener {
    public DownloadTab1Activity tab1;
    public DownloadTab2Activity tab2;
    int mNumOfTabs;

    @Override
    public int getItemPosition(Object object) {
        // A page is reported as POSITION_NONE, meaning rebuild on notifyDataSetChanged, only when
        // its class name equals this exact string. Every other page keeps its place.
        return object.getClass().getName().equals("m.cinefox.app.activity.DownloadTab2Activity") ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public void onDownloadCompletedListener() {
        // Raises the shared flag that DownloadTab2Activity polls.
        Common.isVodLoad = true;
    }

    public DownloadPagerAdapter(FragmentManager fm, int numTabs) {
        super(fm);
        this.mNumOfTabs = numTabs;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            DownloadTab1Activity tab1 = new DownloadTab1Activity();
            this.tab1 = tab1;
            tab1.setOnDownloadCompletedListener(this);
            return this.tab1;
        } else if (position != 1) {
            // Any position other than 0 or 1 gives null.
            return null;
        } else {
            DownloadTab2Activity tab2 = new DownloadTab2Activity();
            this.tab2 = tab2;
            return tab2;
        }
    }

    @Override
    public int getCount() {
        return this.mNumOfTabs;
    }
}
