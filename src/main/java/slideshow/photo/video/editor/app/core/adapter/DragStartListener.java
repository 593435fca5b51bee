package slideshow.photo.video.editor.app.core.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when the user starts dragging a cell of the arrange grid.
 */
public interface DragStartListener {
    void onDragStart(RecyclerView.ViewHolder viewHolder);
}
