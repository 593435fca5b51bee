/*
 * Supplies a grid of font samples: each cell is a centred TextView built once and then reused
 * through convertView, and each position's typeface is loaded from the assets the first time that
 * position is shown, then kept in an array parallel to fontPaths.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.text;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Grid of the fonts: position i shows "Abc" in the typeface of the asset fontPaths[i].
 */
public class FontAdapter extends BaseAdapter {
    private final String[] fontPaths;
    private final Typeface[] typefaces;
    private final Context context;

    public FontAdapter(String[] fontPaths, Context context) {
        this.fontPaths = fontPaths;
        // Same length as fontPaths, so every position has a slot; a null slot means that font has
        // not been loaded yet.
        this.typefaces = new Typeface[fontPaths.length];
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.fontPaths.length;
    }

    @Override
    public Object getItem(int position) {
        return this.fontPaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            // The row height is 48 dp turned into pixels; for example, a density of 2.0 gives 96
            // px rows, while the width follows the grid column.
            int size = Math.round(48 * this.context.getResources().getDisplayMetrics().density);
            cell = new TextView(this.context);
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(18);
            // The sample text is set only when a cell is created, because a recycled cell already
            // shows it; only the typeface changes per position.
            cell.setText("Abc");
        }
        // Loading a font from the assets on every bind would repeat the work on each scroll, so
        // each position loads its own font once and keeps it.
        if (this.typefaces[position] == null) {
            this.typefaces[position] = Typeface.createFromAsset(this.context.getAssets(), this.fontPaths[position]);
        }
        cell.setTypeface(this.typefaces[position]);
        return cell;
    }
}
