/*
 * Runs the two-tab download screen. Tab 0 is the download queue and tab 1 is the box of finished
 * videos. The "tap_type" extra can open the box tab at once. An "is_back_home" value of "Y" makes
 * both the back key and toolbar navigation open WebviewActivity before this screen finishes. The
 * tab strip and the pager are kept in step both ways: a swipe moves the selected tab, and a tab
 * tap moves the pager.
 */
package com.telnofen.plus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.hlper.CheckPermission;
import com.telnofen.plus.hlper.Common;

public class DownloadMainActivity extends BaseActivity {
    /**
     * Set in onCreate; the tab listener reaches them through this screen.
     */
    public PagerAdapter adapter;
    public ViewPager viewPager;
    public Context ctx;
    /**
     * Defaults to "", so the equals checks below work when no extras arrive.
     */
    private String tap_type = "";
    private String is_back_home = "";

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On API levels above 22 the permission check runs before super.onCreate and before the
        // layout is set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            CheckPermission.checkDownloadBoxPermission(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_main);
        this.ctx = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.cinefox));
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra becomes "", so the field is never null.
            this.tap_type = extras.getString("tap_type") != null ? extras.getString("tap_type") : "";
            this.is_back_home = extras.getString("is_back_home") != null ? extras.getString("is_back_home") : "";
        }
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the back key: "Y" opens the web screen first, and this screen
                // closes in every case.
                if (DownloadMainActivity.this.is_back_home.equals("Y")) {
                    DownloadMainActivity.this.goWebview();
                }
                DownloadMainActivity.this.finish();
            }
        });
        String text1 = getString(R.string.download_tap1);
        String text2 = getString(R.string.download_tap2);
        final TabLayout tl = findViewById(R.id.tab_layout);
        tl.addTab(tl.newTab().setText(text1));
        tl.addTab(tl.newTab().setText(text2));
        tl.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = findViewById(R.id.pager);
        // The pager gets as many pages as the strip has tabs, two here.
        adapter = new DownloadPagerAdapter(getSupportFragmentManager(), tl.getTabCount());
        viewPager.setAdapter(adapter);
        // A page swipe updates the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tl));
        // "2" opens the download box tab directly
        if (this.tap_type.length() != 0 && this.tap_type.equals("2")) {
            viewPager.setCurrentItem(1);
        }
        // A tap on a tab moves the pager to the matching page.
        tl.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                DownloadMainActivity.this.viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the box tab asks the adapter to refresh. Whether a page is rebuilt
                // depends on DownloadPagerAdapter.getItemPosition.
                if (tab.getPosition() == 1) {
                    DownloadMainActivity.this.viewPager.setCurrentItem(tab.getPosition());
                    DownloadMainActivity.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void goWebview() {
        // The shared flag is set before the web screen starts so that screen can read it.
        Common.is_web_first = true;
        Intent it = new Intent(getApplicationContext(), WebviewActivity.class);
        startActivity(it);
        overridePendingTransition(R.anim.slide_left, R.anim.slide_out_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back finishes this screen. Other keys, such as volume, go on to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            // Non-back keys are passed on without finishing.
            return super.onKeyDown(keyCode, event);
        }
        if (this.is_back_home.equals("Y")) {
            goWebview();
        }
        finish();
        // Back still goes to the default handling after finish() has been called.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves menu selections unhandled here.
        return false;
    }
}
