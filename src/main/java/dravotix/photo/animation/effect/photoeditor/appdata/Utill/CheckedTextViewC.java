/*
 * Checked text view that overrides the styled setTypeface. Any typeface set with a style, whether
 * by the framework or a caller, is replaced by the JosefinSans regular asset font without that
 * style.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class CheckedTextViewC extends androidx.appcompat.widget.AppCompatCheckedTextView {
    public CheckedTextViewC(Context context) {
        super(context);
    }

    public CheckedTextViewC(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CheckedTextViewC(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public void setTypeface(Typeface typeface, int i) {
        if (!isInEditMode()) {
            // The style argument is dropped, and the font is read from assets again on every call.
            // In the layout editor nothing is set.
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/JosefinSans-Regular.ttf"));
        }
    }
}
