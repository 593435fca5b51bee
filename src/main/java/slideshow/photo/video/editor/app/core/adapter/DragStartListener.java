package slideshow.photo.video.editor.app.core.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The arrange screen's drag-start hook (ArrangeActivity implements it); the grid drags by long
 * press instead, so nothing calls it.
 */
public interface DragStartListener {
    /**
     * Would receive the holder to start dragging.
     */
    void onDragStart(RecyclerView.ViewHolder viewHolder);
}
