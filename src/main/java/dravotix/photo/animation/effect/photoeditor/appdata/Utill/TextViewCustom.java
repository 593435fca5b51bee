/*
 * Text view that gets the JosefinSans regular asset font in bold right after construction, through
 * applyFont.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustom extends AppCompatTextView {
    public TextViewCustom(Context context) {
        super(context);
        applyFont();
    }

    public TextViewCustom(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyFont();
    }

    public TextViewCustom(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        applyFont();
    }

    /**
     * Every constructor calls this after super, so this bold typeface replaces any typeface set from XML.
     */
    public void applyFont() {
        // The asset holds a regular face, so TextView renders the requested bold synthetically. A
        // missing asset makes createFromAsset throw during construction.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/JosefinSans-Regular.ttf"), Typeface.BOLD);
    }
}
