/*
 * Route button that only passes the three standard view constructors to MediaRouteButton, so it
 * can be inflated from XML; test is empty.
 */
package com.telnofen.plus.chormecast;

import android.content.Context;
import android.util.AttributeSet;

import androidx.mediarouter.app.MediaRouteButton;

public class CastMediaRouteButton extends MediaRouteButton {

    public CastMediaRouteButton(Context context) {
        super(context);
    }

    public CastMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CastMediaRouteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void test(){}

}
