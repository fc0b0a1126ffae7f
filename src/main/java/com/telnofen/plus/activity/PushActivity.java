/*
 * Shows a pushed message as a popup that can appear over the lock screen, with a title, body text
 * and optional image taken from the starting intent's extras. onCreate sets the window flags and
 * layout, then setLayeout finds the views, registers this activity as their click listener and
 * sizes the panel. The extras are applied only after that, because they need the views it found.
 * The confirm button opens the "url" extra either in WebviewActivity or through an external view
 * intent, depending on "link_type", and every exit path finishes the popup.
 */
package com.telnofen.plus.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnofen.plus.R;
import com.telnofen.plus.base.BaseActivity;
import com.telnofen.plus.hlper.DisplayUtils;
import com.telnofen.plus.hlper.ThemeUtils;

public class PushActivity extends BaseActivity implements View.OnClickListener{

	private TextView title, txt;
	private ImageView ok, postImg;
	private ImageView bt_push_close;
	private LinearLayout main_ll;
	private String url;
	private String link_type;
	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ThemeUtils.transParent(this); //투명 상태바

		super.onCreate(savedInstanceState);
		// These flags let the popup show above the keyguard, dismiss a non-secure keyguard and
		// turn the screen on when it starts.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.activity_push_popupview);

		// ctx must be set before setLayeout runs, because setLayeout passes it to the DisplayUtils
		// calls.
		ctx = getApplicationContext();

		this.setLayeout();

		title.setText(getIntent().getStringExtra("title"));
		txt.setText(getIntent().getStringExtra("txt"));

		link_type = getIntent().getStringExtra("link_type");
		url = getIntent().getStringExtra("url");

		postImg = findViewById(R.id.postimg);

		// The image view is loaded only when an "img" extra is present; otherwise it keeps its
		// layout default.
		if(getIntent().getStringExtra("img") != null) {
			Glide.with(this).load(getIntent().getStringExtra("img")).into(postImg);
		}
	}

	public void setLayeout(){

		main_ll = findViewById(R.id.main_ll);

		title = findViewById(R.id.title);
		txt = findViewById(R.id.txt);

		ok = findViewById(R.id.bt_con);
		ok.setOnClickListener(this);

		bt_push_close = findViewById(R.id.bt_push_close);
		bt_push_close.setOnClickListener(this);

		// The helper's result for 480 becomes the fixed width of main_ll, applied last, while the
		// height wraps the content.
		int margin_left_right = 480;
		int width_size = DisplayUtils.DPFromPixel(margin_left_right,ctx);

		//폰일 경우
		if(!DisplayUtils.isTablet(ctx)) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_medium));
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textsize_small));
		}

		main_ll.setLayoutParams(new LinearLayout.LayoutParams(width_size, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {

		if(v.equals(bt_push_close)) {
			finish();
		} else if(v.equals(ok)) { //url 이동 동작
			// The value "in" opens the link inside WebviewActivity; any other value hands it to an
			// external viewer through ACTION_VIEW.
			if(link_type.equals("in")) { //내부일경우
				Intent i = new Intent(getApplicationContext(),WebviewActivity.class);
				i.putExtra("url",url);
				startActivity(i);
				finish();
			} else { //외부일경우
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
