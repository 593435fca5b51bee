/*
 * Lists the videos saved in one folder under StorageConstants.baseDirectory as a two-column grid,
 * newest first on KitKat and later, with an empty-state view when there are none. onCreate finds
 * the views, calls loadVideos to scan the folder into VideoItem entries and hand them to
 * VideoAdapter, then loads an ad when a network is available. The activity and the adapter hold
 * the same videos list, so a delete through the adapter also changes the list PlaybackAdListener
 * reads. Each tile's overflow menu offers delete and share for the index and path recorded when it
 * opened, and tapping a thumbnail goes through ItemClickListener and an interstitial to
 * VideoViewActivity.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

public class CreationActivity extends AppCompatActivity {
    VideoAdapter adapter;
    ImageView backButton;
    private RelativeLayout adContainer;
    LinearLayout noDataView;
    RecyclerView recyclerView;
    /**
     * Position of the last tapped thumbnail, written by ItemClickListener.
     */
    int selectedPosition;
    /**
     * Rebuilt by loadVideos and passed by reference to VideoAdapter, so both refer to one list
     * object.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();

    // Tries the native ad first and falls back to a banner when it fails.
    private void loadAd(boolean loadNative, boolean loadBanner) {
        try {
            if (loadNative) {
                AdHelper.showNativeAd(this, this.adContainer, new NativeAdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed native ad is replaced by a banner request only.
                        CreationActivity.this.loadAd(false, true);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                });
            } else if (loadBanner) {
                this.adContainer.addView(AdHelper.createBannerAd(this, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Both flags false makes loadAd a no-op, so a failed banner is not
                        // retried.
                        CreationActivity.this.loadAd(false, false);
                    }
                }));
            }
        } catch (Exception e) {
            // Any exception while setting up an ad hides the ad slot.
            this.adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Round through a "#.##" format with a decimal point in every locale, e.g. 1536.789 becomes
     * 1536.79. If parsing the formatted text fails, 1.0 is returned instead of the input.
     */
    public double roundToTwoDecimals(double value) {
        try {
            return Double.valueOf(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value)).doubleValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 1.0d;
        } catch (Exception e2) {
            e2.printStackTrace();
            return 1.0d;
        }
    }

    /**
     * Returns null when file is not a directory; otherwise the listing is sorted in place by
     * lastModified descending, so a file changed at time 200 comes before one changed at 100.
     */
    public File[] listFilesSortedByDate(File file) {
        if (!file.isDirectory()) {
            return null;
        }
        File[] listFiles = file.listFiles();
        Arrays.sort(listFiles, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // Below KitKat every pair compares equal, which keeps the order listFiles
                // returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return Long.compare(second.lastModified(), first.lastModified());
                }
                return 0;
            }
        });
        return listFiles;
    }

    /**
     * Picks the largest unit the size stays below, divides by the matching power of 1024 and
     * rounds to two decimals, with no space before the unit: 500 bytes gives "500.0Bytes", and
     * 5,000,000 bytes gives 5000000 / 1048576 = 4.768..., shown as "4.77MB". Anything that is not
     * a regular file gives "Unknown".
     */
    public String formatFileSize(File file) {
        if (!file.isFile()) {
            return "Unknown";
        }
        double length = file.length();
        String size;
        String unit;
        if (length < 1024.0d) {
            size = String.valueOf(length);
            unit = "Bytes";
        } else if (length >= 1024.0d && length < 1048576.0d) {
            size = String.valueOf(roundToTwoDecimals(length / 1024.0d));
            unit = "KB";
        } else if (length > 1024.0d && length < 1.073741824E9d) {
            size = String.valueOf(roundToTwoDecimals(length / 1048576.0d));
            unit = "MB";
        } else if (length > 1024.0d && length < 1.099511627776E12d) {
            size = String.valueOf(roundToTwoDecimals(length / 1.073741824E9d));
            unit = "GB";
        } else {
            // Sizes of 1024^4 bytes and above are all shown in TB.
            size = String.valueOf(roundToTwoDecimals(length / 1.099511627776E12d));
            unit = "TB";
        }
        return size.concat(unit);
    }

    @SuppressLint({"WrongConstant"})
    public void loadVideos() {
        // The folder listing is null when the folder does not exist or cannot be read, which leads
        // straight to the empty state.
        File videoDir = new File(StorageConstants.baseDirectory, "Photo Effect Animation Video Maker");
        if (videoDir.listFiles() != null) {
            this.noDataView.setVisibility(View.GONE);
            File[] sortedFiles = listFilesSortedByDate(videoDir);
            this.videos = new ArrayList<>();
            if (sortedFiles != null) {
                int i = 0;
                while (i < sortedFiles.length) {
                    try {
                        // Every entry in the folder, whatever its type, becomes an item holding
                        // just its name and absolute path.
                        VideoItem videoItem = new VideoItem();
                        videoItem.name = sortedFiles[i].getName();
                        videoItem.path = sortedFiles[i].getAbsolutePath();
                        formatFileSize(sortedFiles[i]);
                        this.videos.add(videoItem);
                        i++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                this.noDataView.setVisibility(View.VISIBLE);
            }
            // The adapter and the two-column grid are set up only when at least one item was
            // found; otherwise the empty view is shown and the recycler keeps whatever adapter it
            // had.
            if (this.videos.size() != 0) {
                this.noDataView.setVisibility(View.GONE);
                this.adapter = new VideoAdapter(this, this.videos);
                this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                this.recyclerView.setAdapter(this.adapter);
                return;
            }
            this.noDataView.setVisibility(View.VISIBLE);
            return;
        }
        this.noDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_creation);
        // These views must be found before loadVideos, which toggles noDataView and fills
        // recyclerView.
        this.recyclerView = findViewById(R.id.gridview);
        this.backButton = findViewById(R.id.btnBack);
        this.noDataView = findViewById(R.id.tv_no_data);
        this.noDataView.setVisibility(View.GONE);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreationActivity.this.finish();
            }
        });
        loadVideos();
        this.adContainer = (RelativeLayout) findViewById(R.id.adView);
        if (AdHelper.isNetworkAvailable()) {
            loadAd(true, false);
        }
    }

    /**
     * One listed video: its display name and absolute path, used for the thumbnail, sharing and
     * playback.
     */
    class VideoItem {
        String name;
        String path;
    }


    public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * selectedPath and selectedIndex are written when a tile's overflow button is tapped and
         * read by the menu actions, so they describe the tile whose menu was last opened.
         */
        String selectedPath;
        Context context;

        int selectedIndex = 0;
        ArrayList<VideoItem> videos = new ArrayList<>();
        // Enclosing activity, read by ItemClickListener and PlaybackAdListener.
        final CreationActivity activity = CreationActivity.this;

        public VideoAdapter(Context context, ArrayList<VideoItem> arrayList) {
            this.context = context;
            this.videos = arrayList;
        }

        /**
         * The menu is anchored to the tapped overflow icon, and its clicks go to
         * OverflowMenuListener.
         */
        public void showPopupMenu(ImageView imageView) {
            PopupMenu popupMenu = new PopupMenu(this.context, imageView);
            popupMenu.getMenuInflater().inflate(R.menu.menu_album, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new OverflowMenuListener());
            popupMenu.show();
        }

        class OverflowMenuListener implements PopupMenu.OnMenuItemClickListener {
            public OverflowMenuListener() {
            }

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // Delete asks for confirmation before anything is changed.
                if (itemId == R.id.action_delete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoAdapter.this.context);
                    builder.setTitle("Delete");
                    builder.setMessage("Are you sure you want to delete?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            File file = new File(VideoAdapter.this.selectedPath);
                            // Only an existing file is deleted and dropped from the list; removal
                            // and both notifications use the same selectedIndex so the grid
                            // matches the list, and the range change rebinds the later tiles with
                            // their new positions.
                            if (file.exists()) {
                                file.delete();
                                VideoAdapter.this.videos.remove(VideoAdapter.this.selectedIndex);
                                VideoAdapter.this.notifyItemRemoved(VideoAdapter.this.selectedIndex);
                                VideoAdapter.this.notifyItemRangeChanged(VideoAdapter.this.selectedIndex, VideoAdapter.this.videos.size());
                                // The media scanner broadcast asks the system to rescan this path
                                // so the media store reflects the deletion.
                                VideoAdapter.this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                            }
                            // The dialog closes whether or not the file existed.
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                    return true;
                } else if (itemId == R.id.action_share) {
                    // Shares the selected video through a chooser, with promotional text and a
                    // content URI from FileProvider under the authority made of the package name
                    // plus ".provider".
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("video/*");
                    intent.putExtra("android.intent.extra.TEXT", "Hi,Check out this awesome App ,available at Google Play store for FREE \nhttp://play.google.com/store/apps/details?id=" + CreationActivity.this.getPackageName());
                    intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(VideoAdapter.this.context, CreationActivity.this.getPackageName() + ".provider", new File(VideoAdapter.this.videos.get(VideoAdapter.this.selectedIndex).path)));
                    VideoAdapter.this.context.startActivity(Intent.createChooser(intent, "Share Image using"));
                    return true;
                }
                // Any other menu item is reported as not handled.
                return false;
            }
        }

        @Override
        public int getItemCount() {
            return this.videos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adepter_video_creation, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            VideoItem video = this.videos.get(position);
            VideoViewHolder holder = (VideoViewHolder) viewHolder;
            com.bumptech.glide.Glide.with(this.context).load(video.path).into(holder.thumbnail);
            holder.fileName.setText(video.name);
            // The listener keeps the bound position, which later indexes the activity's videos
            // list.
            holder.thumbnail.setOnClickListener(new ItemClickListener(this, position));
            holder.overflowButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The index and path are recorded just after the menu is shown; menu clicks
                    // arrive later, so both are set before any action reads them.
                    VideoAdapter.this.showPopupMenu(holder.overflowButton);
                    VideoAdapter.this.selectedIndex = position;
                    VideoAdapter.this.selectedPath = video.path;
                }
            });
        }

        @Override
        public int getItemViewType(int i) {
            // Null entries report type 0 and others type 1; onCreateViewHolder ignores the type
            // and inflates the same layout for both.
            return this.videos.get(i) == null ? 0 : 1;
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbnail;

            ImageView overflowButton;

            TextView fileName;

            /**
             * Looks up the thumbnail, the overflow icon and the name label in the
             * adepter_video_creation layout.
             */
            public VideoViewHolder(View view) {
                super(view);
                this.thumbnail = (ImageView) view.findViewById(R.id.squreimageview);
                this.overflowButton = (ImageView) view.findViewById(R.id.overflow);
                this.fileName = (TextView) view.findViewById(R.id.tv_filename);
            }
        }
    }
}
