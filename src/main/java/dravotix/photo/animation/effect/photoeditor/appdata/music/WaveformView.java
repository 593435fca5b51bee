package dravotix.photo.animation.effect.photoeditor.appdata.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import audio.toolkit.core.engine.media.data.sound.AudioFile;

/**
 * Draws the frame gains of an AudioFile as a waveform, one vertical line per pixel. Positions
 * (start, end, offset, playback) are pixels of the whole waveform at the current zoom level;
 * offset is the pixel shown at the left edge. The view only draws and reports touches: the
 * listener decides where start, end and offset go and hands them back with setParameters.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void onScrollStart(float x);

        void onScrollMove(float x);

        void onScrollEnd();

        void onFling(float velocityX);

        /** After each layout and draw pass; the listener may then move on a scroll or playback. */
        void onWaveformLayout();
    }

    // Zoom levels in pixels per frame.
    private static final double[] ZOOM_FACTORS = {1.0 / 16, 1.0 / 8, 1.0 / 4, 1.0 / 2, 1, 2, 4};

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint selectionBackgroundPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final GestureDetector gestureDetector;
    private WaveformListener listener;
    private AudioFile soundFile;
    // Per frame height, 0..1
    private float[] heights;
    private int zoomLevel;
    private int start;
    private int end;
    private int offset;
    /**
     * -1 means no playback line.
     */
    private int playback = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(0xFF1E88E5);
        unselectedPaint.setColor(0xFF9E9E9E);
        selectionBackgroundPaint.setColor(0x331E88E5);
        playbackPaint.setColor(0xFFE53935);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The listener must be set before the first touch.
                listener.onFling(velocityX);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the gains of the file, stretched so the quietest frame is 0 and the loudest 1, and
     * picks the largest zoom at which the whole file fits the view's width.
     */
    public void setSoundFile(AudioFile soundFile) {
        this.soundFile = soundFile;
        float[] gains = soundFile.getFrameGains();
        float min = Float.MAX_VALUE;
        // max starts at 0, so it is never below 0. For an empty array, min stays at
        // Float.MAX_VALUE and heights is empty.
        float max = 0;
        for (float gain : gains) {
            min = Math.min(min, gain);
            max = Math.max(max, gain);
        }
        heights = new float[gains.length];
        for (int i = 0; i < gains.length; i++) {
            // Example: gains 2, 5, 8 give 0, 0.5, 1. All-equal positive gains give 1 everywhere;
            // all-zero gains give 0.
            heights[i] = max > min ? (gains[i] - min) / (max - min) : (max > 0 ? 1 : 0);
        }
        // Level 4 (factor 1) is used while the view is still unmeasured.
        zoomLevel = 4;
        if (getMeasuredWidth() > 0) {
            zoomLevel = 0;
            // Example: 3000 frames in 1000 px. Factor 1/4 gives 750 px and fits; factor 1/2 gives
            // 1500 px and doesn't, so level 2. If nothing fits, the level stays at 0.
            while (zoomLevel + 1 < ZOOM_FACTORS.length && gains.length * ZOOM_FACTORS[zoomLevel + 1] <= getMeasuredWidth()) {
                zoomLevel++;
            }
        }
        // start, end and offset are not reset here; the listener sets them through setParameters.
        playback = -1;
    }

    /** Line widths follow the screen density (1 dp). */
    public void applyDensity(float density) {
        selectedPaint.setStrokeWidth(density);
        unselectedPaint.setStrokeWidth(density);
        playbackPaint.setStrokeWidth(2 * density);
    }

    public boolean isInitialized() {
        return soundFile != null;
    }

    private double factor() {
        return ZOOM_FACTORS[zoomLevel];
    }

    private double framesPerSecond() {
        // Example: 44100 Hz with 1152 samples per frame gives 38.28 frames per second.
        return (double) soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
    }

    /** Width of the whole waveform in pixels. */
    public int maxPos() {
        // Truncates toward zero.
        return (int) (soundFile.getNumFrames() * factor());
    }

    public int secondsToFrames(double seconds) {
        // Adding 0.5 rounds non-negative values to the nearest frame.
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        // Example: 2 s at factor 1 is 2 × 38.28 = 76.56, giving 77 px.
        return (int) (seconds * framesPerSecond() * factor() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // No rounding here, unlike secondsToPixels.
        return pixels / (framesPerSecond() * factor());
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000 + 0.5);
    }

    public void setParameters(int start, int end, int offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getOffset() {
        return offset;
    }

    /** The playback line's pixel, or -1 for none. */
    public void setPlayback(int pos) {
        playback = pos;
    }

    public void zoomIn() {
        if (zoomLevel + 1 < ZOOM_FACTORS.length) {
            setZoomLevel(zoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (zoomLevel > 0) {
            setZoomLevel(zoomLevel - 1);
        }
    }

    // Rescales the positions to the new level, keeping the pixel at the view's centre in place.
    private void setZoomLevel(int level) {
        // Example: going from level 4 to level 5 gives a ratio of 2 and doubles every position.
        double ratio = ZOOM_FACTORS[level] / factor();
        zoomLevel = level;
        int centre = getMeasuredWidth() / 2;
        start = (int) (start * ratio);
        end = (int) (end * ratio);
        // Example: centre 500, offset 200, zoom in ×2. The centre pixel 700 becomes 1400, the new
        // offset is (200 + 500) × 2 − 500 = 900, so it stays at x = 500. The offset is clamped at
        // 0 but not at maxPos.
        offset = Math.max(0, (int) ((offset + centre) * ratio) - centre);
        if (playback >= 0) {
            playback = (int) (playback * ratio);
        }
        // The listener reads the rescaled positions through the getters, for example from
        // onWaveformLayout after this redraw.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A fling ends the touch with onFling instead of onScrollEnd.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onScrollStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onScrollMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onScrollEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int centre = height / 2;
            double factor = factor();
            // Drawn first so the lines lie on top. Positions become view x by subtracting offset.
            canvas.drawRect(start - offset, 0, end - offset, height, selectionBackgroundPaint);
            for (int x = 0; x < width; x++) {
                int pixel = offset + x;
                // At factor 1/4, one pixel spans 4 frames.
                int firstFrame = (int) (pixel / factor);
                // Pixels past the last frame are left blank.
                if (pixel < 0 || firstFrame >= heights.length) {
                    continue;
                }
                // Zoomed out, a pixel covers several frames: the loudest one is drawn.
                int lastFrame = Math.min(heights.length, Math.max(firstFrame + 1, (int) ((pixel + 1) / factor)));
                // Example: at factor 1/4, pixel 10 covers frames 40 to 43. At factor 2, pixels 20
                // and 21 both show frame 10.
                float h = 0;
                for (int frame = firstFrame; frame < lastFrame; frame++) {
                    h = Math.max(h, heights[frame]);
                }
                // At least 1 px, so silence still shows a line. Example: height 201 gives centre
                // 100, and h 0.5 gives half 49.5.
                float half = Math.max(1, h * (centre - 1));
                // start is inclusive and end is exclusive.
                Paint paint = pixel >= start && pixel < end ? selectedPaint : unselectedPaint;
                canvas.drawLine(x, centre - half, x, centre + half, paint);
            }
            if (playback >= 0) {
                canvas.drawLine(playback - offset, 0, playback - offset, height, playbackPaint);
            }
        }
        // Called on every draw, even with no file loaded, so the listener must be set before the
        // first draw.
        listener.onWaveformLayout();
    }
}
