/*
 * Runs the slideshow preview screen. On create it clears the shared frame list, starts
 * ImageCreatorService with the selected theme and unpacks the bundled theme and sticker zips into
 * app storage. It then starts the overlay animation of the first theme. PlaybackController is a
 * Runnable reposted on the shared handler, and each tick calls updateProgressDisplay. That method
 * advances the progress counter, shows the matching path from app.imagePaths through Glide, and
 * moves the seek bar and time labels while the MediaPlayer loops the chosen audio. Tabs open
 * panels or other screens, whose results return in onActivityResult by request code. The done
 * action captures the composed view, saves it and starts CreateVideoService behind a dialog.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import slideshow.app.main.core.base.ui.adapter.FrameAdapter;
import slideshow.app.main.core.base.ui.adapter.GalleryAdapter;
import slideshow.app.main.core.base.ui.adapter.ThemeAdapter;
import slideshow.app.main.core.base.ui.theme.AudioResource;
import slideshow.video.maker.app.core.common.config.SlideshowConfig;
import video.maker.effect.photo.editor.data.model.AudioTrack;
import d.a.a.a.a.b.b.ImageItem;
import editor.app.main.core.base.ui.model.StickerCategory;
import editor.app.main.core.base.ui.model.ThemeEntry;

import dravotix.photo.animation.effect.photoeditor.appdata.TextStrickers.ClgSingleFingerView;
import dravotix.photo.animation.effect.photoeditor.appdata.TextStrickers.StickerItem;
import dravotix.photo.animation.effect.photoeditor.appdata.TextStrickers.StickerTag;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.FontHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.LogoAssets;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.SlideshowBuilder;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.ZipFileExtractor;
import dravotix.photo.animation.effect.photoeditor.appdata.music.audio_activity_tab;
import dravotix.photo.animation.effect.photoeditor.appdata.service.CreateVideoService;
import dravotix.photo.animation.effect.photoeditor.appdata.service.ImageCreatorService;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Besides being the screen, the activity is the click listener for the back button and the video
 * area, the seek bar listener, and the callback FrameAdapter calls when a border is picked.
 */
