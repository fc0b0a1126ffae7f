/*
 * A swipe-to-refresh container that stops claiming a gesture once the finger has moved sideways
 * past the system touch slop. Horizontal drags are left to its children.
 */
package com.telnofen.plus.hlper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private int mTouchSlop;
    private float mPrevX;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // 좌우 Scroll 판단
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: mPrevX = MotionEvent.obtain(event).getX(); break;
            case MotionEvent.ACTION_MOVE:
                float eventX = event.getX();
                float xDiff = Math.abs(eventX - mPrevX);
                // For example, with a slop of 24 px, a move 30 px left or right of the down point
                // returns false, so the refresh layout does not take the touch.
                if (xDiff > mTouchSlop) return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
