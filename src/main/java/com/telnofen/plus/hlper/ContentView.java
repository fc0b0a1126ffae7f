/*
 * A view that puts the screen into an immersive, full-screen layout. Whenever the navigation bar
 * comes back, it hides the system bars again after three seconds.
 */
package com.telnofen.plus.hlper;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that hides the system bars and hides them again 3 seconds after the navigation bar appears
 */
public class ContentView extends View implements View.OnSystemUiVisibilityChangeListener {
	int mLastSystemUiVis;
    Runnable mNavHider = new Runnable() {
        @Override public void run() {
            setNavVisibility(false);
        }
    };

    public ContentView(Context context) {
        super(context);
    }

    /**
     * Only this constructor, the one used when inflating from a layout, registers the visibility
     * listener and hides the bars. The context-only constructor does neither.
     */
    public ContentView(Context context, AttributeSet attr) {
        super(context, attr);
        
        setOnSystemUiVisibilityChangeListener(this);
        setNavVisibility(false);

    }
    
    @Override public void onSystemUiVisibilityChange(int visibility) {
        // XOR with the previous flags marks which flags changed. The bars are re-shown and the
        // timer started only when the hide-navigation flag has just been cleared, not on every
        // callback.
        int diff = mLastSystemUiVis^visibility;
        mLastSystemUiVis = visibility;
        if ((diff&SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
               && (visibility&SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            setNavVisibility(true);
        }
    }

    void setNavVisibility(boolean visible) {
        int newVis = SYSTEM_UI_FLAG_LAYOUT_STABLE
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!visible) {
            newVis |= SYSTEM_UI_FLAG_LOW_PROFILE
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (visible) {
            Handler h = getHandler();
            if (h != null) {
                // Removing before posting restarts the three-second countdown instead of stacking
                // several runners. When the view has no handler, nothing is scheduled and the bars
                // stay visible.
                h.removeCallbacks(mNavHider);
                h.postDelayed(mNavHider, 3000);
            }
        }

        setSystemUiVisibility(newVis);
    }        
}
