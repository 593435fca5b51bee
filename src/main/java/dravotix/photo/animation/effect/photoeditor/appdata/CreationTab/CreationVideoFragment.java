/*
 * Shows the entries of one folder under the app's storage base directory as a two-column grid
 * ordered by modification time, opens a tapped video in a player screen, and lets a long press
 * start a multi-select mode for deleting files. loadVideos builds the VideoItem list and an
 * adapter that shares that same list, so later removals only need a notifyDataSetChanged.
 * Selection state lives in selectionMode, selectedVideos and allSelected, which the touch
 * listener, toggleSelection and the delete and cancel buttons all read and change. onCreateView
 * must find the buttons and empty view before calling loadVideos, because loadVideos and its
 * listeners use them.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.CreationTab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dravotix.photo.animation.effect.photoeditor.appdata.Activity.VideoViewActivity;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.RecyclerItemTouchListener;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

@SuppressLint("WrongConstant")
public class CreationVideoFragment extends Fragment {

    ImageView cancelButton;
    int clickedPosition;
    ImageView deleteButton;
    LinearLayout emptyView;
    /**
     * Column count recomputed by refreshGrid: videos.size()+1 when there are fewer than five
     * videos, otherwise 5, so 3 videos give 4; the RecyclerView itself gets a fixed 2-column
     * GridLayoutManager in loadVideos.
     */
    int gridSpan = 5;
    RecyclerView recyclerView;
    VideoGridAdapter adapter;
    boolean longPressed;
    /**
     * True while taps toggle selection instead of opening a video; a long press sets it, and it is
     * cleared when the selection empties, after a delete, or by the cancel button's deselect
     * branch.
     */
    boolean selectionMode = false;
    boolean allSelected = false;
    /**
     * Once loadVideos creates the adapter, the adapter holds this same list object, so replacing
     * this field with a new list would leave the adapter drawing the old one.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Holds the same VideoItem instances as videos; VideoItem does not override equals, so
     * contains and remove match by identity.
     */
    ArrayList<VideoItem> selectedVideos = new ArrayList<>();
    /**
     * Rebuilt by refreshGrid as an in-order copy of videos.
     */
    ArrayList<Object> gridItems = new ArrayList<>();

    /**
     * One folder entry: its name for the cell label and its absolute path for the thumbnail and
     * for playback.
     */
    class VideoItem {
        String name;
        String path;

        VideoItem() {
        }
    }

    /**
     * Binds each VideoItem to a cell that shows its thumbnail and file name.
     */
    public class VideoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        ArrayList<VideoItem> videos = new ArrayList<>();

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            TextView fileName;
            public ImageView thumbnail;

            public VideoViewHolder(View itemView) {
                super(itemView);
                RelativeLayout listItem = (RelativeLayout) itemView.findViewById(R.id.ll_listitem);
                this.thumbnail = (ImageView) itemView.findViewById(R.id.squreimageview);
                this.fileName = (TextView) itemView.findViewById(R.id.tv_filename);
            }
        }

        public VideoGridAdapter(Context context, ArrayList<VideoItem> videos) {
            this.context = context;
            this.videos = videos;
        }

        @Override
        public int getItemCount() {
            return this.videos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adepter_video_creation, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoItem currentItem = this.videos.get(position);
            VideoViewHolder vh = (VideoViewHolder) holder;
            // Glide loads from the absolute file path into the thumbnail view, using the adapter's
            // context.
            Glide.with(this.context).load(currentItem.path).into(vh.thumbnail);
            vh.fileName.setText(currentItem.name);
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries report type 0 and others type 1, but onCreateViewHolder ignores the
            // type and inflates the same cell layout for both.
            return this.videos.get(position) == null ? 0 : 1;
        }
    }

    /**
     * Cuts the value to at most two decimals, e.g. 1536.789 becomes 1536.79, and returns 1.0 when
     * parsing fails. The format always writes a decimal point, whatever the default locale.
     */
    public double roundTwoDecimals(double d) {
        try {
            return Double.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(d)).doubleValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 1.0d;
        } catch (Exception e2) {
            e2.printStackTrace();
            return 1.0d;
        }
    }

    /**
     * Moves the video at position into or out of selectedVideos. Removing the last selected one
     * leaves selection mode and hides the delete and cancel buttons; adding never shows them,
     * since the long-press handler does that. Ends with refreshGrid, which needs the adapter to
     * exist.
     */
    public void toggleSelection(int position) {
        if (this.selectedVideos.contains(this.videos.get(position))) {
            this.selectedVideos.remove(this.videos.get(position));
            if (this.selectedVideos.size() == 0) {
                this.selectionMode = false;
                this.deleteButton.setVisibility(View.GONE);
                this.cancelButton.setVisibility(View.GONE);
            }
        } else {
            this.selectedVideos.add(this.videos.get(position));
        }
        refreshGrid();
    }

    /**
     * Returns the folder's entries newest first by last-modified time, or null when folder is not
     * a directory. Below KitKat the comparator treats every pair as equal, and because Arrays.sort
     * on objects is stable, the listFiles order is kept.
     */
    public File[] listFilesSortedByDate(File folder) {
        if (!folder.isDirectory()) {
            return null;
        }
        File[] files = folder.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
                return 0;
            }
        });
        return files;
    }

    /**
     * Returns a regular file's size as number plus unit with no space between, in steps of 1024;
     * anything that is not a regular file gives "Unknown". For example 1536 bytes gives 1536/1024
     * = 1.5, so "1.5KB", while 500 bytes gives "500.0Bytes" because the size is held as a double.
     */
    public String formatFileSize(File file) {
        String finalSize;
        String unit = null;
        if (!file.isFile()) {
            return "Unknown";
        }
        double size = file.length();
        if (size < 1024.0d) {
            finalSize = String.valueOf(size);
            unit = "Bytes";
        } else if (size >= 1024.0d && size < 1048576.0d) {
            finalSize = String.valueOf(roundTwoDecimals(size / 1024.0d));
            unit = "KB";
        } else if (size > 1024.0d && size < 1.073741824E9d) {
            finalSize = String.valueOf(roundTwoDecimals(size / 1048576.0d));
            unit = "MB";
        } else if (size > 1024.0d && size < 1.099511627776E12d) {
            finalSize = String.valueOf(roundTwoDecimals(size / 1.073741824E9d));
            unit = "GB";
        } else {
            // Sizes of 1024^4 bytes or more are reported in TB.
            finalSize = String.valueOf(roundTwoDecimals(size / 1.099511627776E12d));
            unit = "TB";
        }
        return finalSize.concat(unit);
    }

    /**
     * Rebuilds videos from the folder and, when at least one entry is found, installs a new
     * adapter, the two-column layout and the tap and long-press handlers; otherwise it shows the
     * empty view. Each folder entry becomes an item, with no filter on file type.
     */
    public void loadVideos() {
        File videoDir = new File(StorageConstants.baseDirectory, "Photo Effect Animation Video Maker");
        // listFiles returns null when the folder is missing or is not a directory, which leads to
        // the empty view in the final else.
        if (videoDir.listFiles() != null) {
            this.emptyView.setVisibility(View.GONE);
            File[] sortedFiles = listFilesSortedByDate(videoDir);
            this.videos = new ArrayList<>();
            if (sortedFiles != null) {
                int i = 0;
                while (i < sortedFiles.length) {
                    try {
                        VideoItem videoItem = new VideoItem();
                        videoItem.name = sortedFiles[i].getName();
                        videoItem.path = sortedFiles[i].getAbsolutePath();
                        formatFileSize(sortedFiles[i]);
                        this.videos.add(videoItem);
                        i++;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                this.emptyView.setVisibility(View.VISIBLE);
            }
            if (this.videos.size() != 0) {
                this.emptyView.setVisibility(View.GONE);
                // The adapter receives this.videos itself, so removals from this list appear after
                // notifyDataSetChanged without building a new adapter.
                this.adapter = new VideoGridAdapter(getContext(), this.videos);
                this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
                this.recyclerView.setAdapter(this.adapter);
                // RecyclerItemTouchListener reports tap and long press with the cell's position,
                // which indexes videos directly.
                this.recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getContext(), this.recyclerView, new RecyclerItemTouchListener.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // With nothing selected, leftover selection state is reset and the buttons
                        // hidden, so this tap falls through to opening the video.
                        if (CreationVideoFragment.this.selectedVideos.size() == 0) {
                            CreationVideoFragment.this.longPressed = false;
                            CreationVideoFragment.this.selectionMode = false;
                            CreationVideoFragment.this.deleteButton.setVisibility(View.GONE);
                            CreationVideoFragment.this.cancelButton.setVisibility(View.GONE);
                        }
                        if (CreationVideoFragment.this.selectionMode) {
                            CreationVideoFragment.this.toggleSelection(position);
                        } else {
                            CreationVideoFragment.this.longPressed = false;
                            CreationVideoFragment.this.clickedPosition = position;
                            // Opens the player screen with the file's absolute path under
                            // "filepath" and a "backpressed" flag set to true.
                            Intent intent = new Intent(CreationVideoFragment.this.getContext(), VideoViewActivity.class);
                            intent.putExtra("filepath", CreationVideoFragment.this.videos.get(position).path);
                            intent.putExtra("backpressed", true);
                            CreationVideoFragment.this.startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        CreationVideoFragment.this.longPressed = true;
                        // The first long press starts selection mode with a fresh list and clears
                        // allSelected; later long presses only toggle the item.
                        if (!CreationVideoFragment.this.selectionMode) {
                            CreationVideoFragment.this.selectedVideos = new ArrayList<>();
                            CreationVideoFragment.this.selectionMode = true;
                            CreationVideoFragment.this.allSelected = false;
                        }
                        CreationVideoFragment.this.toggleSelection(position);
                        // The buttons are shown after toggling, so they stay visible even when
                        // this long press removed the last selected item.
                        CreationVideoFragment.this.deleteButton.setVisibility(View.VISIBLE);
                        CreationVideoFragment.this.cancelButton.setVisibility(View.VISIBLE);
                    }
                }));
            } else {
                this.emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies videos into gridItems in order, sets gridSpan to videos.size()+1 for fewer than five
     * videos and to 5 otherwise (3 videos give 4, 8 give 5), then redraws the adapter. The null
     * placeholder added first is removed at the end, so gridItems holds only the videos.
     */
    public void refreshGrid() {
        this.gridItems.clear();
        this.gridItems = new ArrayList<>();
        this.gridSpan = 5;
        this.gridItems.add(0, null);
        for (int i = 0; i < this.videos.size(); i++) {
            if (this.gridItems.size() == 0 || this.gridItems.size() % this.gridSpan <= 0) {
            }
            this.gridItems.add(this.videos.get(i));
        }
        if (this.videos.size() < 5) {
            this.gridSpan = this.videos.size() + 1;
            if (this.gridItems.size() == 0 || this.gridItems.size() % this.gridSpan <= 0) {
            }
        } else {
            this.gridSpan = 5;
        }
        this.gridItems.remove(0);
        // The adapter exists only when loadVideos found videos, and this method is reached only
        // from selection changes on existing cells.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multiple_image_video, container, false);
        this.recyclerView = rootView.findViewById(R.id.gridview);
        ImageView backButton = rootView.findViewById(R.id.btnBack);
        this.deleteButton = rootView.findViewById(R.id.btndelete);
        this.cancelButton = rootView.findViewById(R.id.btncancel);
        this.emptyView = rootView.findViewById(R.id.tv_no_data);
        // All three start hidden; loadVideos then shows the empty view if it finds nothing.
        this.emptyView.setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        loadVideos();
        // Deletes each selected file that still exists on disk and drops its item from videos;
        // because the adapter shares that list, one notifyDataSetChanged removes the cells.
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CreationVideoFragment.this.selectedVideos.size() == 0) {
                    Toast.makeText(CreationVideoFragment.this.getContext(), "Please Select Video", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < CreationVideoFragment.this.selectedVideos.size(); i++) {
                    File file = new File(CreationVideoFragment.this.selectedVideos.get(i).path);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The item leaves the list even when its file was already gone from disk.
                    CreationVideoFragment.this.videos.remove(CreationVideoFragment.this.selectedVideos.get(i));
                }
                CreationVideoFragment.this.selectionMode = false;
                CreationVideoFragment.this.adapter.notifyDataSetChanged();
                CreationVideoFragment.this.deleteButton.setVisibility(View.GONE);
                CreationVideoFragment.this.cancelButton.setVisibility(View.GONE);
                // Shows the empty view once the last video has been deleted.
                if (CreationVideoFragment.this.videos.size() == 0) {
                    CreationVideoFragment.this.emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreationVideoFragment.this.deleteButton.setVisibility(View.GONE);
                CreationVideoFragment.this.cancelButton.setVisibility(View.GONE);
                // A new selection clears allSelected, so a press deselects every video and leaves
                // selection mode, and both buttons are hidden.
                if (CreationVideoFragment.this.allSelected) {
                    // Reached on the press after a deselect: it selects every video again and
                    // turns selection mode back on, while both buttons stay hidden.
                    CreationVideoFragment.this.selectionMode = true;
                    CreationVideoFragment.this.selectedVideos.addAll(CreationVideoFragment.this.videos);
                    CreationVideoFragment.this.allSelected = false;
                } else {
                    CreationVideoFragment.this.allSelected = true;
                    CreationVideoFragment.this.selectionMode = false;
                    CreationVideoFragment.this.selectedVideos.removeAll(CreationVideoFragment.this.videos);
                }
                // Skipped when there are no videos, the case in which loadVideos may never have
                // created the adapter.
                if (CreationVideoFragment.this.videos.size() != 0) {
                    CreationVideoFragment.this.adapter.notifyDataSetChanged();
                }
            }
        });
        return rootView;
    }
}
