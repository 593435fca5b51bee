package dravotix.photo.animation.effect.photoeditor.appdata.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A draggable start or end marker over the waveform. Touches report the raw screen x (the marker
 * itself moves while dragged); the d-pad moves a focused marker by a few pixels and the centre key
 * releases it.
 */
public class MarkerViewCutter extends ImageView {

    public interface MarkerListener {
        void onMarkerTouchStart(MarkerViewCutter marker, float x);

        void onMarkerDrag(MarkerViewCutter marker, float x);

        void onMarkerTouchEnd(MarkerViewCutter marker);

        /** Declared because the cutter screen implements it; nothing calls it. */
        void onMarkerFocus(MarkerViewCutter marker);

        /** D-pad left: move the marker back by delta pixels. */
        void onMarkerMovedBack(MarkerViewCutter marker, int delta);

        /** D-pad right: move the marker on by delta pixels. */
        void onMarkerMoved(MarkerViewCutter marker, int delta);

        /** D-pad centre or enter. */
        void onMarkerReleased(MarkerViewCutter marker);

        /** A d-pad key was let go: the key-driven move is over. */
        void onWaveformIdle();

        /** Declared because the cutter screen implements it; nothing calls it. */
        void onWaveformEmpty();
    }

    private MarkerListener listener;

    public MarkerViewCutter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    /** The cutter tells its markers apart by identity, so the id is not kept. */
    public void setMarkerId(int markerId) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Takes focus so the d-pad keys that follow go to this marker.
                requestFocus();
                // The raw screen x is used because the marker moves under the finger, which would
                // shift a view-relative x. The listener must be set before the first touch.
                listener.onMarkerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMarkerDrag(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onMarkerTouchEnd(this);
                break;
        }
        // Claims the whole gesture so that MOVE and UP keep arriving here.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held key moves faster the longer it repeats.
        int delta = 1 + event.getRepeatCount() / 5;
        // Example: a repeat count of 0 to 4 moves 1 px, 5 to 9 moves 2 px, and 12 moves 3 px.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                listener.onMarkerMovedBack(this, delta);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                listener.onMarkerMoved(this, delta);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                listener.onMarkerReleased(this);
                return true;
        }
        // Other keys get ImageView's default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release reports idle, including keys not handled above.
        listener.onWaveformIdle();
        return super.onKeyUp(keyCode, event);
    }
}
