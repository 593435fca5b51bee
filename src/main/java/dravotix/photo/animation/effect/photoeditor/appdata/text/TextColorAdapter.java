/*
 * Supplies colour squares for a grid: each cell is a plain View sized once in dp and reused, and
 * its background is set on every bind, so a recycled cell never keeps the colour of the position
 * it showed before.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.text;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Grid of the text colours: position i is a square in colors[i].
 */
public class TextColorAdapter extends BaseAdapter {
    private final int[] colors;
    private final Context context;

    public TextColorAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.colors.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the stored colour int, boxed as an Integer.
        return this.colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            // Each side is 40 dp in pixels; for example, a density of 3.0 gives 120 px squares.
            int size = Math.round(40 * this.context.getResources().getDisplayMetrics().density);
            cell = new View(this.context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        cell.setBackgroundColor(this.colors[position]);
        return cell;
    }
}
