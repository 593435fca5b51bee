/*
 * Lists images from file paths and decodes each file into a bitmap when its row is bound. Each row
 * stores its path as the view tag. The adapter itself is the single click listener for all rows,
 * and it passes the tapped view and that path to the listener set through setOnItemClickListener.
 */
package slideshow.app.main.core.base.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> implements View.OnClickListener {

    private ArrayList<String> imagePaths;

    /**
     * Stays null until a listener is set, and clicks before then are ignored.
     */
    private OnItemClickListener itemClickListener = null;


    public GalleryAdapter(ArrayList<String> imagePaths, Context context) {
        this.imagePaths = imagePaths;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_gallery, parent, false);
        // The listener is attached once per created view. The path it reports comes from the tag,
        // which is refreshed on every bind, so a reused view reports its current item.
        itemView.setOnClickListener(this);

        return new GalleryViewHolder(itemView);
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_sticker);
        }
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        File imgFile = new File(imagePaths.get(position));

        // decodeFile returns null when the file can't be decoded, which leaves the image view
        // empty.
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        holder.image.setImageBitmap(myBitmap);

        holder.itemView.setTag(imagePaths.get(position));
    }


    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, (String) view.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String str);
    }

}
