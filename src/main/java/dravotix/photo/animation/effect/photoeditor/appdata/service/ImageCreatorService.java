package dravotix.photo.animation.effect.photoeditor.appdata.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.IBinder;
import android.util.Log;

import d.a.a.a.a.b.b.ImageItem;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;

import slideshow.video.maker.app.core.common.config.SlideshowConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Renders the slideshow frames of the picked images for the theme given as "selected_theme":
 * per image 30 JPEGs (the image, cross-fading into the next one over the second half; the last
 * image holds) in StorageConstants.getImageDirectory(theme)/0000/0000.jpg ..., adding each path to
 * app.imagePaths as it is written. Rendering stops when the service is stopped or a restart flag
 * of MyApplication is set; a new start renders again from the first image.
 */
public class ImageCreatorService extends Service {
    // True from a start until the service is stopped, also while it waits for a restart.
    public static volatile boolean running = false;
    // True once every frame of the current run is written.
    public static volatile boolean isImageComplete = false;
    // ticksPerImage + 5 frames per image, the 30 ticks PreviewActivity counts per image.
    static final int FRAMES_PER_IMAGE = (int) SlideshowConfig.ticksPerImage + 5;
    // Square, even-sized frames: CreateVideoService lays the theme overlay over them at 800x800.
    static final int FRAME_SIZE = 800;
    /**
     * Set on every start; the render thread adds the written frame paths to its imagePaths.
     */
    MyApplication app;
    private RenderThread renderThread;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.app = MyApplication.getInstance();
        String theme = intent.getStringExtra("selected_theme");
        // A repeated start while this theme is still being rendered changes nothing.
        if (this.renderThread != null && this.renderThread.isAlive() && theme.equals(this.renderThread.theme)) {
            return START_NOT_STICKY;
        }
        // The earlier thread is only flagged. It stops at its next stopped() check, and it checks
        // again after each write, so once it sees the flag it adds no more paths.
        if (this.renderThread != null) {
            this.renderThread.cancelled = true;
        }
        running = true;
        isImageComplete = false;
        // Cleared before the new thread starts, so the list holds only this run's frames.
        this.app.imagePaths.clear();
        ArrayList<String> paths = new ArrayList<>();
        // Keeps the first maxItems picked images in selection order and ignores the rest.
        for (ImageItem imageItem : this.app.getSelectedImages()) {
            if (paths.size() < this.app.maxItems) {
                paths.add(imageItem.path);
            }
        }
        // The thread gets its own list of paths, so later changes to the selection do not reach
        // it.
        this.renderThread = new RenderThread(theme, paths);
        this.renderThread.start();
        // The system does not restart the service after killing it; rendering needs a new start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (this.renderThread != null) {
            this.renderThread.cancelled = true;
        }
        // Cleared before super.onDestroy(); the flagged thread ends at its next stopped() check.
        running = false;
        super.onDestroy();
    }

    // The image decoded at about FRAME_SIZE, scaled to fit and centred on a black square.
    static Bitmap loadFrameImage(String path) {
        Bitmap square = Bitmap.createBitmap(FRAME_SIZE, FRAME_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawColor(Color.BLACK);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles only while both halves stay at least FRAME_SIZE, so a larger source still
        // decodes to at least 800 on each side. For example, 4000x3000 gives 2 (2000x1500),
        // because a quarter, 1000x750, would be too small.
        while (options.outWidth / (sampleSize * 2) >= FRAME_SIZE && options.outHeight / (sampleSize * 2) >= FRAME_SIZE) {
            sampleSize *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An image that cannot be read stays black.
        if (bitmap != null) {
            // Fit inside the square. For example, 2000x1500 gives scale min(0.4, 0.533) = 0.4,
            // which is 800x600 at left 0, top 100.
            float scale = Math.min(((float) FRAME_SIZE) / bitmap.getWidth(), ((float) FRAME_SIZE) / bitmap.getHeight());
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            float left = (FRAME_SIZE - width) / 2.0f;
            float top = (FRAME_SIZE - height) / 2.0f;
            canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
            // Only the square is returned; the decoded bitmap is freed here.
            bitmap.recycle();
        }
        return square;
    }

    class RenderThread extends Thread {
        final String theme;
        final ArrayList<String> paths;
        /**
         * Volatile because the main thread sets it while the render thread reads it.
         */
        volatile boolean cancelled = false;

        RenderThread(String theme, ArrayList<String> paths) {
            this.theme = theme;
            this.paths = paths;
        }

        boolean stopped() {
            return this.cancelled || MyApplication.restartRequested || MyApplication.restarting;
        }

        @Override
        public void run() {
            // The directory is taken first, then deleted, then made again empty.
            File themeDir = StorageConstants.getImageDirectory(this.theme);
            // Frames of an earlier run are removed, so the folder holds only this run's images.
            StorageConstants.deletePath(this.theme);
            themeDir.mkdirs();
            // With no images, the run counts as complete with no frame written.
            if (this.paths.isEmpty()) {
                isImageComplete = true;
                return;
            }
            // One frame bitmap and canvas are reused for every frame of the run.
            Bitmap frame = Bitmap.createBitmap(FRAME_SIZE, FRAME_SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            Paint fadePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // Loaded ahead; each step loads only the next image and hands it on as current.
            Bitmap current = loadFrameImage(this.paths.get(0));
            // 30 / 2 = 15: frames 0–14 show the image alone, and 15–29 fade in the next one.
            int half = FRAMES_PER_IMAGE / 2;
            for (int i = 0; i < this.paths.size(); i++) {
                if (stopped()) {
                    return;
                }
                Bitmap next = i + 1 < this.paths.size() ? loadFrameImage(this.paths.get(i + 1)) : null;
                // Zero-padded names (0000, 0001, ...) sort in slideshow order.
                File imageDir = new File(themeDir, String.format(Locale.US, "%04d", i));
                imageDir.mkdirs();
                for (int f = 0; f < FRAMES_PER_IMAGE; f++) {
                    if (stopped()) {
                        return;
                    }
                    // Both bitmaps are 800x800, so this covers the whole frame and nothing of the
                    // previous frame shows through.
                    canvas.drawBitmap(current, 0.0f, 0.0f, null);
                    // Over the second half the next image fades in; it is fully shown by its own
                    // first frame.
                    if (next != null && f >= half) {
                        // The alpha runs 255·1/16 = 15 at f = 15 up to 255·15/16 = 239 at f = 29,
                        // and never reaches 255 here.
                        fadePaint.setAlpha(255 * (f - half + 1) / (FRAMES_PER_IMAGE - half + 1));
                        canvas.drawBitmap(next, 0.0f, 0.0f, fadePaint);
                    }
                    File file = new File(imageDir, String.format(Locale.US, "%04d.jpg", f));
                    try {
                        FileOutputStream outputStream = new FileOutputStream(file);
                        // JPEG at quality 90.
                        frame.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e("ImageCreatorService", "frame " + file + ": " + e);
                    }
                    if (stopped()) {
                        return;
                    }
                    ImageCreatorService.this.app.imagePaths.add(file.getAbsolutePath());
                }
                // The current image is freed once its 30 frames are written. On the last image
                // next is null, so the loop ends with no image loaded.
                current.recycle();
                current = next;
            }
            // Reached only when no stop check fired.
            isImageComplete = true;
        }
    }
}
