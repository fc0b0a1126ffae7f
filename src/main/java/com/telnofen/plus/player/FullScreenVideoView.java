package com.telnofen.plus.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView whose size can be set by the player. With a video size set (setVideoWidth and
 * setVideoHeight) it keeps that aspect ratio within the space it is given; with a fixed size
 * (setFixedVideoSize) it measures exactly that size; setDefaultSize goes back to VideoView's own
 * measuring.
 */
public class FullScreenVideoView extends VideoView {

    private int videoWidth = 0;
    private int videoHeight = 0;
    private int fixedWidth = 0;
    private int fixedHeight = 0;

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
        requestLayout();
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
        requestLayout();
    }

    /**
     * The view and its surface take exactly this size in pixels.
     */
    public void setFixedVideoSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    /**
     * Clears the set and the fixed size, so the video fits the view at its own aspect ratio.
     */
    public void setDefaultSize() {
        videoWidth = 0;
        videoHeight = 0;
        fixedWidth = 0;
        fixedHeight = 0;
        getHolder().setSizeFromLayout();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else if (videoWidth > 0 && videoHeight > 0) {
            int width = getDefaultSize(videoWidth, widthMeasureSpec);
            int height = getDefaultSize(videoHeight, heightMeasureSpec);
            // Shrinks the side that is too long for the set aspect ratio. For example, 1920x1080
            // space with a 4:3 video gives 1440x1080.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
