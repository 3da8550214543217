/*
 * Makes a video view's height follow its width by the video's proportions. The wrapped prepared
 * listener records the video size and asks for a new layout, and onMeasure then derives the height
 * from the measured width. Until the player is prepared, or when the video reports no size,
 * measuring falls back to the plain VideoView rules.
 */
package com.nortedex.usermanager.model.Views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView whose height follows its width by the aspect ratio of the video, once the video is
 * prepared.
 */
public class AspectRatioVideoView extends VideoView {
    /**
     * Stays zero until a player is prepared; onMeasure treats zero in either field as an unknown
     * size.
     */
    private int videoWidth;
    private int videoHeight;

    public AspectRatioVideoView(Context context) {
        super(context);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the size of the video before passing the prepared player on.
     */
    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                // Without a new layout pass, the view would keep the size it measured before the
                // video size was known.
                requestLayout();
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        // Integer arithmetic truncates: a width of 1080 and a 1920x1080 video give 1080*1080/1920
        // = 607.
        int height = width * videoHeight / videoWidth;
        setMeasuredDimension(width, height);
    }
}