@SuppressLint({"WrongConstant"})
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, FrameAdapter.OnFrameClickListener {
    // Static so the native ad callback can find the ad slot inside it; each showCreateDialog call
    // replaces it with a new dialog.
    public static Dialog dialog;
    // Static loader overlay; regenerateSlideshow shows it and updateProgressDisplay hides it once
    // a frame can be shown. While it is visible, a tick with progress above zero also resumes the
    // music.
    public static View loaderView;
    // Static capture of the composed preview made by onDoneClicked; showCreateDialog copies it
    // into thumbnailBitmap before the file is written.
    public static Bitmap capturedBitmap;
    // Static label inside the create dialog, set each time showCreateDialog builds that dialog.
    public static TextView processText;
    // Non-thumb files of the selected theme folder, sorted ignoring case; selectTheme uses only
    // their count to name the overlay frames.
    ArrayList<String> framePaths;
    ImageView previewImage, addPhotoIcon, addMusicIcon, styleIcon;
    ImageView frameImage;
    ThemeAdapter themeAdapter;
    Handler handler = new Handler();
    LayoutInflater inflater;
    RecyclerView borderRecycler, themeRecycler, durationRecycler, stickerRecycler;
    View playPauseView;
    // Measured size of previewImage, recorded on its first pre-draw pass; both stay zero until
    // then.
    int imageHeight, imageWidth;
    ProgressBar progressBar;
    // Overlay frame animation of the current theme; selectTheme stops and replaces it, and
    // PlaybackController starts and stops it with playback.
    public SlideshowBuilder.SlideshowTask slideshowTask;
    ArrayList<StickerCategory> stickerCategories = new ArrayList<>();
    LinearLayout frameLayout, styleLayout;
    public LinearLayout stickerLayout;
    // Static name of the sticker subfolder last loaded by loadStickerFolder.
    public static String selectedFolder;
    public GalleryAdapter stickerAdapter;
    // Read only by restoreState, where 1 reselects the theme at itemIndex, 2 redisplays the border
    // bitmap and 3 re-adds the sticker from selectedFilePath; it is set back to 0 after.
    public int pendingAction = 0;
    // Last non-null bitmap passed to displayBitmap; restartImageService redraws it after frames
    // are regenerated.
    Bitmap currentBitmap;
    // Border bitmap chosen through onFrameSelected, kept for restoreState; an index of 0 makes
    // restoreState clear the frame instead.
    public Bitmap selectedBitmap;
    // Path of the sticker image last tapped in the grid, read back by restoreState case 3.
    public String selectedFilePath;
    public int bitmapIndex;
    // Image list taken from app.getSelectedImages() at init and after each gallery return;
    // needsRestart compares it with the app's current list by position.
    ArrayList<ImageItem> selectedImages;
    RequestManager glideManager;
    SeekBar seekBar;
    // Tick counter of the preview. updateProgressDisplay wraps it by the number of frames in
    // app.imagePaths, and seekMediaPlayer treats 30 of it as one image.
    int progress = 0;
    TextView currentTimeText, endTimeText;
    // Choices for seconds per image shown by DurationAdapter; the entry equal to secondsPerImage
    // is drawn checked.
    Float[] durations = {1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 4.0f, 4.5f};
    MyApplication app;
    MediaPlayer mediaPlayer;
    PlaybackController playbackController = new PlaybackController();
    // True only while the user drags the seek bar. Then onProgressChanged clamps and seeks, and
    // ticks do not write their progress back to the bar.
    boolean seeking = false;
    ArrayList<ThemeEntry> themeEntries = new ArrayList<>();
    private UnifiedNativeAd nativeAd;
    private ImageView overlayImage;
    // Index of the chosen theme in themeEntries, also used to highlight the matching thumbnail
    // when populateThemeList rebuilds the row.
    private int selectedTheme;
    // Replaced from the app in initPreview and by DurationAdapter clicks; it sets both the tick
    // period and the time labels.
    float secondsPerImage = 2.5f;
    View.OnClickListener doneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The done button and its progress bar are hidden once the create flow starts;
            // onResume shows the done button again.
            onDoneClicked();
            doneText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    };

    TextView doneText;
    // Most recently added text sticker and image sticker; onDoneClicked deselects both so no
    // selection handles end up in the capture.
    ClgSingleFingerView textStickerView, mediaStickerView;
    LinearLayout overlayLayout, addMusicLayout, addPhotoLayout, addTextLayout, editLayout, styleButtonLayout, frameButtonLayout, overlayButtonLayout, editButtonLayout;
    TextView styleText, musicText, photoText, editText, stickerText, textText, durationText, frameText, overlayText;
    RelativeLayout bitmapContainer;
    FrameLayout container;
    // Bitmap written as bitmap_temp.png by startVideoCreation, copied from capturedBitmap when one
    // exists.
    Bitmap thumbnailBitmap;

    ImageView addDurationButton, addStickerIcon, addTextIcon, overlayIcon, frameIcon, editIcon;
    // Files of the current sticker folder. The sticker GalleryAdapter is built over this same
    // list, so loadStickerFolder refills it in place and a notify refreshes the grid.
    ArrayList<String> stickerPaths = new ArrayList<>();
    PlaceholderAdapter overlayAdapter;
    // Set to each index while populateThemeList builds the row, so after a build it holds the last
    // index; restoreState case 1 selects that theme.
    public int itemIndex;

    // Asks the media scanner to index every given path, then deletes each one through the uri its
    // scan callback reports. If that delete throws, for example for a scan that gave no uri, it
    // retries with the raw path parsed as a Uri, and a second failure is only logged. The deletes
    // run later on the scanner's callbacks, after this method has returned.
    public static void scanAndDeleteFiles(Context context, ArrayList<String> imagePaths) {
        MediaScannerConnection.scanFile(context, imagePaths.toArray(new String[imagePaths.size()]), null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                try {
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        context.getContentResolver().delete(Uri.parse(path), null, null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        app = MyApplication.getInstance();
        // Empties the shared frame list and clears restartRequested before the service is started,
        // so the preview starts with no frames to show.
        app.imagePaths.clear();
        MyApplication.restartRequested = false;
        Intent serviceIntent = new Intent(PreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
        // The service is told which theme to render through the selected_theme extra; every
        // restart in this screen sends the same extra.
        serviceIntent.putExtra("selected_theme", app.getSelectedTheme());
        PreviewActivity.this.startService(serviceIntent);
        // Order matters: initPreview and bindClickListeners use the seek bar found by bindViews,
        // and restoreState inflates stickers with the inflater that initPreview creates.
        bindViews();
        initPreview();
        bindClickListeners();
        restoreState();
        setupControls();
        doneText = (TextView) findViewById(R.id.iv_next_done);
        progressBar = (ProgressBar) findViewById(R.id.ProgressBarsaveData1);
        doneText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Themes are unzipped before the theme folder is listed, and selectTheme(0) needs at least
        // one entry in themeEntries or get(0) throws.
        extractThemes();
        loadThemeEntries();
        populateThemeList();
        selectTheme(0);
        // Stickers are unzipped before the categories are listed; get(0) below needs at least one
        // sticker subfolder.
        extractStickers();
        loadStickerCategories();
        loadStickerFolder("stiker");
        stickerCategories.get(0).setSelected(true);
        doneText.setOnClickListener(doneClick);
    }

    // Routes the video area and back button to onClick and seek bar events to this activity's seek
    // bar methods.
    private void bindClickListeners() {
        findViewById(R.id.video_clicker).setOnClickListener(PreviewActivity.this);
        seekBar.setOnSeekBarChangeListener(PreviewActivity.this);
        findViewById(R.id.ivBack).setOnClickListener(PreviewActivity.this);
    }

    private void bindViews() {
        container = (FrameLayout) findViewById(R.id.llContainer);
        bitmapContainer = (RelativeLayout) findViewById(R.id.ll_bitmapSF);
        frameImage = (ImageView) findViewById(R.id.mIvFrame);
        borderRecycler = (RecyclerView) findViewById(R.id.recyclerFrameEffect);
        // Loader overlay that sits over the preview while frames are not ready.
        loaderView = findViewById(R.id.flLoader);
        // swallows taps while the loader is shown
        loaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        previewImage = (ImageView) findViewById(R.id.previewImageView1);
        seekBar = (SeekBar) findViewById(R.id.sbPlayTime);
        endTimeText = (TextView) findViewById(R.id.tvEndTime);
        currentTimeText = (TextView) findViewById(R.id.tvTime);
        editLayout = (LinearLayout) findViewById(R.id.llEdit);
        playPauseView = findViewById(R.id.ivPlayPause);
        themeRecycler = (RecyclerView) findViewById(R.id.rvThemes);
        durationRecycler = (RecyclerView) findViewById(R.id.rvDuration);
        // The border strip gets every image under the Border assets folder, all decoded up front
        // by loadBorderBitmaps.
        borderRecycler.setLayoutManager(new LinearLayoutManager(PreviewActivity.this, LinearLayoutManager.HORIZONTAL, false));
        borderRecycler.setAdapter(new FrameAdapter(PreviewActivity.this, loadBorderBitmaps(PreviewActivity.this)));
        borderRecycler.setItemAnimator(new DefaultItemAnimator());
        // The preview size is known only after layout, so it is read on the first pre-draw pass;
        // the listener removes itself, so it runs once.
        previewImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                previewImage.getViewTreeObserver().removeOnPreDrawListener(this);
                imageHeight = previewImage.getMeasuredHeight();
                imageWidth = previewImage.getMeasuredWidth();
                return true;
            }
        });
    }

    private void initPreview() {
        // Seconds per image come from the app, so a duration chosen earlier carries over to this
        // screen.
        secondsPerImage = app.getSecondsPerImage();
        inflater = LayoutInflater.from(PreviewActivity.this);
        glideManager = Glide.with(PreviewActivity.this);
        app = MyApplication.getInstance();
        selectedImages = app.getSelectedImages();
        // The cast binds to ticksPerImage alone, so its fractional part is dropped before
        // multiplying by the image count; the extra 1.2 factor leaves 20% more room on the bar
        // than the images take.
        seekBar.setMax((int) (((double) ((int) SlideshowConfig.ticksPerImage * selectedImages.size())) * 1.2d));
        // Total time is image count times seconds per image, truncated to whole seconds: 10 images
        // at 2.5 s give 25 and show 00:25, and 3 images give 7.5, shown as 00:07.
        int totalSeconds = (int) (((float) selectedImages.size()) * secondsPerImage);
        endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
        setupRecyclers();
        // Shows the first chosen photo until frames exist; the selection must hold at least one
        // image.
        glideManager.load(app.getSelectedImages().get(0).path).into(previewImage);
        prepareAudio();
    }

    private void populateThemeList() {
        this.overlayImage = (ImageView) findViewById(R.id.ivOverlay);
        LinearLayout list = (LinearLayout) findViewById(R.id.effectLayout);
        list.removeAllViews();
        final LayoutInflater inflater = getLayoutInflater();
        final ArrayList<Bitmap> items = new ArrayList<>();
        // Each theme subfolder gives its thumb.png as the thumbnail; the theme directory must
        // exist, since listFiles returns null for a missing one.
        File[] files = new File(LogoAssets.getThemeDir(PreviewActivity.this)).listFiles();
        BitmapFactory.Options op = new BitmapFactory.Options();
        for (File file : files) {
            items.add(BitmapFactory.decodeFile(file.getAbsolutePath() + "/thumb.png", op));
        }
        // Every thumbnail view is kept so a click can clear all selections before marking its own.
        final ArrayList<ImageView> views = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            this.itemIndex = index;
            View layout = inflater.inflate(R.layout.item_theme, list, false);
            final ImageView image = (ImageView) layout.findViewById(R.id.effectItem);
            image.setImageBitmap(items.get(index));
            // A rebuild keeps the highlight on the theme selected before it.
            if (index == this.selectedTheme) {
                image.setSelected(true);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (ImageView view : views) {
                        view.setSelected(false);
                    }
                    image.setSelected(true);
                    selectTheme(index);
                    // Picking a theme swaps the overlay animation and restarts playback with it.
                    playbackController.startPlayback();
                }
            });
            views.add(image);
            list.addView(layout.findViewById(R.id.frameItemLayout));
        }
    }

    // Themes show in a single horizontal row; durations show in a fixed-size horizontal list.
    private void setupRecyclers() {
        themeAdapter = new ThemeAdapter(this);
        themeRecycler.setLayoutManager(new GridLayoutManager(PreviewActivity.this, 1, GridLayoutManager.HORIZONTAL, false));
        themeRecycler.setItemAnimator(new DefaultItemAnimator());
        themeRecycler.setAdapter(themeAdapter);
        durationRecycler.setHasFixedSize(true);
        durationRecycler.setLayoutManager(new LinearLayoutManager(PreviewActivity.this, LinearLayoutManager.HORIZONTAL, false));
        durationRecycler.setAdapter(new DurationAdapter());
    }

    // Reports whether the gallery result invalidates the frames made so far: the new list is
    // shorter, or any path differs at the same position. Only adding images at the end keeps them,
    // so old [a, b] against new [a, b, c] gives false while new [a, c] gives true. Both true cases
    // also set the static restartRequested flag.
    private boolean needsRestart() {
        if (selectedImages.size() > app.getSelectedImages().size()) {
            MyApplication.restartRequested = true;
            Log.e("isNeedRestart", "isNeedRestart size");
            return true;
        }
        for (int i = 0; i < selectedImages.size(); i++) {
            if (!selectedImages.get(i).path.equals(app.getSelectedImages().get(i).path)) {
                MyApplication.restartRequested = true;
                return true;
            }
        }
        return false;
    }

    // Unzips the bundled sticker pack only when its folder is absent, so later launches reuse the
    // extracted files; an unzip failure is only logged.
    private void extractStickers() {
        File folder = new File(LogoAssets.getStickerDir(PreviewActivity.this) + "/" + "stiker");
        if (!folder.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("stiker.zip"), LogoAssets.getStickerDir(PreviewActivity.this) + "/" + "stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // The same check-then-unzip for theme1.zip to theme8.zip, each into a folder of the same name
    // under the theme directory. Each failure is logged and the remaining themes are still tried.
    private void extractThemes() {
        File folder = new File(LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme1");
        if (!folder.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme1.zip"), LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme1");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File folder2 = new File(LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme2");
        if (!folder2.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme2.zip"), LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme2");
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        File folder3 = new File(LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme3");
        if (!folder3.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme3.zip"), LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme3");
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        File folder4 = new File(LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme4");
        if (!folder4.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme4.zip"), LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme4");
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        }
        File folder5 = new File(LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme5");
        if (!folder5.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme5.zip"), LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme5");
            } catch (IOException e5) {
                e5.printStackTrace();
            }
        }
        File folder6 = new File(LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme6");
        if (!folder6.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme6.zip"), LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme6");
            } catch (IOException e6) {
                e6.printStackTrace();
            }
        }
        File folder7 = new File(LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme7");
        if (!folder7.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme7.zip"), LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme7");
            } catch (IOException e7) {
                e7.printStackTrace();
            }
        }
        File folder8 = new File(LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme8");
        if (!folder8.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme8.zip"), LogoAssets.getThemeDir(PreviewActivity.this) + "/" + "theme8");
            } catch (IOException e8) {
                e8.printStackTrace();
            }
        }
    }

    // One category per entry of the sticker directory, each pointing at that entry's thumb.png and
    // all unselected; the order is that of listFiles, which is not sorted.
    private void loadStickerCategories() {
        stickerCategories.clear();
        for (File file : new File(LogoAssets.getStickerDir(PreviewActivity.this)).listFiles()) {
            stickerCategories.add(new StickerCategory(file.getAbsolutePath() + "/thumb.png", false));
            Log.e("loadStickerCategory: ", file.getAbsolutePath() + "/thumb.png");
        }
    }

    // One entry per item of the theme directory: its name, its thumb.png path and its full path.
    // selectTheme indexes this list, and result code 100 matches it by name. A missing directory
    // leaves the list empty.
    private void loadThemeEntries() {
        themeEntries.clear();
        File dir = new File(LogoAssets.getThemeDir(PreviewActivity.this));
        if (dir.isDirectory()) {
            for (File entry : dir.listFiles()) {
                themeEntries.add(new ThemeEntry(entry.getAbsoluteFile().getName(), entry.getAbsoluteFile() + "/thumb.png", String.valueOf(entry.getAbsoluteFile())));
                // Logs the whole list again after each addition.
                for (int j = 0; j < themeEntries.size(); j++) {
                    Log.e("loadThemes name = " + j, themeEntries.get(j).getName());
                    Log.e("loadThemes icon = " + j, themeEntries.get(j).getIconPath());
                    Log.e("loadThemes zip = " + j, themeEntries.get(j).getDirPath());
                }
            }
        }
    }

    // Decodes every file under the Border asset folder in listing order. Each stream closes after
    // its decode, and any exception ends the walk and returns the bitmaps decoded so far.
    public static ArrayList<Bitmap> loadBorderBitmaps(Activity activity) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        try {
            for (String file : activity.getAssets().list("Border")) {
                try (InputStream stream = activity.getAssets().open("Border" + File.separator + file)) {
                    bitmaps.add(BitmapFactory.decodeStream(stream));
                }
            }
        } catch (Exception e) {
        }
        return bitmaps;
    }

    // Must run after the static dialog has its content view, since the loaded callback looks up
    // the nativeView slot inside it. A new ad destroys the previous one before taking its place,
    // and a failed load is only logged.
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (PreviewActivity.this.nativeAd != null) {
                    PreviewActivity.this.nativeAd.destroy();
                }
                PreviewActivity.this.nativeAd = unifiedNativeAd;
                RelativeLayout nativeAdContainer = (RelativeLayout) dialog.findViewById(R.id.nativeView);
                nativeAdContainer.setVisibility(View.VISIBLE);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) PreviewActivity.this.getLayoutInflater().inflate(R.layout.nativeads_admob, null);
                PreviewActivity.this.populateNativeAdView(unifiedNativeAd, adView);
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(adView);
            }
        });
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().build()).build());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.v("fail", "fail");
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    // Asset views are registered before setNativeAd binds the ad to them. A missing call to action
    // is hidden with INVISIBLE, so its space stays, while a missing icon is removed with GONE.
    private void populateNativeAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }
        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(ad);
        VideoController videoController = ad.getVideoController();
        // The video end callback only calls the default behavior.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    // Writes the thumbnail first, then starts CreateVideoService 6000 ms later from the main
    // thread. thumbnailBitmap must be non-null here; showCreateDialog copies the capture that
    // onDoneClicked makes just before.
    private void startVideoCreation() {
        saveTempBitmap(thumbnailBitmap);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PreviewActivity.this.startService(new Intent(PreviewActivity.this, CreateVideoService.class));
            }
        }, 6000);
    }

    // Replaces any earlier bitmap_temp.png in the base directory with this bitmap as PNG; the
    // quality value does not affect the lossless PNG format. I/O errors are only printed.
    private void saveTempBitmap(Bitmap bitmap) {
        File file = new File(StorageConstants.baseDirectory, "bitmap_temp.png");
        try {
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setupControls() {
        this.stickerLayout = (LinearLayout) findViewById(R.id.stickerLayout);
        this.stickerRecycler = (RecyclerView) findViewById(R.id.rvselect_strickers);
        // Sticker files are shown five per row.
        this.stickerRecycler.setLayoutManager(new GridLayoutManager(this, 5));

        // Themes
        styleLayout = (LinearLayout) findViewById(R.id.ll_styletheme_layout);
        // Each tab below first calls resetEditTabs to clear every tab, then tints its own icon and
        // label with the accent color and shows its panel.
        styleButtonLayout = (LinearLayout) findViewById(R.id.ll_ivStyle_theme_click);
        styleIcon = (ImageView) findViewById(R.id.ivStyle_theme);
        styleText = (TextView) findViewById(R.id.txtStyle);
        styleButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEditTabs();
                styleIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                styleLayout.setVisibility(View.VISIBLE);
                styleText.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });

        // frames
        frameLayout = (LinearLayout) findViewById(R.id.ll_frame_layout);
        frameButtonLayout = (LinearLayout) findViewById(R.id.ll_ivFramerecycle_click);
        frameIcon = (ImageView) findViewById(R.id.ivFramerecycle);
        frameText = (TextView) findViewById(R.id.txtFrame);
        frameButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEditTabs();
                frameLayout.setVisibility(View.VISIBLE);
                frameIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                frameText.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });

        //overlay
        overlayButtonLayout = (LinearLayout) findViewById(R.id.ll_ivoverlay_click);
        overlayLayout = (LinearLayout) findViewById(R.id.ll_overlay_layout);
        overlayIcon = (ImageView) findViewById(R.id.ivoverlay);
        overlayText = (TextView) findViewById(R.id.txtOverlay);
        overlayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEditTabs();
                overlayLayout.setVisibility(View.VISIBLE);
                overlayIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                overlayText.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });

        //add photos
        addPhotoLayout = (LinearLayout) findViewById(R.id.ll_ibAddPhoto_click);
        photoText = (TextView) findViewById(R.id.txtPhoto);
        addPhotoIcon = (ImageView) findViewById(R.id.ibAddPhoto);
        addPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEditTabs();
                // restartRequested and galleryOpen are set before the gallery opens; its result
                // returns as 4444, which onActivityResult handles whatever the result code.
                MyApplication.restartRequested = true;
                app.galleryOpen = true;
                for (int l = 0; l < app.getSelectedImages().size(); l++) {
                    Log.e("spider-before", app.getSelectedImages().get(l).path);
                }
                PreviewActivity.this.startActivityForResult(new Intent(PreviewActivity.this, GalleryActivity.class).putExtra("onActivity", true), 4444);
                addPhotoIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                photoText.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });

        //edit
        editButtonLayout = (LinearLayout) findViewById(R.id.ll_iveditview_click);
        editIcon = (ImageView) findViewById(R.id.iveditview);
        editText = (TextView) findViewById(R.id.txtEdit);
        editButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEditTabs();
                editIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                editText.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });

        //add music
        addMusicLayout = (LinearLayout) findViewById(R.id.ll_ibAddMusic_click);
        musicText = (TextView) findViewById(R.id.txtMusic);
        addMusicIcon = (ImageView) findViewById(R.id.ibAddMusic);
        addMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Music stops before the picker opens; result 101 then rebuilds the player from
                // the chosen track.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                resetEditTabs();
                addMusicIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                musicText.setTextColor(getResources().getColor(R.color.colorAccent));
                openAudioPicker();

            }
        });

        //add stickers
        addStickerIcon = (ImageView) findViewById(R.id.ibAddStrickers);
        stickerText = (TextView) findViewById(R.id.txtSticker);
        LinearLayout addStickerLayout = (LinearLayout) findViewById(R.id.ll_ibAddStrickers);
        addStickerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEditTabs();
                stickerRecycler.setVisibility(View.VISIBLE);
                stickerLayout.setVisibility(View.VISIBLE);
                addStickerIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                stickerText.setTextColor(getResources().getColor(R.color.colorAccent));
                // A new adapter over stickerPaths is built on each open, so the click callback has
                // to be attached again right after.
                stickerAdapter = new GalleryAdapter(stickerPaths, PreviewActivity.this);
                stickerRecycler.setAdapter(stickerAdapter);
                setupStickerCallbacks();
            }
        });

        //add text
        addTextIcon = (ImageView) findViewById(R.id.ibAddText);
        textText = (TextView) findViewById(R.id.txtText);
        addTextLayout = (LinearLayout) findViewById(R.id.ll_ibAddText);
        addTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEditTabs();
                addTextIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                textText.setTextColor(getResources().getColor(R.color.colorAccent));
                // The text editor opens with request code 5555 both when the interstitial is
                // closed and when it fails to load.
                AdHelper.showAdmobInterstitial(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        startActivityForResult(new Intent(PreviewActivity.this, TextnewActivity.class), 5555);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        startActivityForResult(new Intent(PreviewActivity.this, TextnewActivity.class), 5555);
                    }
                });
            }
        });

        //add duration
        addDurationButton = (ImageView) findViewById(R.id.ibAddDuration);
        durationText = (TextView) findViewById(R.id.txtDuration);
        addDurationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetEditTabs();
                durationRecycler.setVisibility(View.VISIBLE);
                addDurationButton.setColorFilter(getResources().getColor(R.color.colorAccent));
                durationText.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });
    }

    // Returns all nine tab icons and labels to black and hides the style, frame, overlay, sticker
    // and duration panels; editLayout is left as it is.
    public void resetEditTabs() {
        addPhotoIcon.setColorFilter(getResources().getColor(R.color.black));
        addMusicIcon.setColorFilter(getResources().getColor(R.color.black));
        styleIcon.setColorFilter(getResources().getColor(R.color.black));
        styleLayout.setVisibility(View.GONE);
        frameIcon.setColorFilter(getResources().getColor(R.color.black));
        frameLayout.setVisibility(View.GONE);
        editIcon.setColorFilter(getResources().getColor(R.color.black));
        overlayIcon.setColorFilter(getResources().getColor(R.color.black));
        overlayLayout.setVisibility(View.GONE);
        overlayText.setTextColor(getResources().getColor(R.color.black));
        styleText.setTextColor(getResources().getColor(R.color.black));
        musicText.setTextColor(getResources().getColor(R.color.black));
        frameText.setTextColor(getResources().getColor(R.color.black));
        editText.setTextColor(getResources().getColor(R.color.black));
        photoText.setTextColor(getResources().getColor(R.color.black));
        stickerLayout.setVisibility(View.GONE);
        stickerRecycler.setVisibility(View.GONE);
        durationRecycler.setVisibility(View.GONE);
        addStickerIcon.setColorFilter(getResources().getColor(R.color.black));
        addTextIcon.setColorFilter(getResources().getColor(R.color.black));
        addDurationButton.setColorFilter(getResources().getColor(R.color.black));
        stickerText.setTextColor(getResources().getColor(R.color.black));
        textText.setTextColor(getResources().getColor(R.color.black));
        durationText.setTextColor(getResources().getColor(R.color.black));
    }

    // Called by FrameAdapter when a border is picked.
    @Override
    public void onFrameSelected(int index, Bitmap bitmap) {
        setBitmapAt(index, bitmap);
    }

    // Keeps the index and bitmap for restoreState before showing the border.
    private void setBitmapAt(int index, Bitmap bitmap) {
        bitmapIndex = index;
        selectedBitmap = bitmap;
        displayBitmap(bitmap);
    }

    // A null bitmap only clears the border image and keeps currentBitmap; any other bitmap is
    // remembered and shown stretched to the screen.
    public void displayBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            frameImage.setImageBitmap(null);
            return;
        }
        currentBitmap = bitmap;
        showPreviewBitmap(bitmap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        app.galleryOpen = false;
        // Cancelled results change nothing except clearing galleryOpen above; the gallery (4444)
        // left without a result goes on as an unchanged selection, so the frame rendering that Add
        // photo stopped through restartRequested starts again.
        if (resultCode == RESULT_OK || requestCode == 4444) {
            // Sticker pack result: categories are rebuilt so a new folder is found, and the one
            // whose thumb path contains the returned name becomes the only selected one. If
            // several paths contain the name, each is processed in turn and the last stays
            // selected and loaded.
            if (requestCode == 444) {
                loadStickerCategories();
                String folderName = data.getStringExtra("result");
                for (int i = 0; i < stickerCategories.size(); i++) {
                    if (stickerCategories.get(i).getPath().contains(folderName)) {
                        for (int l = 0; l < stickerCategories.size(); l++) {
                            stickerCategories.get(l).setSelected(false);
                        }
                        stickerCategories.get(i).setSelected(true);
                        loadStickerFolder(folderName);
                        playbackController.startPlayback();
                        // Both lists exist only once built: the sticker grid when the sticker tab
                        // was opened, and nothing here builds an overlay list.
                        if (stickerAdapter != null) {
                            stickerAdapter.notifyDataSetChanged();
                        }
                        if (overlayAdapter != null) {
                            overlayAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (requestCode == 4444) {
                for (int k = 0; k < app.getSelectedImages().size(); k++) {
                    Log.e("spider-after", app.getSelectedImages().get(k).path);
                }
                // A changed selection stops the service, resets playback and starts the service
                // again 1 s later through RestartServiceRunnable. The bar maximum becomes (count -
                // 1) * 30, so 5 images give 120, and the method returns early.
                if (needsRestart()) {
                    PreviewActivity.this.stopService(new Intent(PreviewActivity.this.getApplicationContext(), ImageCreatorService.class));
                    playbackController.resetPlayback();
                    seekBar.postDelayed(new RestartServiceRunnable(), 1000);
                    // The total time is the new image count times the seconds per image, as in
                    // initPreview.
                    int totalSeconds = (int) (((float) app.getSelectedImages().size()) * secondsPerImage);
                    selectedImages = app.getSelectedImages();
                    seekBar.setMax((app.getSelectedImages().size() - 1) * 30);
                    endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
                    return;
                }
                // With a kept selection and the service still running, it is started again with a
                // cleared frame list and maxItems at Integer.MAX_VALUE, and the counter and bar go
                // back to zero.
                if (ImageCreatorService.running) {
                    MyApplication.restartRequested = false;
                    app.imagePaths.clear();
                    app.maxItems = Integer.MAX_VALUE;
                    Intent serviceIntent = new Intent(PreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
                    serviceIntent.putExtra("selected_theme", app.getSelectedTheme());
                    PreviewActivity.this.startService(serviceIntent);
                    progress = 0;
                    seekBar.setProgress(0);
                }
                // As in the restart branch, the time is taken from the new list.
                int totalSeconds = (int) (((float) app.getSelectedImages().size()) * secondsPerImage);
                selectedImages = app.getSelectedImages();
                seekBar.setMax((app.getSelectedImages().size() - 1) * 30);
                endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
            } else if (requestCode != 5555) {
                switch (requestCode) {
                    case 100:
                        // Entries are reloaded before matching so a theme added on disk can be
                        // found; the returned name is compared ignoring case.
                        loadThemeEntries();
                        String themeName = data.getStringExtra("result").toLowerCase();
                        for (int i = 0; i < themeEntries.size(); i++) {
                            if (themeEntries.get(i).getName().equalsIgnoreCase(themeName)) {
                                populateThemeList();
                                selectTheme(i);
                                playbackController.startPlayback();
                            }
                        }
                        return;
                    case 101:
                        // hasAudio makes later prepareAudio calls reuse this chosen track instead
                        // of copying the theme's audio.
                        app.hasAudio = true;
                        Log.e("onActivityResult: ", app.getSelectedAudio().path);
                        progress = 0;
                        prepareMediaPlayer();
                        resetEditTabs();
                        musicText.setTextColor(getResources().getColor(R.color.colorAccent));
                        addMusicIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                        return;
                    default:
                        return;
                }
            } else {
                // Text result: inflating with a parent attaches the new view and returns that
                // parent, so its last child is the new sticker. Its tag and list index are the
                // sticker count before adding, so with two stickers the new one gets index 2 and
                // selectedIndex becomes 2. The loop then deselects every registered sticker.
                playbackController.resetPlayback();
                FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, container);
                textStickerView = (ClgSingleFingerView) frame.getChildAt(frame.getChildCount() - 1);
                textStickerView.setTag(new StickerTag(FontHelper.stickers.size(), ""));
                FontHelper.stickers.add(new StickerItem(textStickerView, FontHelper.stickers.size()));
                FontHelper.selectedIndex = FontHelper.stickers.size() - 1;
                // The drawable is the static screenshot bitmap the text editor leaves in
                // TextnewActivity.screenshot.
                textStickerView.setDrawable(new BitmapDrawable(getResources(), TextnewActivity.screenshot));
                textStickerView.select();
                for (int k2 = 0; k2 < FontHelper.stickers.size(); k2++) {
                    FontHelper.stickers.get(k2).view.deselect();
                }
            }
        }
    }

    // Deletes the path on a new thread so file removal does not block the main thread.
    private void deleteInBackground(final String path) {
        new Thread() {
            @Override
            public void run() {
                StorageConstants.deletePath(path);
            }
        }.start();
    }

    // With a chosen track the player is rebuilt and playback starts at once; otherwise the theme's
    // audio is first copied on a background thread, which starts playback when it finishes.
    public void prepareAudio() {
        if (this.app.hasAudio) {
            this.progress = 0;
            prepareMediaPlayer();
            this.playbackController.startPlayback();
            return;
        }
        new AudioLoaderThread().start();
    }

    // A tapped sticker file is decoded and added like a text sticker: playback resets, the view is
    // inflated into the container, tagged with the current sticker count and registered in
    // FontHelper.stickers. selectedFilePath keeps the path for restoreState case 3.
    public void setupStickerCallbacks() {
        this.stickerAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, String filepath) {
                selectedFilePath = filepath;
                Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(filepath).getAbsolutePath());
                playbackController.resetPlayback();
                FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, container);
                mediaStickerView = (ClgSingleFingerView) frame.getChildAt(frame.getChildCount() - 1);
                mediaStickerView.setTag(new StickerTag(FontHelper.stickers.size(), ""));
                FontHelper.stickers.add(new StickerItem(mediaStickerView, FontHelper.stickers.size()));
                FontHelper.selectedIndex = FontHelper.stickers.size() - 1;
                mediaStickerView.setDrawable(new BitmapDrawable(getResources(), stickerBitmap));
                mediaStickerView.select();
                for (int k = 0; k < FontHelper.stickers.size(); k++) {
                    FontHelper.stickers.get(k).view.deselect();
                }
            }
        });
    }

    // Copies the raw audio resource of the selected theme to temp.mp3 in the temp directory,
    // records it as the selected audio, and then starts playback on the UI thread. Any exception
    // skips the rest of the work, but AudioReadyRunnable still runs, and prepareMediaPlayer then
    // uses whatever track the app holds, or does nothing when it holds none.
    class AudioLoaderThread extends Thread {
        @Override
        public void run() {
            final AudioResource resource = app.selectedTheme;
            try {
                StorageConstants.tempDir.mkdirs();
                File localFile = new File(StorageConstants.tempDir, "temp.mp3");
                // An earlier copy is removed first so the file holds only this theme's audio.
                if (localFile.exists()) {
                    StorageConstants.deleteFile(localFile);
                }
                try (InputStream inputStream = getResources().openRawResource(resource.getResId());
                     FileOutputStream outputStream = new FileOutputStream(localFile)) {
                    byte[] buf = new byte[1024];
                    while (true) {
                        int len = inputStream.read(buf);
                        // read returns -1 at the end of the stream, so any count of zero or less
                        // ends the copy.
                        if (len <= 0) {
                            break;
                        }
                        outputStream.write(buf, 0, len);
                    }
                }
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(localFile.getAbsolutePath());
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.prepare();
                // track.path points at the copied file; prepareMediaPlayer later builds the
                // looping player from that path.
                final AudioTrack track = new AudioTrack();
                track.path = localFile.getAbsolutePath();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        track.duration = mediaPlayer.getDuration();
                        mediaPlayer.release();
                    }
                });
                app.setSelectedAudio(track);
            } catch (Exception e) {
            }
            runOnUiThread(new AudioReadyRunnable());
        }

        /**
         * Runs on the UI thread once the copy has been attempted, rebuilding the player and
         * starting playback.
         */
        class AudioReadyRunnable implements Runnable {
            AudioReadyRunnable() {
            }

            @Override
            public void run() {
                prepareMediaPlayer();
                playbackController.startPlayback();
            }
        }
    }

    // Draws the view at its current measured size, then scales it to cover the whole screen,
    // keeping the aspect ratio and centering it. For a 1080x1350 view on a 1080x1920 screen the
    // scale is max(1.0, 1.4222) = 1.4222, so the drawn width is 1536 and dx is (1080 - 1536) / 2 =
    // -228. That crops 228 px from each side, while dy is 0.
    public Bitmap captureScaledBitmap(View view) {
        // The new layout params take effect only at the next layout pass; the bitmap below uses
        // the size measured before.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int width = MyApplication.screenWidth;
        int height = MyApplication.screenHeight;
        float scale = Math.max(((float) width) / ((float) bitmap.getWidth()), ((float) height) / ((float) bitmap.getHeight()));
        float dx = ((float) width) - (((float) bitmap.getWidth()) * scale);
        float dy = ((float) height) - (((float) bitmap.getHeight()) * scale);
        dx /= 2.0f;
        dy /= 2.0f;
        Bitmap scaled = Bitmap.createBitmap(width, height, bitmap.getConfig());
        new Canvas(scaled).drawBitmap(bitmap, null, new RectF(dx, dy, (((float) bitmap.getWidth()) * scale) + dx, (((float) bitmap.getHeight()) * scale) + dy), null);
        return scaled;
    }

    // Stretches the bitmap to the exact screen size without keeping its aspect ratio and without
    // filtering; null is ignored.
    public void showPreviewBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.frameImage.setImageBitmap(Bitmap.createScaledBitmap(bitmap, MyApplication.screenWidth, MyApplication.screenHeight, false));
        }
    }

    // Refills stickerPaths in place from the named subfolder, skipping any path that contains
    // thumb. A missing folder leaves the list empty.
    public void loadStickerFolder(String folder) {
        selectedFolder = folder;
        this.stickerPaths.clear();
        File file = new File(LogoAssets.getStickerDir(this) + "/" + selectedFolder);
        if (file.isDirectory()) {
            for (File entry : file.listFiles()) {
                if (!entry.getAbsolutePath().contains("thumb")) {
                    this.stickerPaths.add(entry.getAbsolutePath());
                }
            }
        }
    }

    // Stops the running overlay animation, then collects the theme folder's non-thumb files and
    // builds a new animation over them. index must be valid for themeEntries. customFrames is set
    // so onDoneClicked records this theme's frame name pattern.
    public void selectTheme(int index) {
        if (this.slideshowTask != null) {
            this.slideshowTask.stop();
        }
        this.selectedTheme = index;
        this.framePaths = new ArrayList<>();
        File file = new File(this.themeEntries.get(index).getDirPath());
        for (File entry : file.listFiles()) {
            if (!entry.getAbsolutePath().contains("thumb")) {
                this.framePaths.add(entry.getAbsolutePath());
            }
        }

        final Comparator<String> caseInsensitiveSort = new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        };

        // Only the size of the sorted list feeds the frame names built below.
        Collections.sort(this.framePaths, caseInsensitiveSort);

        final int repeatFrames = this.framePaths.size() / 20;

        // frames are played back as d1.png .. dn.png of the theme folder
        ArrayList<String> sortedFiles = new ArrayList<>();
        // Starting at 1 lists n names for n non-thumb files. For example, 20 frame files give
        // d1.png to d20.png.
        for (int i = 1; i <= framePaths.size(); i++) {
            sortedFiles.add(file.getAbsolutePath() + "/d" + i + ".png");
        }

        // The list of frame paths and the value 20 are passed to SlideshowBuilder as they are; the
        // task draws into overlayImage.
        slideshowTask = SlideshowBuilder.with(this).build(overlayImage, sortedFiles, 20);
        slideshowTask.start();
        LogoAssets.customFrames = true;
    }

    // Starts the player only when one exists and is not already playing.
    public void resumeMusic() {
        if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.start();
        }
    }

    // Pauses the player only when one exists and is playing.
    public void pauseMusic() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    // Builds a dialog the user cannot cancel, requests the native ad once its content view is set,
    // and shows a looping GIF loader. A null capturedBitmap keeps any earlier thumbnailBitmap.
    public void showCreateDialog() {
        dialog = new Dialog(PreviewActivity.this, R.style.MyDialog1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_multi_view);
        loadNativeAd();
        dialog.setCancelable(false);
        processText = (TextView) dialog.findViewById(R.id.iv_textprocess);
        Glide.with(this).asGif().load(Integer.valueOf(R.raw.createloader1)).into((ImageView) dialog.findViewById(R.id.ivloader));
        if (capturedBitmap != null) {
            thumbnailBitmap = capturedBitmap;
        }
        startVideoCreation();
        dialog.show();
    }

    // Does nothing when the app holds no selected audio, leaving any current player in place.
    public void prepareMediaPlayer() {
        AudioTrack track = app.getSelectedAudio();
        if (track != null) {
            // The old player is released before it is replaced. The player loops so the music
            // keeps playing for as long as the slideshow does.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, Uri.parse(track.path));
            mediaPlayer.setLooping(true);
            try {
                mediaPlayer.prepare();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    // The chosen track returns as request code 101.
    public void openAudioPicker() {
        this.startActivityForResult(new Intent(this, audio_activity_tab.class), 101);
    }

    // A first back press only shows editLayout again when it is hidden. Only when it is already
    // visible does back stop the music and ImageCreatorService and close the screen; stop is
    // wrapped because MediaPlayer can throw in some states.
    @Override
    public void onBackPressed() {
        if (editLayout.getVisibility() != View.VISIBLE) {
            editLayout.setVisibility(View.VISIBLE);
            app.galleryOpen = false;
            return;
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreviewActivity.this.stopService(new Intent(PreviewActivity.this.getApplicationContext(), ImageCreatorService.class));
        finish();
    }

    // A tap on the video area toggles between paused and playing.
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            onBackPressed();
        } else if (id == R.id.video_clicker) {
            if (playbackController.isPaused()) {
                playbackController.startPlayback();
            } else {
                playbackController.pausePlayback();
            }
        }
    }

    // Every change, including those set by ticks, stores the new value. Only during a drag is it
    // capped at the secondary progress, the count of frames ready, so with 40 frames a drag to 55
    // is set back to 40; the frame and audio then follow the thumb.
    @Override
    public void onProgressChanged(SeekBar seeker, int newProgress, boolean fromUser) {
        this.progress = newProgress;
        if (this.seeking) {
            seeker.setProgress(Math.min(newProgress, seeker.getSecondaryProgress()));
            updateProgressDisplay();
            seekMediaPlayer();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seeker) {
        this.seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seeker) {
        this.seeking = false;
    }

    // Maps the counter to milliseconds at 30 counts per image, then wraps by the track length
    // because the track loops. Counter 60 at 2.5 s per image gives 60 / 30 * 2.5 * 1000 = 5000 ms,
    // and with a 3000 ms track it seeks to 2000 ms.
    private void seekMediaPlayer() {
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.seekTo((int) (((float) this.progress) / 30.0f * this.secondsPerImage * 1000.0f) % this.mediaPlayer.getDuration());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    // One tick of the preview, guarded by a lock on the activity. At or past the bar maximum it
    // wraps to zero and resetPlayback pauses, which ends the tick chain. Otherwise it shows the
    // next ready frame; when the bar has caught up with the frames, nothing changes and the next
    // tick tries again.
    public void updateProgressDisplay() {
        synchronized (this) {
            if (this.progress >= this.seekBar.getMax()) {
                this.progress = 0;
                this.seekBar.setProgress(0);
                this.playbackController.resetPlayback();
            } else {
                if (this.progress > 0) {
                    if (loaderView.getVisibility() == View.VISIBLE && this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.start();
                    }
                }
                // The secondary progress marks how many frames are listed in app.imagePaths.
                this.seekBar.setSecondaryProgress(this.app.imagePaths.size());
                if (this.seekBar.getProgress() < this.seekBar.getSecondaryProgress()) {
                    loaderView.setVisibility(View.GONE);
                    // This branch means the bar sits below the frame count, so the count is at
                    // least 1 and the modulo cannot divide by zero. With 12 frames and counter 5,
                    // frame 5 loads and the counter becomes 6.
                    this.progress %= this.app.imagePaths.size();
                    RequestBuilder<Bitmap> request = this.glideManager.asBitmap();
                    request.load(this.app.imagePaths.get(this.progress));
                    // Frames skip the memory cache and keep only source data on disk, so frames
                    // loaded earlier are not held in memory.
                    request.apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).skipMemoryCache(true)).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            previewImage.setImageBitmap(bitmap);
                        }
                    });
                    this.progress++;
                    if (!this.seeking) {
                        this.seekBar.setProgress(this.progress);
                    }
                    this.seekBar.setMax((int) (((double) ((int) SlideshowConfig.ticksPerImage * selectedImages.size())) * 1.2d));
                    // Elapsed time counts ticksPerImage + 5 ticks per image, truncated to whole
                    // seconds.
                    int elapsedSeconds = (int) (((float) this.progress) / (SlideshowConfig.ticksPerImage + 5.0f) * this.secondsPerImage);
                    this.currentTimeText.setText(String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60));
                    int totalSeconds = (int) (((float) this.selectedImages.size()) * this.secondsPerImage);
                    this.endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
                } else {
                    Log.e("displayImage", "displayImage");
                }
            }
        }
    }

    // Called after a duration change. It stops the frame service, clears Glide's memory cache,
    // removes the theme's generated files in the background and clears the frame list. It also
    // shows the loader and stops the music, then restarts everything 1 s later through
    // restartImageService.
    public void regenerateSlideshow() {
        MyApplication.restarting = true;
        PreviewActivity.this.stopService(new Intent(PreviewActivity.this, ImageCreatorService.class));
        glideManager = Glide.with(PreviewActivity.this);
        Glide.get(PreviewActivity.this).clearMemory();
        deleteInBackground(this.app.selectedTheme.toString());
        this.app.imagePaths.clear();
        this.app.applyTheme(this.app.selectedTheme.toString());
        loaderView.setVisibility(View.VISIBLE);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                restartImageService();
            }
        }, 1000);
    }

    // Restarts frame rendering from scratch. It deletes the listed frame files through the media
    // scanner, replaces the list with a new one, clears the temp folder and starts the service
    // with the selected theme. It also drops queued ticks, resets playback and clears Glide's
    // caches. Five seconds later the audio is prepared again and the last border bitmap is
    // redrawn.
    public void restartImageService() {
        MyApplication.restartRequested = false;
        // scanAndDeleteFiles copies the paths into an array before returning, so clearing the list
        // on the next line does not affect the scan.
        scanAndDeleteFiles(this, app.imagePaths);
        app.imagePaths.clear();
        app.imagePaths = new ArrayList<>();
        StorageConstants.clearTempFolder();
        MyApplication.restarting = false;
        Intent serviceIntent = new Intent(app, ImageCreatorService.class);
        serviceIntent.putExtra("selected_theme", app.getSelectedTheme());
        app.startService(serviceIntent);
        handler.removeCallbacks(playbackController);
        playbackController.resetPlayback();
        Glide.get(this).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Glide's disk cache must be cleared off the main thread, hence the worker thread.
                Glide.get(PreviewActivity.this).clearDiskCache();
            }
        }).start();
        glideManager = Glide.with(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareAudio();
                showPreviewBitmap(currentBitmap);
            }
        }, 5000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the done button again when returning to this screen.
        doneText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses the overlay, the music and the tick chain.
        playbackController.pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A queued tick would touch the released player.
        handler.removeCallbacks(playbackController);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    // Acts on pendingAction, then sets it back to 0. It needs the inflater and container from
    // onCreate's earlier steps; case 3 inflates and registers a sticker exactly as a tap in the
    // sticker grid does.
    public void restoreState() {
        if (this.pendingAction == 1) {
            selectTheme(this.itemIndex);
            this.playbackController.startPlayback();
        } else if (this.pendingAction == 2) {
            displayBitmap(this.bitmapIndex == 0 ? null : this.selectedBitmap);
        } else if (this.pendingAction == 3) {
            Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(this.selectedFilePath).getAbsolutePath());
            this.playbackController.resetPlayback();
            FrameLayout frame = (FrameLayout) this.inflater.inflate(R.layout.raw_image_sticker, this.container);
            this.mediaStickerView = (ClgSingleFingerView) frame.getChildAt(frame.getChildCount() - 1);
            this.mediaStickerView.setTag(new StickerTag(FontHelper.stickers.size(), ""));
            FontHelper.stickers.add(new StickerItem(this.mediaStickerView, FontHelper.stickers.size()));
            FontHelper.selectedIndex = FontHelper.stickers.size() - 1;
            this.mediaStickerView.setDrawable(new BitmapDrawable(getResources(), stickerBitmap));
            this.mediaStickerView.select();
            for (int k = 0; k < FontHelper.stickers.size(); k++) {
                FontHelper.stickers.get(k).view.deselect();
            }
        }
        this.pendingAction = 0;
    }

    // Deselects both stickers so their handles are not captured, then captures the composed bitmap
    // container. With a custom theme it records the theme folder plus /d%d.png, the same names
    // selectTheme built, as the frame pattern. It stops the ticks and opens the create dialog.
    public void onDoneClicked() {
        if (this.textStickerView != null) {
            this.textStickerView.deselect();
        }
        if (this.mediaStickerView != null) {
            this.mediaStickerView.deselect();
        }
        capturedBitmap = captureScaledBitmap(this.bitmapContainer);
        if (LogoAssets.customFrames) {
            LogoAssets.framePattern = this.themeEntries.get(this.selectedTheme).getDirPath() + "/d%d.png";
            Log.e("spiderloadProgress: ", LogoAssets.framePattern);
        }
        this.handler.removeCallbacks(this.playbackController);
        this.playbackController.pausePlayback();
        this.progressBar.setVisibility(View.GONE);
        showCreateDialog();
    }

    // Lists the durations values as choices of seconds per image; the entry equal to the current
    // value is checked and tinted. A click stores the new value in the app, regenerates all frames
    // and rebinds every item so the check moves; 2.5f matches the default 2.5f exactly.
    private class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.DurationHolder> {
        @Override
        public int getItemCount() {
            return durations.length;
        }

        @Override
        public DurationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DurationHolder(PreviewActivity.this.inflater.inflate(R.layout.duration_list_item, parent, false));
        }

        public class DurationHolder extends RecyclerView.ViewHolder {
            CheckedTextView checkedText;

            public DurationHolder(View itemView) {
                super(itemView);
                checkedText = (CheckedTextView) itemView.findViewById(R.id.text1_chechk);
            }
        }

        @Override
        public void onBindViewHolder(DurationHolder holder, final int position) {
            final float value = durations[position];
            holder.checkedText.setText(String.format("%.1f Sec.", value));
            holder.checkedText.setChecked(value == secondsPerImage);
            if (value == secondsPerImage) {
                holder.checkedText.setTextColor(getResources().getColor(R.color.textselect));
            } else {
                holder.checkedText.setTextColor(getResources().getColor(R.color.white));
            }
            holder.checkedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    secondsPerImage = value;
                    app.setSecondsPerImage(secondsPerImage);
                    holder.checkedText.setTextColor(getResources().getColor(R.color.white));
                    regenerateSlideshow();
                    notifyDataSetChanged();
                }
            });
        }
    }

    private abstract class PlaceholderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        PlaceholderAdapter() {
        }
    }

    // Runs one second after a changed selection: clears the flag and the frame list, lifts
    // maxItems to Integer.MAX_VALUE and starts the service with the selected theme.
    class RestartServiceRunnable implements Runnable {
        RestartServiceRunnable() {
        }

        @Override
        public void run() {
            MyApplication.restartRequested = false;
            app.imagePaths.clear();
            app.maxItems = Integer.MAX_VALUE;
            Intent serviceIntent = new Intent(PreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
            serviceIntent.putExtra("selected_theme", app.getSelectedTheme());
            PreviewActivity.this.startService(serviceIntent);
        }
    }

    // Drives the preview ticks. run shows one frame and reposts itself only while not paused, so a
    // pause ends the chain after at most one more queued tick. startPlayback starts the chain and
    // resetPlayback rewinds to the start.
    class PlaybackController implements Runnable {
        boolean paused = false;

        PlaybackController() {
        }

        public boolean isPaused() {
            return this.paused;
        }

        /**
         * Stops the overlay and the music and fades the play icon in; the listener shows the icon
         * as the fade starts.
         */
        public void pausePlayback() {
            if (slideshowTask != null) {
                slideshowTask.stop();
            }
            this.paused = true;
            pauseMusic();
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(500);
            fadeInAnimation.setFillAfter(true);
            playPauseView.startAnimation(fadeInAnimation);
            fadeInAnimation.setAnimationListener(new ShowAnimationListener());
        }

        public void startPlayback() {
            if (slideshowTask != null) {
                slideshowTask.start();
            }
            this.paused = false;
            resumeMusic();
            // The tick period is secondsPerImage * 30 ms. At the default 2.5 s per image this
            // gives Math.round(75.0) = 75 ms between frames. A tick already queued is dropped
            // first, so only one tick chain runs.
            handler.removeCallbacks(this);
            handler.postDelayed(this, Math.round(secondsPerImage * 30.0f));
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(500);
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setAnimationListener(new HideAnimationListener());
            playPauseView.startAnimation(fadeOutAnimation);
            // Coming back with the edit panel hidden shows it again, and a running service is sent
            // the selected theme once more.
            if (editLayout.getVisibility() != View.VISIBLE) {
                editLayout.setVisibility(View.VISIBLE);
                app.galleryOpen = false;
                if (ImageCreatorService.running) {
                    Intent serviceIntent = new Intent(PreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
                    serviceIntent.putExtra("selected_theme", app.getSelectedTheme());
                    PreviewActivity.this.startService(serviceIntent);
                }
            }
        }

        /**
         * Pauses, then zeroes the counter, rebuilds the player from the selected audio and sets
         * the time label and bar back to 00:00.
         */
        public void resetPlayback() {
            pausePlayback();
            progress = 0;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            prepareMediaPlayer();
            currentTimeText.setText(String.format("%02d:%02d", 0, 0));
            seekBar.setProgress(progress);
        }

        @Override
        public void run() {
            updateProgressDisplay();
            if (!this.paused) {
                handler.postDelayed(PlaybackController.this, Math.round(secondsPerImage * 30.0f));
            }
        }

        /**
         * Makes the play icon visible as soon as its fade-in starts.
         */
        class ShowAnimationListener implements Animation.AnimationListener {
            ShowAnimationListener() {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                playPauseView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        }

        /**
         * Keeps the icon visible during the fade-out, then makes it invisible, keeping its layout
         * space.
         */
        class HideAnimationListener implements Animation.AnimationListener {
            HideAnimationListener() {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                playPauseView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation a) {
                playPauseView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        }
    }

}
