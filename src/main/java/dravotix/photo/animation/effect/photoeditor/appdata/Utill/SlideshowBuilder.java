/*
 * Builds a SlideshowTask that reposts itself on a main-looper Handler: each run shows the current
 * file, advances the index and waits frameDelay ms. The index survives stop, so a restart
 * continues from there.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Plays a list of image files, in order and looping, into an ImageView at a fixed frame rate.
 */
public class SlideshowBuilder {
    private final Context context;

    private SlideshowBuilder(Context context) {
        this.context = context;
    }

    public static SlideshowBuilder with(Context context) {
        return new SlideshowBuilder(context);
    }

    public SlideshowTask build(ImageView imageView, ArrayList<String> files, int fps) {
        // The main looper puts every run, and so every setImageBitmap, on the UI thread, whichever
        // thread calls build.
        return new SlideshowTask(new Handler(this.context.getMainLooper()), imageView, files, fps);
    }

    public static class SlideshowTask implements Runnable {
        private final Handler handler;
        private final ImageView imageView;
        private final ArrayList<String> files;
        private final long frameDelay;
        private int index;
        private boolean running;

        SlideshowTask(Handler handler, ImageView imageView, ArrayList<String> files, int fps) {
            this.handler = handler;
            this.imageView = imageView;
            this.files = files;
            // Integer milliseconds: fps 30 gives 33 ms per frame.
            this.frameDelay = 1000 / fps;
        }

        // Starts or resumes at the frame after the last one shown.
        public void start() {
            // Without this guard a second start would post a second chain, and frames would
            // advance twice per delay.
            if (this.running) {
                return;
            }
            this.running = true;
            this.handler.post(this);
        }

        public void stop() {
            this.running = false;
            this.handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!this.running) {
                return;
            }
            this.imageView.setImageBitmap(BitmapFactory.decodeFile(this.files.get(this.index)));
            // Wraps after the last file: with 3 files the index runs 0, 1, 2, 0.
            this.index = (this.index + 1) % this.files.size();
            this.handler.postDelayed(this, this.frameDelay);
        }
    }
}
