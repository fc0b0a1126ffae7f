/*
 * Requires two back presses within 2 seconds to close the activity.
 */
package com.telnofen.plus.hlper;

import android.app.Activity;
import android.widget.Toast;

/**
 * 뒤로 버튼을 2초 안에 두 번 누르면 액티비티를 종료한다
 */
public class BackPressCloseHandler {

    private long backKeyPressedTime = 0;
    private Toast toast;
    private Activity activity;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {
        // backKeyPressedTime starts at 0, so the first press only records the time. For example,
        // presses at 10,000 and 11,500 ms finish the activity, while a second press at 12,500 ms
        // restarts the wait.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        if (toast != null) toast.cancel();
        activity.finish();
    }

    private void showGuide() {
        toast = Toast.makeText(activity, "\'뒤로\' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
        toast.show();
    }
}
