/*
 * Lists every AudioResource value as a selectable theme and checks the one stored in the
 * application's selectedTheme. Tapping a different theme moves the shared application state over
 * to it. The image service is stopped, the old theme's files are deleted on a separate thread, the
 * image paths are cleared and the new theme is applied. A loader view is shown, and after a one
 * second delay the preview activity restarts the service.
 */
package slideshow.app.main.core.base.ui.adapter;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dravotix.photo.animation.effect.photoeditor.appdata.Activity.PreviewActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;
import dravotix.photo.animation.effect.photoeditor.appdata.service.ImageCreatorService;

import slideshow.app.main.core.base.ui.theme.AudioResource;

import java.util.ArrayList;
import java.util.Arrays;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    public ArrayList<AudioResource> themes;

    /**
     * Application-wide instance holding selectedTheme and imagePaths, which this adapter reads and
     * replaces.
     */
    public MyApplication app = MyApplication.getInstance();
    public PreviewActivity activity;
    private LayoutInflater inflater;

    public ThemeAdapter(PreviewActivity activity) {
        this.activity = activity;
        AudioResource[] modes = AudioResource.values();
        // values() returns the constants in declaration order, so item positions follow that
        // order.
        themes = new ArrayList<>(Arrays.asList(modes));
        inflater = LayoutInflater.from(activity);
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public View clickArea;
        public ImageView thumb;
        public TextView nameText;
        CheckBox checkBox;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelect);
            thumb = itemView.findViewById(R.id.ivThumb);
            nameText = itemView.findViewById(R.id.tvThemeName);
            clickArea = itemView.findViewById(R.id.clickableView);
        }
    }

    /**
     * Deletes the path for the given tag on a new thread so the click handler does not wait for
     * it. Nothing joins that thread.
     */
    public void processInBackground(final String tag) {
        new Thread() {
            public void run() {
                StorageConstants.deletePath(tag);
            }
        }.start();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(inflater.inflate(R.layout.movie_theme_items, parent, false));
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, final int position) {
        AudioResource theme = themes.get(position);
        Glide.with(app).load(Integer.valueOf(theme.getThumbnailRes())).into(holder.thumb);
        holder.nameText.setText(theme.toString());
        // The check box follows only identity with app.selectedTheme, so notifyDataSetChanged
        // after a switch moves the check to the new theme.
        holder.checkBox.setChecked(theme == app.selectedTheme);
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the theme that is already selected does nothing.
                if (themes.get(position) != app.selectedTheme) {
                    // The old theme's name is read for deletion before selectedTheme is replaced,
                    // so this order must hold.
                    MyApplication.restarting = true;
                    activity.stopService(new Intent(activity.getApplicationContext(), ImageCreatorService.class));
                    processInBackground(app.selectedTheme.toString());
                    app.imagePaths.clear();
                    app.selectedTheme = themes.get(position);
                    app.applyTheme(app.selectedTheme.toString());
                    // Shows the loading view.
                    PreviewActivity.loaderView.setVisibility(View.VISIBLE);
                    // The restart is posted 1000 ms later on the handler of the thread running the
                    // click, while the loader stays visible.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            activity.restartImageService();
                        }
                    }, 1000);
                    ThemeAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

}
