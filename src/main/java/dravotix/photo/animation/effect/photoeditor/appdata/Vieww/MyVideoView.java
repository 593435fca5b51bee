/*
 * Wraps VideoView's start and pause so that a registered listener hears about each one after the
 * base class has acted; with no listener set, both calls behave like plain VideoView.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Vieww;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells a listener when playback is started or paused.
 */
public class MyVideoView extends VideoView {
    private VideoPlaybackListener playbackListener;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlayPauseListner(VideoPlaybackListener listener) {
        this.playbackListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // The listener is optional, since setOnPlayPauseListner may never be called, so both
        // overrides check it for null.
        if (this.playbackListener != null) {
            this.playbackListener.onVideoPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (this.playbackListener != null) {
            this.playbackListener.onVideoPause();
        }
    }

    public interface VideoPlaybackListener {
        void onVideoPause();

        void onVideoPlay();
    }
}
