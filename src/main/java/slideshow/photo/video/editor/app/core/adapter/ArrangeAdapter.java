package slideshow.photo.video.editor.app.core.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import d.a.a.a.a.b.b.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Square cells of the picked images; reorders the list it was given in place. Cells are dragged
 * by long press (ArrangeTouchCallback); the arrange screen never makes a touch start a drag, so
 * neither the DragStartListener nor setEditable(false) has anything to do here.
 */
public class ArrangeAdapter extends RecyclerView.Adapter<ArrangeAdapter.Holder> {
    private final Context context;
    private final ArrayList<ImageItem> items;

    /**
     * dragStartListener is not kept.
     */
    public ArrangeAdapter(Context context, DragStartListener dragStartListener, ArrayList<ImageItem> items) {
        this.context = context;
        // Kept by reference: moves reorder the caller's list, and getItems() returns that same
        // list.
        this.items = items;
    }

    /**
     * Intentionally empty.
     */
    public void setEditable(boolean editable) {
    }

    public ArrayList<ImageItem> getItems() {
        return this.items;
    }

    // Moves the item one cell at a time, so the list matches notifyItemMoved(from, to).
    public void moveItem(int from, int to) {
        // Adjacent swaps keep the others in order. For example, 1→4 swaps (1,2), (2,3), (3,4): the
        // item lands at 4 and items 2–4 shift back by one. With from == to nothing is swapped.
        for (int i = from; i != to; i += from < to ? 1 : -1) {
            Collections.swap(this.items, i, from < to ? i + 1 : i - 1);
        }
        notifyItemMoved(from, to);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView recyclerView = (RecyclerView) parent;
        // Height equals measured width / span count, e.g. 1080 / 3 = 360 px, which makes the cells
        // square. This needs a GridLayoutManager and an already measured grid.
        int size = recyclerView.getMeasuredWidth() / ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        // 2 dp gap on each side, e.g. 6 px at density 3.
        int padding = Math.round(2 * this.context.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(this.context);
        image.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, size));
        image.setPadding(padding, padding, padding, padding);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Glide drops the earlier request on a recycled view, so a late load cannot show the wrong
        // image.
        Glide.with(this.context).load(new File(this.items.get(position).path)).into(holder.image);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
