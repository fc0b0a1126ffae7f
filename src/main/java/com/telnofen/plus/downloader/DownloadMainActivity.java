/*
 * Hosts the download screen: a toolbar plus a two-tab TabLayout kept in step with a ViewPager
 * whose pages come from DownloadPagerAdapter. The intent extras are read before the views are
 * built, so "tap_type" can choose the starting page. Swiping the pager moves the selected tab
 * through TabLayoutOnPageChangeListener, and tapping a tab moves the pager. Reselecting the second
 * tab calls notifyDataSetChanged, and the adapter answers by rebuilding only that page.
 */
package com.telnofen.plus.downloader;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.hlper.CheckPermission;
import com.google.android.material.tabs.TabLayout;

public class DownloadMainActivity extends BaseActivity {

    public Toolbar toolbar;
    public Context ctx;
    private TabLayout tabLayout;
    public PagerAdapter adapter;
    public Activity act;
    private String tap1_name;
    private String tap2_name;
    private String tap_type = "";
    private String is_back_home = "";
    public ViewPager viewPager ;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The permission check runs before super.onCreate, and only on API levels above Lollipop
        // MR1, where permissions are granted at runtime.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            CheckPermission.checkDownloadBoxPermission(DownloadMainActivity.this);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_main);

        ctx = getApplicationContext();
        act = DownloadMainActivity.this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra falls back to "" so that the later equals and length calls never see
            // null.
            tap_type = extras.getString("tap_type") != null ? extras.getString("tap_type") : "";
            is_back_home = extras.getString("is_back_home") != null ? extras.getString("is_back_home") : "";
        }



        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's navigation button closes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(is_back_home.equals("Y")){
                }
                finish();
            }
        });


        tap1_name = getString(R.string.download_tap1);
        tap2_name = getString(R.string.download_tap2);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(tap1_name));
        tabLayout.addTab(tabLayout.newTab().setText(tap2_name));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        viewPager = findViewById(R.id.pager);
        // The adapter is given the tab count so that its getCount matches the two tabs added
        // above.
        adapter = new DownloadPagerAdapter (getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Only "2" starts on page index 1, for example when DownloadSettingActivity sends the user
        // back; any other value or no extra leaves page 0.
        if(tap_type.length() != 0 && tap_type.equals("2")) {
            viewPager.setCurrentItem(1);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the second tab forces a refresh: notifyDataSetChanged makes the
                // adapter's getItemPosition return POSITION_NONE for that page, so the pager
                // recreates it through getItem.
                if (tab.getPosition() == 1) {
                    viewPager.setCurrentItem(tab.getPosition());
                    adapter.notifyDataSetChanged();
                }

            }
        });

    }

    @Override
    public void onResume() {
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

}
