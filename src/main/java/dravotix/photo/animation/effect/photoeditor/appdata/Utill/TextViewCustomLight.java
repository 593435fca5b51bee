/*
 * Text view that gets the JosefinSans regular asset font in bold right after construction, through
 * applyFont.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustomLight extends AppCompatTextView {
    public TextViewCustomLight(Context context) {
        super(context);
        applyFont();
    }

    public TextViewCustomLight(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyFont();
    }

    public TextViewCustomLight(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        applyFont();
    }

    /**
     * Every constructor calls this after super, so this bold typeface replaces any typeface set from XML.
     */
    public void applyFont() {
        // This is the same font file and the same bold style as TextViewCustom, so the two classes
        // render text identically.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/JosefinSans-Regular.ttf"), Typeface.BOLD);
    }
}
