/*
 * Lets the user pick images from the device gallery. A MediaStore cursor loader lists every image
 * newest first, onLoadFinished groups the rows by parent folder into folders, FolderAdapter shows
 * one tile per folder and ImageAdapter shows the images of the tapped folder. Each tap on an image
 * adds an entry to selectedItems and to the static MyApplication.selectedImagePaths, both shown in
 * the horizontal SelectedAdapter strip; tapping a strip cell removes that index from both lists.
 * The next button copies the picks into a .SelectedImage folder as img00.jpg, img01.jpg and so on,
 * replaces the app's selected-image list with those copies and asks the media scanner to index
 * them. Without the onActivity extra it needs 3 to 50 picks and opens ArrangeActivity after an
 * interstitial ad; with the extra it needs 2 to 50 and returns RESULT_OK to the caller.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

import d.a.a.a.a.b.b.FolderItem;
import d.a.a.a.a.b.b.ImageItem;
import d.a.a.a.a.b.b.SelectedImage;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/**
 * As its own LoaderManager callback, the activity builds the MediaStore query in onCreateLoader
 * and receives the rows in onLoadFinished; every adapter is an inner class that reads and writes
 * the activity's lists directly.
 */
@SuppressLint({"WrongConstant"})
public class GalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    ImageAdapter imageAdapter;
    TextView nextButton;
    // Scratch flag for the folder search in onLoadFinished; it only holds the result for the
    // current cursor row.
    Boolean folderFound = false;
    FolderAdapter folderAdapter;
    private RelativeLayout adContainer;
    ImageView backButton;
    TextView titleText;
    GridView folderGrid, subGridView;
    // Gap between grid cells, passed in pixels to the horizontal and vertical spacing of both
    // grids.
    int spacing = 5;
    SelectedAdapter selectedAdapter;
    TextView countText;
    // One entry per distinct parent folder, in the order the folders first appear in the
    // newest-first cursor. Indices into this list are stored in ImageAdapter and SelectedImage,
    // and each load replaces the whole list.
    ArrayList<FolderItem> folders = new ArrayList<>();
    // One entry per tap, in tap order, so tapping the same image twice adds two entries. Picks
    // restored in onCreate carry folder and image index -1.
    ArrayList<SelectedImage> selectedItems = new ArrayList<>();
    RecyclerView selectedRecycler;
    MyApplication app;
    // Animated loading gif request, set as the Glide thumbnail for every grid cell until the real
    // image arrives.
    RequestBuilder<Drawable> loadingRequest;
    RequestOptions requestOptions;
    // Set from the "onActivity" intent extra. It decides whether next returns a result or runs
    // confirmSelection, and whether back clears the shared selection.
    public boolean fromActivity;
    // Index into folders of the highlighted tile; it starts at 0 to match the ImageAdapter(0)
    // built when the load finishes.
    int selectedFolder = 0;



    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A fresh list, so a reload groups from empty; the adapters read folders through the
        // activity and so see the new list.
        this.folders = new ArrayList<>();
        // Looked up outside the try, so a cursor without the path column throws here instead of
        // being skipped row by row.
        int file_index = cursor.getColumnIndexOrThrow("_data");
        this.folderFound = false;
        int folder_album_index = 0;
        // Group the images by their parent folder
        while (cursor.moveToNext()) {
            try {
                String filePath = cursor.getString(file_index);
                // The grouping key is the absolute path of the file's parent directory; for
                // example, /sdcard/DCIM/Camera/a.jpg groups under /sdcard/DCIM/Camera.
                File folder = new File(cursor.getString(cursor.getColumnIndexOrThrow("_data"))).getParentFile();
                // Linear search over the folders found so far. A match records its index and stops
                // the search; each miss sets the flag false. With no folders yet the body never
                // runs, and the flag keeps the false set before the while.
                for (int index = 0; index < this.folders.size(); index++) {
                    if (this.folders.get(index).getFolderPath().equals(folder.getAbsolutePath())) {
                        this.folderFound = true;
                        folder_album_index = index;
                        break;
                    }
                    this.folderFound = false;
                }
                if (this.folderFound.booleanValue()) {
                    // The folder's list is replaced with a copy that holds the old images plus the
                    // new one. Trace: rows /a/1.jpg, /b/2.jpg, /a/3.jpg give folder /a with [1, 3]
                    // and folder /b with [2], so each folder's images also stay newest first.
                    ArrayList<ImageItem> images = new ArrayList<>();
                    ImageItem imag = new ImageItem();
                    imag.setPath(filePath);
                    imag.setSelected(false);
                    imag.setSelectionCount(0);
                    images.addAll(this.folders.get(folder_album_index).getImages());
                    images.add(imag);
                    this.folders.get(folder_album_index).setImages(images);
                } else {
                    // A new folder starts with just this image, so no folder's image list is ever
                    // empty.
                    ArrayList<ImageItem> images2 = new ArrayList<>();
                    ImageItem imag2 = new ImageItem();
                    imag2.setPath(filePath);
                    imag2.setSelected(false);
                    imag2.setSelectionCount(0);
                    images2.add(imag2);
                    FolderItem folder2 = new FolderItem();
                    folder2.setFolderPath(folder.getAbsolutePath());
                    folder2.setImages(images2);
                    this.folders.add(folder2);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.folderAdapter = new FolderAdapter();
        this.folderGrid.setHorizontalSpacing(this.spacing);
        this.folderGrid.setVerticalSpacing(this.spacing);
        // Every finished load resets the title, even if a folder was open before.
        this.titleText.setText("Gallery");

        this.folderGrid.setAdapter(this.folderAdapter);
        try {
            // The image grid opens on folder 0, the folder holding the most recent image. If
            // building or attaching this adapter throws, the grid is hidden.
            this.imageAdapter = new ImageAdapter(0);
            this.subGridView.setAdapter(this.imageAdapter);
            this.subGridView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            this.subGridView.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    // View holder kept in each cell's tag, so recycled cells skip findViewById.
    class ImageHolder {
        ImageView imageView;
        TextView countView;
        ImageView selectedView;

        ImageHolder() {
        }
    }

    // Shows one folder's images. folderIndex is fixed at construction, so switching folders builds
    // a new adapter instead of changing this one.
    class ImageAdapter extends BaseAdapter {
        int folderIndex;
        private LayoutInflater inflater;

        @Override // android.widget.Adapter
        public Object getItem(int i) {
            // Returns the ImageItem itself; getItemId is just the position.
            return GalleryActivity.this.folders.get(this.folderIndex).getImages().get(i);
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return position;
        }

        public int getFolderIndex() {
            return this.folderIndex;
        }

        ImageAdapter(int paramInt) {
            this.folderIndex = paramInt;
            this.inflater = LayoutInflater.from(GalleryActivity.this);
        }

        @Override
        // android.widget.Adapter
        public int getCount() {
            return GalleryActivity.this.folders.get(this.folderIndex).getImages().size();
        }

        @Override // android.widget.Adapter
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ImageHolder imageHolder;

            // convertView is null only for a new cell; a recycled cell reuses the holder stored in
            // its tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.adepter_image, parent, false);
                imageHolder = new ImageHolder();
                imageHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                imageHolder.selectedView = (ImageView) convertView.findViewById(R.id.lv_selected);
                imageHolder.countView = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(imageHolder);
            } else {
                imageHolder = (ImageHolder) convertView.getTag();
            }
            try {

                // Each bind starts a Glide load into the cell's ImageView. Glide replaces any
                // earlier request on that view, so a recycled cell ends up showing the image for
                // its new position.
                RequestBuilder<Drawable> loadRequest = Glide.with(GalleryActivity.this).load(GalleryActivity.this.folders.get(this.folderIndex).getImages().get(position).getPath());
                loadRequest.thumbnail(GalleryActivity.this.loadingRequest);
                loadRequest.into(imageHolder.imageView);
                // A count of 0 hides the selection badge and any other count shows it with the
                // number, so a recycled cell's badge is reset either way.
                if (GalleryActivity.this.folders.get(this.folderIndex).getImages().get(position).getSelectionCount() == 0) {
                    imageHolder.selectedView.setVisibility(View.GONE);
                } else {
                    imageHolder.countView.setText(GalleryActivity.this.folders.get(this.folderIndex).getImages().get(position).getSelectionCount() + "");
                    imageHolder.selectedView.setVisibility(View.VISIBLE);
                }
                // The listener is replaced on every bind and captures this position, so it always
                // refers to the image the cell now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        try {
                            // There is no check for an earlier pick. A second tap on the same
                            // image calls addSelection again and appends a second entry, and both
                            // lists get the same path appended, so picks made here sit at the same
                            // index in selectedItems and MyApplication.selectedImagePaths.
                            GalleryActivity.this.folders.get(ImageAdapter.this.folderIndex).getImages().get(position).addSelection();
                            GalleryActivity.this.selectedItems.add(new SelectedImage(ImageAdapter.this.folderIndex, position, GalleryActivity.this.folders.get(ImageAdapter.this.folderIndex).getImages().get(position).getPath()));
                            MyApplication.selectedImagePaths.add(GalleryActivity.this.folders.get(ImageAdapter.this.folderIndex).getImages().get(position).getPath());
                            GalleryActivity.this.countText.setText("(" + GalleryActivity.this.selectedItems.size() + ")");
                            imageHolder.selectedView.setVisibility(View.VISIBLE);
                            imageHolder.countView.setText(GalleryActivity.this.folders.get(ImageAdapter.this.folderIndex).getImages().get(position).getSelectionCount() + "");
                            // The strip is refreshed in full and scrolled toward its end, where
                            // the new entry sits.
                            GalleryActivity.this.selectedAdapter.notifyDataSetChanged();
                            GalleryActivity.this.selectedRecycler.smoothScrollToPosition(GalleryActivity.this.selectedItems.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    // Copies source to target in 1024-byte chunks. read returns -1 at end of file, which closes
    // the output and ends the copy. Both streams are closed even when a read or write fails.
    public static void copyFile(File source, File target) throws IOException {
        FileInputStream inStream = new FileInputStream(source);
        try (FileOutputStream outStream = new FileOutputStream(target)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int length = inStream.read(buffer);
                if (length > 0) {
                    outStream.write(buffer, 0, length);
                } else {
                    // The try-with-resources closes outStream again afterwards; a second close on
                    // a FileOutputStream has no further effect.
                    outStream.close();
                    return;
                }
            }
        } finally {
            inStream.close();
        }
    }

    // Horizontal strip of the current picks, one cell per selectedItems entry in tap order.
    public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SelectedHolder> {

        @Override
        public SelectedHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SelectedHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adepter_image_recycle, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(SelectedHolder holder, final int position) {
            try {
                // Uses the application context, so these Glide loads follow the application's
                // lifecycle rather than the activity's.
                Glide.with(GalleryActivity.this.getApplicationContext()).load(GalleryActivity.this.selectedItems.get(position).getPath()).into(holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        try {
                            // Removing an entry picked in this grid first lowers the selection count
                            // on its ImageItem; a restored pick (folder -1) counts on none. The grid
                            // is refreshed only if it is showing that entry's folder.
                            if (GalleryActivity.this.selectedItems.get(position).getFolderIndex() >= 0) {
                                GalleryActivity.this.folders.get(GalleryActivity.this.selectedItems.get(position).getFolderIndex()).getImages().get(GalleryActivity.this.selectedItems.get(position).getImageIndex()).removeSelection();
                            }
                            if (GalleryActivity.this.imageAdapter.getFolderIndex() == GalleryActivity.this.selectedItems.get(position).getFolderIndex()) {
                                GalleryActivity.this.imageAdapter.notifyDataSetChanged();
                            }
                            // Both lists are shortened at the same position, which keeps them
                            // index-aligned. Later entries shift down by one, and
                            // notifyDataSetChanged rebinds every cell so each listener captures
                            // its new position.
                            GalleryActivity.this.selectedItems.remove(position);
                            MyApplication.selectedImagePaths.remove(position);
                            GalleryActivity.this.countText.setText("(" + GalleryActivity.this.selectedItems.size() + ")");
                            SelectedAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            return GalleryActivity.this.selectedItems.size();
        }


        class SelectedHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            SelectedHolder(View view) {
                super(view);
                this.imageView = (ImageView) view.findViewById(R.id.imageview);
            }
        }
    }

    // Holder for a folder tile: cover image, highlight overlay, folder name and image count.
    class FolderHolder {
        ImageView coverView;
        ImageView hoverView;
        TextView countView, nameView;

        FolderHolder() {
        }
    }

    // One tile per entry in folders, read live from the activity.
    class FolderAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public long getItemId(int position) {
            return position;
        }

        FolderAdapter() {
            this.inflater = LayoutInflater.from(GalleryActivity.this.getApplicationContext());
        }

        public int getCount() {
            return GalleryActivity.this.folders.size();
        }

        public Object getItem(int i) {
            // Returns the boxed position, not the FolderItem.
            return Integer.valueOf(i);
        }

        public View getView(final int i, View view, ViewGroup viewGroup) {
            final FolderHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.adepter_folder, viewGroup, false);
                holder = new FolderHolder();
                holder.coverView = view.findViewById(R.id.imageview);
                holder.hoverView = view.findViewById(R.id.imageviewHover);
                holder.nameView = view.findViewById(R.id.tv_foldername);
                holder.countView = view.findViewById(R.id.tv_count);
                view.setTag(holder);
            } else {
                holder = (FolderHolder) view.getTag();
            }
            // The cover is the folder's first image, which is its newest because images are
            // appended in cursor order. Every folder is created with one image, so get(0) always
            // exists.
            Glide.with(GalleryActivity.this.getApplicationContext()).load(GalleryActivity.this.folders.get(i).getImages().get(0).getPath()).into(holder.coverView);
            // Only the tile at selectedFolder shows the overlay; the others hide it, so a recycled
            // tile does not keep an old highlight.
            if (i == GalleryActivity.this.selectedFolder) {
                holder.hoverView.setVisibility(View.VISIBLE);

            } else {
                holder.hoverView.setVisibility(View.GONE);

            }
            Log.e("getView", GalleryActivity.this.folders.get(i).getImages().get(0).getPath());
            try {
                // The label is the folder's last path segment; for example, /sdcard/DCIM/Camera
                // shows Camera. The count is the folder's image total.
                final File folder = new File(GalleryActivity.this.folders.get(i).getFolderPath());
                holder.nameView.setText(folder.getName());
                holder.countView.setText(GalleryActivity.this.folders.get(i).getImages().size() + "");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        try {
                            // Records the tapped folder, builds its ImageAdapter and shows the
                            // folder's name as the title. notifyDataSetChanged below reruns
                            // getView for every tile, which moves the overlay from the old tile to
                            // this one.
                            GalleryActivity.this.selectedFolder = i;
                            GalleryActivity.this.imageAdapter = new ImageAdapter(i);
                            if (i == GalleryActivity.this.selectedFolder) {
                                holder.hoverView.setVisibility(View.VISIBLE);

                            } else {
                                holder.hoverView.setVisibility(View.GONE);

                            }
                            GalleryActivity.this.titleText.setText(folder.getName());
                            GalleryActivity.this.subGridView.setAdapter(GalleryActivity.this.imageAdapter);
                            GalleryActivity.this.subGridView.setVisibility(View.VISIBLE);
                            FolderAdapter.this.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    // Deletes each direct child of folder; File.delete does not remove a subdirectory that still
    // has contents.
    public void clearDirectory(File folder) {
        for (File file : folder.listFiles()) {
            file.delete();
        }
    }

    // Hands the paths to the platform media scanner so MediaStore indexes the new copies. A null
    // mime type array lets the scanner infer types from the extensions, and the completion
    // callback does nothing.
    public void scanMediaFiles(String[] filename) {
        MediaScannerConnection.scanFile(this,
                filename, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }


    // The range check comes first: fewer than 3 or more than 50 picks shows a toast and changes
    // nothing.
    public void confirmSelection() {
        if (selectedItems.size() < 3) {
            Toast.makeText(GalleryActivity.this, "Please Add at least 3 Images", Toast.LENGTH_SHORT).show();
        } else if (selectedItems.size() <= 50) {
            // Empties the app's previous selection before the new copies are added.
            for (int i = app.getSelectedImages().size() - 1; i >= 0; i--) {
                app.removeSelectedImage(i);
            }
            // A fixed output folder under StorageConstants.baseDirectory, created on first use and
            // emptied each time, so copies from an earlier, longer selection do not remain.
            File outputFolder = new File(StorageConstants.baseDirectory, ".SelectedImage");
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            clearDirectory(outputFolder);
            ArrayList<String> filenames = new ArrayList<>();
            // i and j advance together, so j always equals i. Names are zero-padded to two digits
            // in pick order: 3 picks give img00.jpg, img01.jpg and img02.jpg, and 50 picks end at
            // img49.jpg. A duplicate pick becomes a separate copy.
            for (int i = 0, j = 0; i < selectedItems.size(); i++) {
                File sourceFile = new File(selectedItems.get(j).getPath());
                File outputFile = new File(outputFolder, String.format("img%02d.jpg", i));
                filenames.add(outputFile.getAbsolutePath());
                ImageItem imageItem = new ImageItem();
                imageItem.setPath(outputFile.getAbsolutePath());
                // The app entry is added before the copy, so it exists even when copyFile fails
                // and only a stack trace is printed.
                app.addSelectedImage(imageItem);
                try {
                    copyFile(sourceFile, outputFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                j++;
            }
            scanMediaFiles(filenames.toArray(new String[filenames.size()]));
            // If the com.facebook.ads interstitial is loaded it is shown, and ArrangeActivity
            // starts when it is dismissed or reports an error. Otherwise the AdMob interstitial
            // path runs, and ArrangeActivity starts when that ad closes or fails to load.
            if (AdHelper.interstitialAd.isAdLoaded()){
                AdHelper.showInterstitialAd(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        startActivity(new Intent(getApplicationContext(), ArrangeActivity.class));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        startActivity(new Intent(getApplicationContext(), ArrangeActivity.class));
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

            }else {
                AdHelper.showAdmobInterstitial(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        startActivity(new Intent(getApplicationContext(), ArrangeActivity.class));
                    }

                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(getApplicationContext(), ArrangeActivity.class));
                    }
                });
            }



        } else {
            Toast.makeText(GalleryActivity.this, "Max 50 Images", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only while the folder grid is visible. In a standalone session
        // (fromActivity false) it first clears the static path list and the app's selected images;
        // a caller's selection is kept. Otherwise back just shows the folder grid and the Gallery
        // title.
        if (this.folderGrid.getVisibility() == View.VISIBLE) {
            if (!this.fromActivity) {
                MyApplication.selectedImagePaths.clear();
                this.app.getSelectedImages().clear();
            }
            super.onBackPressed();
            finish();
            return;
        }
        try {
            this.titleText.setText("Gallery");

            this.folderGrid.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        this.app = MyApplication.getInstance();
        try {
            // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the loading gif is not
            // downscaled. It is also center-cropped and cached on disk.
            this.requestOptions = new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).override(Integer.MIN_VALUE).centerCrop();
            this.loadingRequest = Glide.with(this).load(Uri.parse("file:///android_asset/loading_gif.gif")).apply(this.requestOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.fromActivity = getIntent().getBooleanExtra("onActivity", false);
        this.folderGrid = (GridView) findViewById(R.id.gridview);
        this.subGridView = (GridView) findViewById(R.id.gridview_sub);
        this.selectedRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        // Rebuilds the picks from the app's current selected images, so reopening the gallery
        // shows the earlier picks in the strip and the counter.
        this.selectedItems = new ArrayList<>();
        if (this.app.getSelectedImages() != null) {
            for (int i = 0; i < this.app.getSelectedImages().size(); i++) {
                Log.e("onCreate: spider", this.app.getSelectedImages().get(i).path);

                // Restored picks were counted on no ImageItem of this grid, so they get no folder
                // or image index (-1).
                this.selectedItems.add(new SelectedImage(-1, -1, this.app.getSelectedImages().get(i).path));
            }
        }
        this.folderGrid.setHorizontalSpacing(this.spacing);
        this.subGridView.setHorizontalSpacing(this.spacing);
        this.folderGrid.setVerticalSpacing(this.spacing);
        this.subGridView.setVerticalSpacing(this.spacing);
        this.countText = findViewById(R.id.tv_count);
        this.countText.setText("(" + this.selectedItems.size() + ")");
        this.titleText = findViewById(R.id.tv_title);
        this.backButton = findViewById(R.id.iv_back);
        this.nextButton = findViewById(R.id.iv_next);
        // Starts loader 0 with this activity as callback. onLoadFinished writes to folderGrid,
        // subGridView and titleText, which are all bound above this call.
        getLoaderManager().initLoader(0, null, this);
        this.selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.selectedAdapter = new SelectedAdapter();
        this.selectedRecycler.setAdapter(this.selectedAdapter);
        this.titleText.setText("Gallery");
        // Same rule as onBackPressed, except that it never clears the selection lists.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (folderGrid.getVisibility() == View.VISIBLE) {
                    finish();
                    return;
                }
                titleText.setText("Gallery");
                folderGrid.setVisibility(View.VISIBLE);
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Without the onActivity extra, next goes through confirmSelection's 3-to-50
                // check. With it, the limit is 2 to 50 and the copy is done here.
                if (!GalleryActivity.this.fromActivity) {
                    confirmSelection();
                } else if (GalleryActivity.this.selectedItems.size() < 2) {
                    Toast.makeText(GalleryActivity.this, "Please Add atl east 2 Images", Toast.LENGTH_SHORT).show();
                } else if (GalleryActivity.this.selectedItems.size() <= 50) {
                    // Clears the app's list from the end backwards, so each removal leaves the
                    // lower indices unchanged.
                    for (int i = GalleryActivity.this.app.getSelectedImages().size() - 1; i >= 0; i--) {
                        GalleryActivity.this.app.removeSelectedImage(i);
                    }
                    File outputFolder = new File(StorageConstants.baseDirectory, ".SelectedImage");
                    if (!outputFolder.exists()) {
                        outputFolder.mkdirs();
                    }
                    GalleryActivity.this.clearDirectory(outputFolder);
                    ArrayList<String> filenames = new ArrayList<>();
                    Log.e("onClick: spider", "totoal imag :" + MyApplication.selectedImagePaths.size());
                    for (int k = 0; k < MyApplication.selectedImagePaths.size(); k++) {
                        Log.e("spider-before", MyApplication.selectedImagePaths.get(k));
                    }
                    // Copies from the static MyApplication.selectedImagePaths rather than from
                    // selectedItems, with the same imgNN.jpg naming as confirmSelection.
                    for (int i = 0, j = 0; i < MyApplication.selectedImagePaths.size(); i++) {
                        File sourceFile = new File(MyApplication.selectedImagePaths.get(j));
                        Log.e("spideronClick: ", "sorcefile" + MyApplication.selectedImagePaths.get(j));
                        File outputFile = new File(outputFolder, String.format("img%02d.jpg", i));
                        Log.e("spideronClick: ", "destination" + outputFile.getAbsolutePath());
                        filenames.add(outputFile.getAbsolutePath());
                        ImageItem imageItem = new ImageItem();
                        imageItem.setPath(outputFile.getAbsolutePath());
                        GalleryActivity.this.app.addSelectedImage(imageItem);
                        Log.e("spideronClick: ", "" + GalleryActivity.this.app.getSelectedImages().size());
                        try {
                            GalleryActivity.copyFile(sourceFile, outputFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        j++;
                    }
                    GalleryActivity.this.scanMediaFiles(filenames.toArray(new String[filenames.size()]));
                    // The caller gets its own intent back and reads the new list from the app.
                    GalleryActivity.this.setResult(RESULT_OK, GalleryActivity.this.getIntent());
                    GalleryActivity.this.finish();
                } else {
                    Toast.makeText(GalleryActivity.this, "Max 50 Images", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // adContainer must be bound before loadAds, since every branch and the catch use it.
        adContainer = (RelativeLayout) findViewById(R.id.adView);
        if (AdHelper.isNetworkAvailable()) {
            loadAds(true, false);
        }

    }


    @Override
    public Loader<Cursor> onCreateLoader(int paramInt, Bundle paramBundle) {
        // A null projection returns all columns, and the empty selection includes every external
        // image. Sorting by date_added descending is what makes folders and their images run
        // newest first.
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added DESC");
    }

    @Override
    // android.app.LoaderManager.LoaderCallbacks
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    // Fallback chain: a native ad first, and its error tries a banner. A banner failure calls
    // loadAds(false, false), which loads nothing. An exception while setting up either ad hides
    // the container.
    private void loadAds(final boolean isNative, final boolean isBanner) {
        try {
            if(isNative) {
                AdHelper.showNativeAd(this, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAds(false, true);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

            }else if(isBanner){
                adContainer.addView(AdHelper.createBannerAd(this, new AdListener() {
                    @Override // com.google.android.gms.ads.AdListener
                    public void onAdFailedToLoad(int errorCode) {
                        loadAds(false, false);
                    }
                }));

            }


        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
