/*
 * Shows bitmaps as frame thumbnails with one item marked selected, and reports taps to the hosting
 * activity. Binding marks the item at selectedPosition as selected. A tap first notifies the
 * listener, then moves the selection and redraws the old item so it loses its mark. The activity
 * must implement OnFrameClickListener, because the constructor casts it.
 */
package slideshow.app.main.core.base.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    /**
     * Index of the selected frame. It starts at 0, so the first frame shows as selected before any
     * tap.
     */
    public int selectedPosition = 0;
    Activity activity;
    ArrayList<Bitmap> bitmaps;
    OnFrameClickListener listener;

    public FrameAdapter(Activity activity, ArrayList<Bitmap> bitmaps) {
        this.activity = activity;
        this.bitmaps = bitmaps;
        listener = (OnFrameClickListener) activity;
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FrameViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_frame, viewGroup, false));
    }
    @Override
    public void onBindViewHolder(final FrameViewHolder holder, final int position) {
        // Holders are kept out of recycling, so each bound view keeps the click listener set for
        // its own position.
        holder.setIsRecyclable(false);
        Glide.with(activity).asBitmap().load(this.bitmaps.get(position)).override(110, 110).into(holder.frameImage);

        if (position == selectedPosition) {
            holder.frameImage.setSelected(true);
        } else {
            holder.frameImage.setSelected(false);
        }

        holder.frameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFrameSelected(position, bitmaps.get(position));

                // Tapping the frame that is already selected still calls the listener, but both
                // positions match, so nothing is redrawn. Otherwise the old item is rebound as
                // unselected and this one is marked directly.
                int lastSelectedPosition = selectedPosition;
                selectedPosition = holder.getAdapterPosition();
                if (lastSelectedPosition != selectedPosition) {
                    notifyItemChanged(lastSelectedPosition);
                    holder.frameImage.setSelected(true);
                }

            }
        });
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView frameImage;

        public FrameViewHolder(View view) {
            super(view);
            this.frameImage = view.findViewById(R.id.imageView);
        }
    }

    public interface OnFrameClickListener {
        void onFrameSelected(int i, Bitmap bitmap);
    }
}
