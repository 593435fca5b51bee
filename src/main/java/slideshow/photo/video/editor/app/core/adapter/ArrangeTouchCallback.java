/*
 * Connects ItemTouchHelper to ArrangeAdapter: each drag step over another cell goes to moveItem,
 * which reorders the adapter's list and reports the move. Swipe flags are zero, so onSwiped is
 * never reached.
 */
package slideshow.photo.video.editor.app.core.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag and drop in every direction on the arrange grid; no swipe.
 */
public class ArrangeTouchCallback extends ItemTouchHelper.Callback {
    private final ArrangeAdapter adapter;

    public ArrangeTouchCallback(ArrangeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Returning true tells ItemTouchHelper the move was applied, so the drag goes on from the
        // new position.
        this.adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
