package dravotix.photo.animation.effect.photoeditor.appdata.text;

import android.content.Context;

/**
 * Grid of the background colours: the same colour squares as the text colour grid.
 */
public class BgColorAdapter extends TextColorAdapter {
    /**
     * Same cells as TextColorAdapter; only the colours passed in differ.
     */
    public BgColorAdapter(int[] colors, Context context) {
        super(colors, context);
    }
}
