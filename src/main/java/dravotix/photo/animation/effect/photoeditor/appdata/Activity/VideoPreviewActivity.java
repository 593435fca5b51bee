/*
 * Turns a picked video into a square clip with a blurred background, shows it as a looping preview
 * with an animated theme, a frame, stickers and text on top, then burns those layers into a new
 * video with two chained ffmpeg passes. onCreate renders the temporary clip, and when that pass
 * finishes the editor views, theme folders and sticker folders are set up. Done saves the preview
 * as a PNG. mergeOverlayVideo then adds the theme frames, and on success exportVideo adds the PNG.
 * Theme, frame, sticker, export and post-render steps first check adPending; with an interstitial
 * ready, the step is stored as a pendingAction code and replayed by the ad listener.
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
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import slideshow.app.main.core.base.ui.adapter.FrameAdapter;
import slideshow.app.main.core.base.ui.adapter.GalleryAdapter;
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

import ffmpeg.command.exec.FfmpegCallback;
import ffmpeg.command.exec.FfmpegExecutor;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The activity is the FrameAdapter's click listener, so frame taps arrive through onFrameSelected.
 * Most of its state sits in public fields that the view listeners, the ad callbacks and the ffmpeg
 * callbacks all read and write on the same instance, so a value changed on one path is what the
 * others see.
 */
@SuppressLint({"WrongConstant"})
public class VideoPreviewActivity extends AppCompatActivity implements FrameAdapter.OnFrameClickListener {
    ImageView addStickerButton;
    ImageView backButton;
    ImageView frameIcon;
    ImageView overlayIcon;
    ImageView textIcon;
    LinearLayout doneButton;
    LinearLayout effectPanel;
    LinearLayout frameButton;
    LinearLayout framePanel;
    LinearLayout overlayButton;
    LinearLayout stickerButton;
    LinearLayout stickerPanel;
    LinearLayout textButton;

    TextView frameLabel;
    TextView overlayLabel;
    TextView stickerLabel;
    TextView textLabel;
    RecyclerView effectRecycler;
    RecyclerView stickerCategoryRecycler;
    RecyclerView stickerRecycler;
    ClgSingleFingerView bitmapSticker;
    ClgSingleFingerView textSticker;

    // Absolute paths of the selected theme's non-thumbnail files, sorted case-insensitively by
    // selectTheme; only the list's size is used to build the slideshow frame list.
    ArrayList<String> frameFilePaths;
    // Filled by loadStickerCategories with one entry per item in the sticker directory;
    // StickerAdapter shows this list, and the post-render setup marks entry 0 as selected.
    ArrayList<StickerCategory> stickerCategories = new ArrayList<>();
    // Files of the current sticker category. loadStickersFromCategory clears and refills this same
    // list in place, so adapters built over it only need notifyDataSetChanged.
    ArrayList<String> stickerPaths = new ArrayList<>();
    // Theme folders found by loadThemes. selectedThemeIndex and pendingThemeIndex index into it,
    // and export reads the frame pattern from the selected entry's folder.
    ArrayList<ThemeEntry> themeList;
    ImageView stickerMoreButton;
    private ImageView overlayView;

    public InterstitialAd interstitialAd;
    Dialog progressDialog;

    Dialog exportDialog;
    FrameLayout stickerContainer;
    private String frameCategory;
    LayoutInflater layoutInflater;

    // Set by copyOverlayAsset to overlay.png under the base directory and used as the second
    // ffmpeg input in onCreate.
    private String overlayImagePath;
    // Path of the sticker tapped while an ad was ready, read back when pendingAction 3 is replayed
    // by the ad listener.
    public String pickedStickerPath;
    public RelativeLayout previewLayout;
    private RelativeLayout effectPreviewLayout;
    StickerAdapter stickerAdapter;
    public GalleryAdapter stickerListAdapter;
    // Output of the first ffmpeg pass in the .Tempvideos folder. The preview VideoView plays it,
    // and the theme overlay pass reads it as input.
    public String tempVideoPath;
    View playPauseView;

    public VideoView videoView;
    // Code of the step deferred behind an interstitial: 1 theme, 2 frame, 3 sticker, 4 export, 5
    // post-render setup, 0 none. The ad listener replays it and then resets it to 0.
    public int pendingAction = 0;
    Handler uiHandler = new Handler();
    // A single instance serves both as the Runnable posted to uiHandler and as the holder of the
    // paused state, so removeCallbacks in onDestroy can remove it by identity.
    PlaybackController playbackController = new PlaybackController();
    Handler adTimerHandler = new Handler();
    // Whole seconds of the source video, from loadVideoDuration. It stays 0 when the player cannot
    // open the file, which disables every progress percentage and puts "-to 0" in the first
    // command.
    public int videoDurationSeconds;
    // Runs 15000 ms after initAdTimer posts it and only raises adPending. The next gated step then
    // shows the interstitial if one is loaded.
    Runnable adTimeoutTask = new Runnable() {

        @Override
        public void run() {
            VideoPreviewActivity.this.adPending = true;
        }
    };

    // Intermediate output of the theme overlay pass in the Lastvideos folder. exportVideo reads
    // it, and the folder is emptied after the final pass succeeds.
    public String exportVideoPath;

    // Set in onSuccess of each export pass, then read and cleared in the matching onFinish. A pass
    // that reports failure therefore never moves on to the next stage.
    public boolean renderFinished = false;
    // Multiplied by 30 and rounded to give the PlaybackController repost delay: 2.5 × 30 = 75 ms.
    float overlayDelay = 2.5f;
    String videoPath;
    // Snapshot of previewLayout taken on Done. It is written to bitmap_temp.png and then burned
    // into the final video.
    public Bitmap capturedBitmap;

    // Bitmap and index of the frame chosen while an ad was ready, replayed as pendingAction 2.
    // Index 0 clears the frame instead of showing this bitmap.
    public Bitmap pendingBitmap;
    public int pendingThemeIndex;
    private ImageView frameImageView;
    public int selectedThemeIndex = 0;
    // Raised only by adTimeoutTask. Each gated step clears it whether or not an ad was shown, so
    // after one gated step the others run directly until the timer fires again.
    public boolean adPending = false;
    public int pendingFrameIndex;
    public int selectedStickerIndex;
    // Frame-by-frame player for the theme images over overlayView. selectTheme replaces it, and it
    // is stopped on pause, before a theme change and on destroy.
    public SlideshowBuilder.SlideshowTask slideshowPlayer;
    // progressText belongs to the first-render dialog and exportProgressText to the export dialog.
    // Each one exists only after its dialog's builder method has run.
    public TextView progressText;
    public TextView exportProgressText;
    // Extra filter fragments appended to the preview filter graph in onCreate; empty by default
    private String watermarkFilter = "";
    private String stickerFilter = "";

    // Keeps the paused flag and the play/pause icon in step with the VideoView and the theme
    // slideshow. A tap on effectPreviewLayout switches between pausePlayback and resumePlayback
    // according to isPaused.
    class PlaybackController implements Runnable {
        boolean paused = false;

        PlaybackController() {
        }

        public boolean isPaused() {
            return this.paused;
        }

        /**
         * Sticker placement calls this, so adding a sticker leaves the video and slideshow stopped
         * until the user taps the preview again.
         */
        public void pauseForEdit() {
            pausePlayback();
        }

        @Override
        public void run() {
            if (!this.paused) {
                VideoPreviewActivity.this.uiHandler.postDelayed(VideoPreviewActivity.this.playbackController, Math.round(VideoPreviewActivity.this.overlayDelay * 30.0f));
            }
        }

        /**
         * Stops both the video and the slideshow, sets the flag, and fades the play/pause icon in
         * over 500 ms. setFillAfter keeps the icon at full opacity after the fade, and the start
         * callback makes it visible for the fade.
         */
        public void pausePlayback() {
            VideoView videoView = VideoPreviewActivity.this.videoView;
            if (videoView != null) {
                videoView.pause();
            }
            SlideshowBuilder.SlideshowTask slideshowTask = VideoPreviewActivity.this.slideshowPlayer;
            if (slideshowTask != null) {
                slideshowTask.stop();
            }
            this.paused = true;
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            VideoPreviewActivity.this.playPauseView.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    VideoPreviewActivity.this.playPauseView.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Restarts the video and the slideshow, clears the flag, and starts the 75 ms repost
         * chain. It then fades the icon out over 500 ms and sets it INVISIBLE when the fade ends.
         */
        public void resumePlayback() {
            VideoView videoView = VideoPreviewActivity.this.videoView;
            if (videoView != null) {
                videoView.start();
            }
            SlideshowBuilder.SlideshowTask slideshowTask = VideoPreviewActivity.this.slideshowPlayer;
            if (slideshowTask != null) {
                slideshowTask.start();
            }
            this.paused = false;
            VideoPreviewActivity.this.uiHandler.postDelayed(VideoPreviewActivity.this.playbackController, Math.round(VideoPreviewActivity.this.overlayDelay * 30.0f));
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    VideoPreviewActivity.this.playPauseView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    VideoPreviewActivity.this.playPauseView.setVisibility(View.VISIBLE);
                }
            });
            VideoPreviewActivity.this.playPauseView.startAnimation(alphaAnimation);
        }
    }

    // MediaPlayer.create prepares the file only to read its length, and release frees the player
    // straight afterwards. The duration in ms is truncated to seconds, so 12900 ms becomes 12.
    private void loadVideoDuration() {
        MediaPlayer create = MediaPlayer.create(this, Uri.parse(this.videoPath));
        // A video the player cannot open gives no player, and the duration stays 0.
        if (create == null) {
            return;
        }
        this.videoDurationSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(create.getDuration());
        create.release();
    }

    // Decodes every file in the Border assets folder, in listing order, for the frame strip. The
    // first exception ends the loop and returns the bitmaps decoded so far, so the list can be
    // short or empty.
    public static ArrayList<Bitmap> loadBorderBitmaps(Activity activity) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        try {
            // Each asset is opened by its folder-relative path, Border plus the separator plus the
            // listed name, because list returns bare names.
            for (String assetName : activity.getAssets().list("Border")) {
                InputStream inputStream = activity.getAssets().open("Border" + File.separator + assetName);
                bitmaps.add(BitmapFactory.decodeStream(inputStream));
                inputStream.close();
            }
        } catch (Exception unused) {
        }
        return bitmaps;
    }

    // Runs the first ffmpeg pass with the progress dialog shown. When the executor reports finish,
    // the editor is built: export dialog, views, theme and sticker folders, sticker list,
    // slideshow and thumbnails. On an unsupported device a toast appears and the editor is never
    // built.
    private void startVideoRender(String[] command) {
        if (FfmpegExecutor.getInstance(this).isSupported()) {
            try {
                this.progressDialog.show();
                FfmpegExecutor.getInstance(this).execute(command, new FfmpegCallback() {
                    @Override
                    public void onFinish() {
                        Log.d("Finish", "Video finished");
                        VideoPreviewActivity.this.progressDialog.dismiss();
                        // The post-render setup is gated like the user actions. With a loaded ad
                        // it becomes pendingAction 5 and runs from the ad listener instead of
                        // here.
                        if (VideoPreviewActivity.this.adPending) {
                            InterstitialAd interstitialAd = VideoPreviewActivity.this.interstitialAd;
                            if (interstitialAd != null && interstitialAd.isLoaded()) {
                                VideoPreviewActivity.this.pendingAction = 5;
                                VideoPreviewActivity.this.interstitialAd.show();
                            }
                            else {
                                // The order matters. showExportDialog builds the dialog that Done
                                // shows later. initViews must run before setupStickerList and
                                // selectTheme, which use views it finds. The copy steps must run
                                // before the loads that list those folders.
                                // stickerCategories.get(0) needs at least one entry in the sticker
                                // directory.
                                VideoPreviewActivity.this.showExportDialog();
                                VideoPreviewActivity.this.initViews();
                                VideoPreviewActivity.this.copyThemeAssets();
                                VideoPreviewActivity.this.loadThemes();
                                VideoPreviewActivity.this.copyStickerAssets();
                                VideoPreviewActivity.this.loadStickerCategories();
                                VideoPreviewActivity.this.loadStickersFromCategory("stiker");
                                VideoPreviewActivity.this.stickerCategories.get(0).setSelected(true);
                                VideoPreviewActivity.this.setupStickerList();
                                VideoPreviewActivity.this.selectTheme(VideoPreviewActivity.this.selectedThemeIndex);
                                VideoPreviewActivity.this.loadThemeThumbnails();
                            }
                            VideoPreviewActivity.this.adPending = false;
                        } else {
                            VideoPreviewActivity.this.showExportDialog();
                            VideoPreviewActivity.this.initViews();
                            VideoPreviewActivity.this.copyThemeAssets();
                            VideoPreviewActivity.this.loadThemes();
                            VideoPreviewActivity.this.copyStickerAssets();
                            VideoPreviewActivity.this.loadStickerCategories();
                            VideoPreviewActivity.this.loadStickersFromCategory("stiker");
                            VideoPreviewActivity.this.stickerCategories.get(0).setSelected(true);
                            VideoPreviewActivity.this.setupStickerList();
                            VideoPreviewActivity.this.selectTheme(VideoPreviewActivity.this.selectedThemeIndex);
                            VideoPreviewActivity.this.loadThemeThumbnails();
                        }
                    }

                    @Override
                    public void onFailure(String str) {
                        Log.e(" FFMPEG Failed :", str);
                        VideoPreviewActivity.this.progressDialog.dismiss();
                    }

                    @Override
                    public void onProgress(String str) {

                        try {
                            Log.e(" FFMPEG onProgress :", str);
                            // The lookbehind captures the digits, colons and dots that follow
                            // "time=" in ffmpeg's status line, for example "00:01:30.50".
                            String timeText = new Scanner(str).findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                            if (timeText != null) {
                                String[] timeParts = timeText.split(":");
                                float percent = 100.0f;
                                try {
                                    if (VideoPreviewActivity.this.videoDurationSeconds != 0) {
                                        // Hours and minutes are turned into seconds and added to
                                        // the fractional seconds, then divided by the duration.
                                        // For example, 00:01:30.50 on a 180 s video gives 90.5 /
                                        // 180 × 100 ≈ 50.3, shown as "50%". A result above 100
                                        // leaves percent at 100.
                                        float progress = (((Integer.parseInt(timeParts[0]) * 60) * 60) + (Integer.parseInt(timeParts[1]) * 60) + Float.parseFloat(timeParts[2])) / VideoPreviewActivity.this.videoDurationSeconds * 100.0f;
                                        if (progress <= 100.0f) {
                                            percent = progress;
                                        }
                                        String percentText = String.valueOf(percent);
                                        // Cutting the text at the first dot drops the fraction
                                        // without rounding, so 99.9 is shown as 99.
                                        VideoPreviewActivity.this.progressText.setText("Please Wait \nVideo Fixing...." + percentText.substring(0, percentText.indexOf(".")) + "%");
                                        Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);
                                        return;
                                    }
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }

                    @Override
                    public void onSuccess(String str) {
                        Log.d("Success", "Video completed");
                        VideoPreviewActivity.this.progressDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        Log.e(" FFMPEG onStart :", "=====>>");
                    }
                });
            } catch (Exception unused) {
                this.progressDialog.dismiss();
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    // Stores the choice first so that the ad listener can replay it. Index 0 clears
    // frameImageView, and any other index shows the bitmap.
    private void applyFrame(int i, Bitmap bitmap) {
        this.pendingFrameIndex = i;
        this.pendingBitmap = bitmap;
        if (this.adPending) {
            InterstitialAd interstitialAd = this.interstitialAd;
            if (interstitialAd == null || !interstitialAd.isLoaded()) {
                if (i == 0) {
                    setPreviewBitmap(null);
                } else {
                    setPreviewBitmap(bitmap);
                }
            } else {
                this.pendingAction = 2;
                this.interstitialAd.show();
            }
            this.adPending = false;
        } else if (i == 0) {
            setPreviewBitmap(null);
        } else {
            setPreviewBitmap(bitmap);
        }
    }

    // Stretches the frame to the stored screen size without keeping its aspect ratio. A null
    // bitmap leaves the current image in place.
    private void showFrameImage(Bitmap bitmap) {
        if (bitmap != null) {
            this.frameImageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, MyApplication.screenWidth, MyApplication.screenHeight, false));
        }
    }

    // Binds the tap handler on whichever stickerListAdapter exists now, so it must be called again
    // each time a new adapter is created, as the sticker button does.
    public void addPickedSticker() {
        this.stickerListAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String str) {
                int i = 0;
                VideoPreviewActivity.this.pickedStickerPath = str;
                if (VideoPreviewActivity.this.adPending) {
                    InterstitialAd interstitialAd = VideoPreviewActivity.this.interstitialAd;
                    if (interstitialAd == null || !interstitialAd.isLoaded()) {
                        // Placement runs in this order: decode the file, pause, inflate a sticker
                        // view into stickerContainer, tag it and register it in the shared
                        // FontHelper.stickers list, set selectedIndex, set the drawable, select
                        // it, then call deselect on every registered view.
                        Bitmap decodeFile = BitmapFactory.decodeFile(new File(str).getAbsolutePath());
                        VideoPreviewActivity.this.playbackController.pauseForEdit();
                        // Inflating with a root attaches the new layout to stickerContainer and
                        // returns the container itself, so the new sticker view is its last child.
                        FrameLayout container = (FrameLayout) VideoPreviewActivity.this.layoutInflater.inflate(R.layout.raw_image_sticker, VideoPreviewActivity.this.stickerContainer);
                        VideoPreviewActivity.this.bitmapSticker = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                        // The tag and the StickerItem both take the list size before the add, so
                        // the new view's index equals its position in FontHelper.stickers. For
                        // example, with 2 stickers already present it gets 2, and selectedIndex
                        // becomes 2.
                        VideoPreviewActivity.this.bitmapSticker.setTag(new StickerTag(FontHelper.stickers.size(), ""));
                        FontHelper.stickers.add(new StickerItem(VideoPreviewActivity.this.bitmapSticker, FontHelper.stickers.size()));
                        FontHelper.selectedIndex = FontHelper.stickers.size() - 1;
                        VideoPreviewActivity.this.bitmapSticker.setDrawable(new BitmapDrawable(VideoPreviewActivity.this.getResources(), decodeFile));
                        VideoPreviewActivity.this.bitmapSticker.select();
                        while (i < FontHelper.stickers.size()) {
                            FontHelper.stickers.get(i).view.deselect();
                            i++;
                        }
                    } else {
                        VideoPreviewActivity.this.pendingAction = 3;
                        VideoPreviewActivity.this.interstitialAd.show();
                    }
                    VideoPreviewActivity.this.adPending = false;
                    return;
                }
                // Without a pending ad the sticker is placed at once, by the same steps as the ad
                // branch above and pendingAction 3.
                Bitmap decodeFile2 = BitmapFactory.decodeFile(new File(str).getAbsolutePath());
                VideoPreviewActivity.this.playbackController.pauseForEdit();
                FrameLayout container = (FrameLayout) VideoPreviewActivity.this.layoutInflater.inflate(R.layout.raw_image_sticker, VideoPreviewActivity.this.stickerContainer);
                VideoPreviewActivity.this.bitmapSticker = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                VideoPreviewActivity.this.bitmapSticker.setTag(new StickerTag(FontHelper.stickers.size(), ""));
                FontHelper.stickers.add(new StickerItem(VideoPreviewActivity.this.bitmapSticker, FontHelper.stickers.size()));
                FontHelper.selectedIndex = FontHelper.stickers.size() - 1;
                VideoPreviewActivity.this.bitmapSticker.setDrawable(new BitmapDrawable(VideoPreviewActivity.this.getResources(), decodeFile2));
                VideoPreviewActivity.this.bitmapSticker.select();
                while (i < FontHelper.stickers.size()) {
                    FontHelper.stickers.get(i).view.deselect();
                    i++;
                }
            }
        });
    }

    // Finds and wires the editor views, starts the looping preview of tempVideoPath, and fills the
    // frame strip. It is called only from the post-render setup, once tempVideoPath holds the
    // first pass output.
    public void initViews() {
        this.overlayView = (ImageView) findViewById(R.id.ivOverlay);
        this.videoView = (VideoView) findViewById(R.id.viFootage);
        this.videoView.setVideoPath(this.tempVideoPath);
        // Looping is set on the prepared player, so the preview repeats until it is paused.
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });
        this.playPauseView = findViewById(R.id.ivPlayPause);
        this.playbackController.resumePlayback();
        this.effectPreviewLayout = (RelativeLayout) findViewById(R.id.effectPreviewLayout);
        this.effectPreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VideoPreviewActivity.this.playbackController.isPaused()) {
                    VideoPreviewActivity.this.playbackController.resumePlayback();
                } else {
                    VideoPreviewActivity.this.playbackController.pausePlayback();
                }
            }
        });
        this.backButton = (ImageView) findViewById(R.id.ivBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPreviewActivity.this.playbackController.pausePlayback();
                VideoPreviewActivity.this.onBackPressed();
            }
        });
        this.previewLayout = (RelativeLayout) findViewById(R.id.ll_bitmapSF);
        this.doneButton = (LinearLayout) findViewById(R.id.iv_next_done);
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The later capture, taken after the stickers are deselected and the export dialog
                // opens, is the one saved to bitmap_temp.png.
                VideoPreviewActivity.this.capturedBitmap = VideoPreviewActivity.this.captureViewBitmap(VideoPreviewActivity.this.previewLayout);
                ClgSingleFingerView textStickerView = VideoPreviewActivity.this.textSticker;
                if (textStickerView != null) {
                    textStickerView.deselect();
                }
                ClgSingleFingerView stickerView = VideoPreviewActivity.this.bitmapSticker;
                if (stickerView != null) {
                    stickerView.deselect();
                }
                VideoPreviewActivity.this.playbackController.pausePlayback();
                if (VideoPreviewActivity.this.adPending) {
                    InterstitialAd interstitialAd = VideoPreviewActivity.this.interstitialAd;
                    if (interstitialAd == null || !interstitialAd.isLoaded()) {
                        VideoPreviewActivity.this.exportDialog.show();
                        VideoPreviewActivity.this.capturedBitmap = VideoPreviewActivity.this.captureViewBitmap(VideoPreviewActivity.this.previewLayout);
                        VideoPreviewActivity.this.saveTempBitmap(VideoPreviewActivity.this.capturedBitmap);
                        // The %d in the pattern lets ffmpeg read d1.png, d2.png and so on from the
                        // selected theme folder as one image sequence.
                        LogoAssets.framePattern = VideoPreviewActivity.this.themeList.get(VideoPreviewActivity.this.selectedThemeIndex).getDirPath() + "/d%d.png";
                        File lastVideosDir = new File(StorageConstants.baseDirectory, "Lastvideos");
                        if (!lastVideosDir.exists()) {
                            lastVideosDir.mkdirs();
                        }
                        VideoPreviewActivity.this.exportVideoPath = new File(lastVideosDir, VideoPreviewActivity.this.getTempVideoName()).getAbsolutePath();
                        // First export pass: the theme frames loop at 20 fps over tempVideoPath,
                        // and overlay=shortest=1 ends the output with the shorter input, here the
                        // clip. -y overwrites the previous file of the same name in Lastvideos.
                        VideoPreviewActivity.this.mergeOverlayVideo(new String[]{"-i", VideoPreviewActivity.this.tempVideoPath, "-framerate", "20", "-loop", "1", "-i", LogoAssets.framePattern, "-filter_complex", "overlay=shortest=1", "-y", "-preset", "ultrafast", VideoPreviewActivity.this.exportVideoPath}, VideoPreviewActivity.this.exportVideoPath);
                    } else {
                        VideoPreviewActivity.this.pendingAction = 4;
                        VideoPreviewActivity.this.interstitialAd.show();
                    }
                    VideoPreviewActivity.this.adPending = false;
                    return;
                }
                // Without a pending ad, export starts at once, with the same steps as
                // pendingAction 4 in the ad listener.
                VideoPreviewActivity.this.exportDialog.show();
                VideoPreviewActivity.this.capturedBitmap = VideoPreviewActivity.this.captureViewBitmap(VideoPreviewActivity.this.previewLayout);
                VideoPreviewActivity.this.saveTempBitmap(VideoPreviewActivity.this.capturedBitmap);
                LogoAssets.framePattern = VideoPreviewActivity.this.themeList.get(VideoPreviewActivity.this.selectedThemeIndex).getDirPath() + "/d%d.png";
                File lastVideosDir = new File(StorageConstants.baseDirectory, "Lastvideos");
                if (!lastVideosDir.exists()) {
                    lastVideosDir.mkdirs();
                }
                VideoPreviewActivity.this.exportVideoPath = new File(lastVideosDir, VideoPreviewActivity.this.getTempVideoName()).getAbsolutePath();
                VideoPreviewActivity.this.mergeOverlayVideo(new String[]{"-i", VideoPreviewActivity.this.tempVideoPath, "-framerate", "20", "-loop", "1", "-i", LogoAssets.framePattern, "-filter_complex", "overlay=shortest=1", "-y", "-preset", "ultrafast", VideoPreviewActivity.this.exportVideoPath}, VideoPreviewActivity.this.exportVideoPath);
            }
        });
        this.overlayButton = (LinearLayout) findViewById(R.id.ll_ivoverlay_click);
        this.overlayIcon = (ImageView) findViewById(R.id.ivoverlay);
        this.overlayLabel = (TextView) findViewById(R.id.txtOverlay);
        this.stickerButton = (LinearLayout) findViewById(R.id.ll_ibAddStrickers);
        this.addStickerButton = (ImageView) findViewById(R.id.ibAddStrickers);
        this.stickerLabel = (TextView) findViewById(R.id.txtSticker);
        this.textButton = (LinearLayout) findViewById(R.id.ll_text_click);
        this.textIcon = (ImageView) findViewById(R.id.ivtextview);
        this.textLabel = (TextView) findViewById(R.id.txtText);
        this.frameButton = (LinearLayout) findViewById(R.id.ll_frame_click);
        this.frameIcon = (ImageView) findViewById(R.id.ivframeview);
        this.frameLabel = (TextView) findViewById(R.id.txtFrame);
        this.stickerContainer = (FrameLayout) findViewById(R.id.llContainer);
        this.effectPanel = (LinearLayout) findViewById(R.id.selectEffectLayout);
        this.stickerPanel = (LinearLayout) findViewById(R.id.stickerLayout);
        this.framePanel = (LinearLayout) findViewById(R.id.frameLayout);
        this.stickerCategoryRecycler = (RecyclerView) findViewById(R.id.rvcat_strickers);
        this.stickerRecycler = (RecyclerView) findViewById(R.id.rvselect_strickers);
        // The sticker grid shows five items per row.
        this.stickerRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        this.stickerMoreButton = (ImageView) findViewById(R.id.stickerMore);
        this.effectRecycler = (RecyclerView) findViewById(R.id.recyclerFrameEffect);
        this.effectRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The frame strip is rebuilt from the Border assets each time initViews runs, and its taps
        // reach onFrameSelected.
        this.effectRecycler.setAdapter(new FrameAdapter(this, loadBorderBitmaps(this)));
        this.effectRecycler.setItemAnimator(new DefaultItemAnimator());
        this.frameImageView = (ImageView) findViewById(R.id.mIvFrame);
        // Each tool button first greys every tool and hides every panel through resetMenuState,
        // then highlights itself and shows its own panel, so only one panel is open at a time.
        this.overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPreviewActivity.this.resetMenuState();
                VideoPreviewActivity.this.effectPanel.setVisibility(View.VISIBLE);
                VideoPreviewActivity.this.overlayIcon.setColorFilter(VideoPreviewActivity.this.getResources().getColor(R.color.transparent));
                VideoPreviewActivity.this.overlayLabel.setTextColor(VideoPreviewActivity.this.getResources().getColor(R.color.blue));
            }
        });
        this.stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPreviewActivity.this.resetMenuState();
                VideoPreviewActivity.this.addStickerButton.setColorFilter(VideoPreviewActivity.this.getResources().getColor(R.color.transparent));
                VideoPreviewActivity.this.stickerLabel.setTextColor(VideoPreviewActivity.this.getResources().getColor(R.color.blue));
                VideoPreviewActivity.this.stickerPanel.setVisibility(View.VISIBLE);
                // A new GalleryAdapter over the shared stickerPaths list is created on every tap,
                // which is why the tap handler is bound again right after.
                VideoPreviewActivity.this.stickerListAdapter = new GalleryAdapter(VideoPreviewActivity.this.stickerPaths, VideoPreviewActivity.this);
                VideoPreviewActivity.this.stickerRecycler.setAdapter(VideoPreviewActivity.this.stickerListAdapter);
                VideoPreviewActivity.this.addPickedSticker();
            }
        });

        this.textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPreviewActivity.this.resetMenuState();
                VideoPreviewActivity.this.playbackController.pausePlayback();
                VideoPreviewActivity.this.textIcon.setColorFilter(VideoPreviewActivity.this.getResources().getColor(R.color.transparent));
                VideoPreviewActivity.this.textLabel.setTextColor(VideoPreviewActivity.this.getResources().getColor(R.color.blue));
                // Request code 5555 brings the text back to onActivityResult, which reads the
                // rendered text from TextnewActivity.screenshot.
                VideoPreviewActivity.this.startActivityForResult(new Intent(VideoPreviewActivity.this, TextnewActivity.class), 5555);
            }
        });

        this.frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPreviewActivity.this.resetMenuState();
                VideoPreviewActivity.this.frameIcon.setColorFilter(VideoPreviewActivity.this.getResources().getColor(R.color.transparent));
                VideoPreviewActivity.this.frameLabel.setTextColor(VideoPreviewActivity.this.getResources().getColor(R.color.blue));
                VideoPreviewActivity.this.framePanel.setVisibility(View.VISIBLE);
            }
        });
    }

    // Sets previewLayout to match its parent, draws it at its current measured size, and scales
    // the result into a bitmap the size of the screen. The new layout params only take effect at
    // the next layout pass, so this draw uses the existing measure.
    public Bitmap captureViewBitmap(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Bitmap.createBitmap rejects a zero width or height, so the layout must have been
        // measured before this runs.
        Bitmap rawBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(rawBitmap));

        int targetWidth = MyApplication.screenWidth;
        int targetHeight = MyApplication.screenHeight;

        // Scale proportionally
        float scaleX = (float) targetWidth / rawBitmap.getWidth();
        float scaleY = (float) targetHeight / rawBitmap.getHeight();
        // Taking the larger scale makes the image cover the whole target and crops the overflow
        // evenly. For example, a 1080×1350 capture on a 1080×1920 screen scales by 1.422 to
        // 1536×1920, so dx = −228 and 228 px are cut from each side.
        float scale = Math.max(scaleX, scaleY); // fill screen while preserving aspect ratio

        float scaledWidth = rawBitmap.getWidth() * scale;
        float scaledHeight = rawBitmap.getHeight() * scale;

        // Centered position
        float dx = (targetWidth - scaledWidth) / 2f;
        float dy = (targetHeight - scaledHeight) / 2f;

        // Create the destination rect
        RectF dstRect = new RectF(dx, dy, dx + scaledWidth, dy + scaledHeight);

        // Create scaled bitmap
        Bitmap scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight, rawBitmap.getConfig());
        Canvas canvas = new Canvas(scaledBitmap);
        // A null source rect draws the whole bitmap into dstRect, and the parts that fall outside
        // the target bitmap are dropped.
        canvas.drawBitmap(rawBitmap, null, dstRect, null);

        return scaledBitmap;
    }

    @Override
    public void onFrameSelected(int i, Bitmap bitmap) {
        applyFrame(i, bitmap);
    }

    // Copies overlay.png from assets to the base directory only when the file is missing,
    // re-encoding it as PNG, so later runs reuse the existing file. overlayImagePath is set even
    // if the copy fails.
    public void copyOverlayAsset(Context context) {
        File file = new File(StorageConstants.baseDirectory, "overlay.png");
        this.overlayImagePath = file.getAbsolutePath();
        if (!file.exists()) {
            try {
                InputStream inputStream = context.getAssets().open("overlay.png");
                Bitmap overlayBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    overlayBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }

    // Replaces bitmap_temp.png with the given bitmap at full PNG quality. exportVideo's movie
    // filter reads this same path.
    public void saveTempBitmap(Bitmap bitmap) {
        File file = new File(StorageConstants.baseDirectory, "bitmap_temp.png");
        try {
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    // Lists the category folder under the sticker directory and skips any path that contains
    // "thumb". The list is cleared first, so a missing folder leaves it empty and no item from the
    // previous category remains.
    public void loadStickersFromCategory(String str) {
        this.frameCategory = str;
        this.stickerPaths.clear();
        File file = new File(LogoAssets.getStickerDir(this) + "/" + this.frameCategory);
        if (file.isDirectory()) {
            for (File file2 : file.listFiles()) {
                if (!file2.getAbsolutePath().contains("thumb")) {
                    this.stickerPaths.add(file2.getAbsolutePath());
                }
            }
        }
    }

    // Runs the theme overlay pass while the export dialog is showing. A failure report or an
    // exception dismisses the dialog, and the chain stops there.
    public void mergeOverlayVideo(String[] command, final String outputPath) {
        if (FfmpegExecutor.getInstance(this).isSupported()) {
            try {
                FfmpegExecutor.getInstance(this).execute(command, new FfmpegCallback() {
                    @Override
                    public void onFinish() {
                        // renderFinished is set only in onSuccess, so a failed overlay pass never
                        // starts the second stage. The flag is shared with exportVideo, so each
                        // onFinish clears it once read.
                        if (VideoPreviewActivity.this.renderFinished) {
                            VideoPreviewActivity.this.renderFinished = false;
                            VideoPreviewActivity.this.exportProgressText.setText("Merging....");
                            // The final output path comes from LogoAssets, so only that helper
                            // decides where the finished video is written.
                            String renderOutputPath = LogoAssets.getRenderOutputPath(VideoPreviewActivity.this);
                            File file = new File(StorageConstants.baseDirectory, "bitmap_temp.png");
                            // Second pass: movie= loads bitmap_temp.png, scale2ref sizes it to the
                            // video, setsar=1 sets square pixels, and overlay places it at x=1
                            // against the bottom edge. It is gated by an enable expression built
                            // from videoDurationSeconds and 210. The output is re-encoded with
                            // libx264 at CRF 24.
                            VideoPreviewActivity.this.exportVideo(new String[]{"-i", outputPath, "-filter_complex", "movie=" + file + "[watermark];" + "[watermark][0]scale2ref=iw:ih[wm][v];[wm]setsar=1[logo];" + "[v][logo] overlay=1:main_h-overlay_h-1:enable=not(between'(t," + VideoPreviewActivity.this.videoDurationSeconds + ",210)') ", "-c:v", "libx264", "-crf", "24", "-preset", "ultrafast", renderOutputPath}, renderOutputPath);
                        }
                    }

                    @Override
                    public void onFailure(String str) {
                        Log.e("FAILED with output : ", str);
                        VideoPreviewActivity.this.exportDialog.dismiss();
                    }

                    @Override
                    public void onProgress(String str) {

                        try {
                                Log.e(" FFMPEG_onProgress :", str);
                                String timeText = new Scanner(str).findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                                if (timeText != null) {
                                    String[] timeParts = timeText.split(":");
                                    float percent = 100.0f;
                                    try {
                                        if (VideoPreviewActivity.this.videoDurationSeconds != 0) {
                                            float progress = ((((Integer.parseInt(timeParts[0]) * 60) * 60) + (Integer.parseInt(timeParts[1]) * 60) + Float.parseFloat(timeParts[2])) / VideoPreviewActivity.this.videoDurationSeconds) * 100.0f;
                                            if (progress <= 100.0f) {
                                                percent = progress;
                                            }
                                            String percentText = String.valueOf(percent);
                                            VideoPreviewActivity.this.exportProgressText.setText("Rendering Video (" + percentText.substring(0, percentText.indexOf(".")) + "%)...");
                                            Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }

                    @Override
                    public void onSuccess(String str) {
                        Log.e("SUCCESS with  ", str);
                        // Only a successful theme pass raises the flag that lets onFinish start
                        // the second pass.
                        VideoPreviewActivity.this.renderFinished = true;
                    }

                    @Override
                    public void onStart() {
                        Log.e("Started command ", " ffmpeg ");
                    }
                });
            } catch (Exception e) {
                Log.e("execFFmpegBinary: ", e.getMessage());
                this.exportDialog.dismiss();
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    // A null bitmap clears the frame image; any other bitmap goes through showFrameImage and is
    // stretched to the screen.
    public void setPreviewBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            this.frameImageView.setImageBitmap(null);
        } else {
            showFrameImage(bitmap);
        }
    }

    // Runs the final pass. On success, the Lastvideos intermediates are deleted and an
    // interstitial is offered. VideoViewActivity opens with the output path only from the ad
    // callbacks, and the dialog is dismissed as soon as the ad call returns.
    public void exportVideo(String[] command, final String outputPath) {
        if (FfmpegExecutor.getInstance(this).isSupported()) {
            try {
                FfmpegExecutor.getInstance(this).execute(command, new FfmpegCallback() {
                    @Override
                    public void onFinish() {
                        if (VideoPreviewActivity.this.renderFinished) {
                            VideoPreviewActivity.this.renderFinished = false;
                            File file = new File(StorageConstants.baseDirectory, "Lastvideos");
                            if (file.exists()) {
                                // Deleting the intermediates here means the theme overlay output
                                // exists only until the final pass succeeds.
                                for (File delete : file.listFiles()) {
                                    delete.delete();
                                }
                            }


                            // The Facebook interstitial is tried first when it is loaded.
                            // Otherwise AdHelper's AdMob path is called, and both listeners open
                            // the next screen with the "filepath" extra on close and on error.
                            if (AdHelper.interstitialAd.isAdLoaded()) {
                                AdHelper.showInterstitialAd(new InterstitialAdListener() {
                                    @Override
                                    public void onAdClicked(Ad ad) {

                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {

                                    }

                                    @Override
                                    public void onError(Ad ad, AdError adError) {
                                        Intent intent = new Intent(VideoPreviewActivity.this, VideoViewActivity.class);
                                        intent.putExtra("filepath", outputPath);
                                        VideoPreviewActivity.this.startActivity(intent);
                                    }

                                    @Override
                                    public void onInterstitialDismissed(Ad ad) {
                                        Intent intent = new Intent(VideoPreviewActivity.this, VideoViewActivity.class);
                                        intent.putExtra("filepath", outputPath);
                                        VideoPreviewActivity.this.startActivity(intent);
                                    }

                                    @Override
                                    public void onInterstitialDisplayed(Ad ad) {

                                    }

                                    @Override
                                    public void onLoggingImpression(Ad ad) {

                                    }
                                });
                            }
                            else {

                                AdHelper.showAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        Intent intent = new Intent(VideoPreviewActivity.this, VideoViewActivity.class);
                                        intent.putExtra("filepath", outputPath);
                                        VideoPreviewActivity.this.startActivity(intent);
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        Intent intent = new Intent(VideoPreviewActivity.this, VideoViewActivity.class);
                                        intent.putExtra("filepath", outputPath);
                                        VideoPreviewActivity.this.startActivity(intent);
                                    }
                                });
                            }
                            Log.e("onFinish: ", "onFinish");
                            VideoPreviewActivity.this.exportDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(String str) {
                        Log.e("tag", "FAILED with output : " + str);
                        VideoPreviewActivity.this.exportDialog.dismiss();
                    }

                    @Override
                    public void onProgress(String str) {
                        Log.e(" FFMPEG_onProgress :", str);
                        // This handler has no try/catch, unlike the other two progress handlers, so
                        // the pattern takes no empty time: an empty or N/A value matches nothing.
                        String timeText = new Scanner(str).findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]+"), 0);
                        if (timeText != null) {
                            String[] timeParts = timeText.split(":");
                            float percent = 100.0f;
                            // A zero duration skips the text update, so a file whose length could
                            // not be read shows no percentage.
                            if (VideoPreviewActivity.this.videoDurationSeconds != 0) {
                                float progress = ((((Integer.parseInt(timeParts[0]) * 60) * 60) + (Integer.parseInt(timeParts[1]) * 60) + Float.parseFloat(timeParts[2])) / VideoPreviewActivity.this.videoDurationSeconds) * 100.0f;
                                if (progress <= 100.0f) {
                                    percent = progress;
                                }
                                String percentText = String.valueOf(percent);
                                VideoPreviewActivity.this.exportProgressText.setText("Exporting Video (" + percentText.substring(0, percentText.indexOf(".")) + "%)...");
                                Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percent);
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        Log.e("tag", "Started command : ffmpeg ");
                    }

                    @Override
                    public void onSuccess(String str) {
                        Log.e("tag", "SUCCESS with output : " + str);
                        VideoPreviewActivity.this.renderFinished = true;
                    }
                });
            } catch (Exception e) {
                Log.e("tag", "execFFmpegBinary_overlay: " + e.getMessage());
                this.exportDialog.dismiss();
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    // Returns true when any active network is reported; whether that network can reach the
    // internet is not checked.
    public boolean isNetworkAvailable(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    // Stops the old slideshow, records the index, and builds a new slideshow over overlayView from
    // the theme folder. For n non-thumb files it lists d1.png to d(n−1).png, so 21 files give 20
    // frames, and a folder with one such file gives an empty list.
    public void selectTheme(int i) {

        SlideshowBuilder.SlideshowTask slideshowTask = this.slideshowPlayer;
        if (slideshowTask != null) {
            slideshowTask.stop();
        }
        this.selectedThemeIndex = i;

        this.frameFilePaths = new ArrayList<>();
        File file = new File(this.themeList.get(i).getDirPath());
        for (File file2 : file.listFiles()) {
            if (!file2.getAbsolutePath().contains("thumb")) {
                this.frameFilePaths.add(file2.getAbsolutePath());
            }
        }
        Collections.sort(this.frameFilePaths, new Comparator<String>() {
            @Override
            public int compare(String str, String str2) {
                return str.compareToIgnoreCase(str2);
            }
        });
        // The frame names are generated from the count rather than taken from frameFilePaths, so
        // the folder has to use d<n>.png names numbered from 1 without gaps.
        ArrayList arrayList = new ArrayList();
        for (int i2 = 1; i2 < this.frameFilePaths.size(); i2++) {
            arrayList.add(file.getAbsolutePath() + "/d" + i2 + ".png");
        }
        this.slideshowPlayer = SlideshowBuilder.with(this).build(this.overlayView, arrayList, 20);
        this.slideshowPlayer.start();
    }

    // Greys all four tool icons and labels and hides all three panels. Every tool button calls it
    // before highlighting itself.
    public void resetMenuState() {
        this.overlayIcon.setColorFilter(getResources().getColor(R.color.main_mini_gray));
        this.addStickerButton.setColorFilter(getResources().getColor(R.color.main_mini_gray));
        this.textIcon.setColorFilter(getResources().getColor(R.color.main_mini_gray));
        this.frameIcon.setColorFilter(getResources().getColor(R.color.main_mini_gray));
        this.overlayLabel.setTextColor(getResources().getColor(R.color.main_mini_gray));
        this.stickerLabel.setTextColor(getResources().getColor(R.color.main_mini_gray));
        this.textLabel.setTextColor(getResources().getColor(R.color.main_mini_gray));
        this.frameLabel.setTextColor(getResources().getColor(R.color.main_mini_gray));
        this.effectPanel.setVisibility(View.GONE);
        this.stickerPanel.setVisibility(View.GONE);
        this.framePanel.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = 0;
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Themes are reloaded before the name is matched, so a folder added while the
                // other screen was open is included. Every theme whose name matches, ignoring
                // case, is selected, so with duplicate names the last match stays selected.
                loadThemes();
                String themeName = data.getStringExtra("result").toLowerCase();
                while (index < this.themeList.size()) {
                    if (this.themeList.get(index).getName().equalsIgnoreCase(themeName)) {
                        loadThemeThumbnails();
                        selectTheme(index);
                        this.playbackController.resumePlayback();
                    }
                    index++;
                }
            } else if (requestCode == 444) {
                loadStickerCategories();
                String categoryName = data.getStringExtra("result");
                int categoryIndex = 0;
                while (categoryIndex < this.stickerCategories.size()) {
                    // Categories are matched by substring of their thumb path, so every category
                    // whose path contains the returned name matches. Each match clears all the
                    // others first, which leaves the last match marked.
                    if (this.stickerCategories.get(categoryIndex).getPath().contains(categoryName)) {
                        for (int otherIndex = 0; otherIndex < this.stickerCategories.size(); otherIndex++) {
                            this.stickerCategories.get(otherIndex).setSelected(false);
                        }
                        this.stickerCategories.get(categoryIndex).setSelected(true);
                        loadStickersFromCategory(categoryName);
                        this.stickerListAdapter.notifyDataSetChanged();
                        this.stickerAdapter.notifyDataSetChanged();
                    }
                    categoryIndex++;
                }
            } else if (requestCode == 5555) {
                // The text comes back as the static TextnewActivity.screenshot bitmap and is
                // placed like an image sticker, sharing FontHelper.stickers and its index scheme.
                FrameLayout frameLayout = (FrameLayout) this.layoutInflater.inflate(R.layout.raw_image_sticker, this.stickerContainer);
                this.textSticker = (ClgSingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);
                this.textSticker.setTag(new StickerTag(FontHelper.stickers.size(), ""));
                FontHelper.stickers.add(new StickerItem(this.textSticker, FontHelper.stickers.size()));
                FontHelper.selectedIndex = FontHelper.stickers.size() - 1;
                this.textSticker.setDrawable(new BitmapDrawable(getResources(), TextnewActivity.screenshot));
                this.textSticker.select();
                while (index < FontHelper.stickers.size()) {
                    FontHelper.stickers.get(index).view.deselect();
                    index++;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_preview);
        initAdTimer();
        this.layoutInflater = LayoutInflater.from(this);
        copyOverlayAsset(this);
        this.themeList = new ArrayList<>();
        this.videoPath = getIntent().getStringExtra("path");
        // Old temporary files are deleted, so the fixed name Temp_Video.mp4 is written fresh on
        // each launch.
        File file = new File(StorageConstants.baseDirectory, ".Tempvideos");
        if (!file.exists()) {
            file.mkdirs();
        } else if (file.isDirectory()) {
            for (String file2 : file.list()) {
                new File(file, file2).delete();
            }
        }
        // tempVideoPath must be set before the command is built, because it is the first pass's
        // output and later the preview source.
        this.tempVideoPath = new File(file, getTempVideoName()).getAbsolutePath();
        String str = this.videoPath;
        if (str != null) {
            showProgressDialog();
            // The duration must be read before the command is built, because it fills -to and is
            // later used for the progress percentages.
            loadVideoDuration();

            // The filter makes a 400×400 clip. One copy is scaled so its short side is 400,
            // centre-cropped and blurred. A second copy, scaled so its long side is 400, is
            // centred over it, and overlay.png goes on top at 0:0. A 1920×1080 input gives a
            // 400×225 picture at y ≈ 87. Audio is mapped only if present.
            String[] command = {"-hwaccel", "auto", "-i", str, "-vsync", "2", "-i", this.overlayImagePath, "-ss", "0", "-to", String.valueOf(this.videoDurationSeconds), "-vcodec", "libx264", "-crf", "18", "-b:v", "3500k", "-preset", "ultrafast", "-c:a", "aac", "-b:a", "128k", "-filter_complex", "[0:v]scale='if(gt(iw,ih),-1,400)':'if(gt(iw,ih),400,-1)',split[vo][vo2]; [vo]crop=400:400,boxblur=30[bg];" + "[vo2]scale=w='if(gte(iw,ih),400,-1)':h='if(gte(iw,ih),-1,400)'[vd];" + "[bg][vd]overlay=(main_w/2)-(overlay_w/2):(main_h/2)-(overlay_h/2)" + this.watermarkFilter + this.stickerFilter + "[v]; [v][1:v] overlay=0:0[v]", "-map", "[v]", "-map", "0:a?", "-preset", "ultrafast", "-threads", "4", "-copyts", this.tempVideoPath};
            System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + this.tempVideoPath);
            startVideoRender(command);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The play loop, the overlay frames and the ad timer post themselves again until removed.
        this.uiHandler.removeCallbacks(this.playbackController);
        this.adTimerHandler.removeCallbacks(this.adTimeoutTask);
        if (this.slideshowPlayer != null) {
            this.slideshowPlayer.stop();
        }
    }

    // The same name is used in both .Tempvideos and Lastvideos, so each run overwrites the
    // previous file in each folder.
    public String getTempVideoName() {
        return "Temp_Video.mp4";
    }

    // Posts the 15 s timeout task and starts loading a new interstitial. It runs in onCreate and
    // again each time an ad is closed.
    public void initAdTimer() {
        this.adTimerHandler.postDelayed(this.adTimeoutTask, 15000);
        loadInterstitialAd();
    }

    // Builds the non-cancellable first-render dialog with its Lottie animation and sets
    // progressText to 0%. startVideoRender shows the dialog and dismisses it.
    public void showProgressDialog() {
        this.progressDialog = new Dialog(this);

        this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.progressDialog.setContentView(R.layout.dialog_creating_video2);
        this.progressDialog.setCancelable(false);
        this.progressText = (TextView) this.progressDialog.findViewById(R.id.progressText);
        LottieAnimationView loadingView = (LottieAnimationView) this.progressDialog.findViewById(R.id.iv_Loading);
        loadingView.setAnimation("rander_animation.json");
        loadingView.playAnimation();
        this.progressText.setText("0%");
    }

    // Builds the full-screen, non-cancellable export dialog without showing it. Done and
    // pendingAction 4 show it, and the export callbacks dismiss it.
    public void showExportDialog() {
        this.exportDialog = new Dialog(this, R.style.dailogtheme);
        this.exportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.exportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.exportDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.exportDialog.setContentView(R.layout.dialog_creating_video);
        this.exportDialog.setCancelable(false);
        final LottieAnimationView loadingView = (LottieAnimationView) this.exportDialog.findViewById(R.id.iv_Loading);
        loadingView.setAnimation("rander_animation.json");
        loadingView.playAnimation();
        this.exportProgressText = (TextView) this.exportDialog.findViewById(R.id.iv_textprocess);
        this.exportProgressText.setText("0%");
    }

    // Rebuilds the theme strip from the theme directory, with one thumb.png per folder, and marks
    // the entry at selectedThemeIndex. A missing thumbnail decodes to null and shows an empty
    // item.
    public void loadThemeThumbnails() {
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.effectLayout);
        linearLayout.removeAllViews();
        LayoutInflater layoutInflater2 = getLayoutInflater();
        ArrayList arrayList = new ArrayList();
        File[] listFiles = new File(LogoAssets.getThemeDir(this)).listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 0; i < listFiles.length; i++) {
            // Each thumbnail is read from a fixed name inside its folder, so every theme folder is
            // expected to hold a thumb.png.
            arrayList.add(BitmapFactory.decodeFile(listFiles[i].getAbsolutePath() + "/thumb.png", options));
        }

        final ArrayList<ImageView> thumbnailViews = new ArrayList<>(arrayList.size());
        for (int i = 0; i < arrayList.size(); i++) {
            this.pendingThemeIndex = i;
            View inflate = layoutInflater2.inflate(R.layout.item_theme, linearLayout, false);
            final ImageView imageView = (ImageView) inflate.findViewById(R.id.effectItem);
            imageView.setImageBitmap((Bitmap) arrayList.get(i));
            if (i == this.selectedThemeIndex) {
                imageView.setSelected(true);
            }
            final int i3 = i;
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tap clears selection on every thumbnail built in this pass and selects the
                    // tapped one before the theme changes, even when the change is deferred behind
                    // an ad.
                    for (ImageView item : thumbnailViews) {
                        item.setSelected(false);
                    }
                    imageView.setSelected(true);
                    if (VideoPreviewActivity.this.adPending) {
                        InterstitialAd interstitialAd = VideoPreviewActivity.this.interstitialAd;
                        if (interstitialAd == null || !interstitialAd.isLoaded()) {
                            VideoPreviewActivity.this.selectTheme(i3);
                            VideoPreviewActivity.this.playbackController.resumePlayback();
                        } else {
                            VideoPreviewActivity.this.pendingThemeIndex = i3;
                            VideoPreviewActivity.this.pendingAction = 1;
                            VideoPreviewActivity.this.interstitialAd.show();
                        }
                        VideoPreviewActivity.this.adPending = false;
                        return;
                    }
                    VideoPreviewActivity.this.selectTheme(i3);
                    VideoPreviewActivity.this.playbackController.resumePlayback();

                }
            };
            imageView.setOnClickListener(clickListener);
            thumbnailViews.add(imageView);
            // Only the inner frameItemLayout is added to the strip, not the whole inflated item.
            linearLayout.addView(inflate.findViewById(R.id.frameItemLayout));
        }
    }

    // Unzips the bundled stiker.zip only when its target folder is missing, so it runs once unless
    // that folder is removed.
    public void copyStickerAssets() {
        if (!new File(LogoAssets.getStickerDir(this) + "/stiker").exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("stiker.zip"), LogoAssets.getStickerDir(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Applies the same rule to theme1.zip through theme8.zip. Each archive is checked and
    // extracted on its own, so a failed archive is logged and the others still run.
    public void copyThemeAssets() {
        if (!new File(LogoAssets.getThemeDir(this) + "/theme1").exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme1.zip"), LogoAssets.getThemeDir(this) + "/theme1");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
        if (!new File(LogoAssets.getThemeDir(this) + "/theme2").exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme2.zip"), LogoAssets.getThemeDir(this) + "/theme2");
            } catch (IOException e2) {
                e2.printStackTrace();
                Log.e("loadStaticZip: ", e2.getMessage());
            }
        }
        if (!new File(LogoAssets.getThemeDir(this) + "/theme3").exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme3.zip"), LogoAssets.getThemeDir(this) + "/theme3");
            } catch (IOException e3) {
                e3.printStackTrace();
                Log.e("loadStaticZip: ", e3.getMessage());
            }
        }
        if (!new File(LogoAssets.getThemeDir(this) + "/theme4").exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme4.zip"), LogoAssets.getThemeDir(this) + "/theme4");
            } catch (IOException e4) {
                e4.printStackTrace();
                Log.e("loadStaticZip: ", e4.getMessage());
            }
        }
        if (!new File(LogoAssets.getThemeDir(this) + "/theme5").exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme5.zip"), LogoAssets.getThemeDir(this) + "/theme5");
            } catch (IOException e5) {
                e5.printStackTrace();
                Log.e("loadStaticZip: ", e5.getMessage());
            }
        }
        if (!new File(LogoAssets.getThemeDir(this) + "/theme6").exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme6.zip"), LogoAssets.getThemeDir(this) + "/theme6");
            } catch (IOException e6) {
                e6.printStackTrace();
                Log.e("loadStaticZip: ", e6.getMessage());
            }
        }
        if (!new File(LogoAssets.getThemeDir(this) + "/theme7").exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme7.zip"), LogoAssets.getThemeDir(this) + "/theme7");
            } catch (IOException e7) {
                e7.printStackTrace();
                Log.e("loadStaticZip: ", e7.getMessage());
            }
        }
        if (!new File(LogoAssets.getThemeDir(this) + "/theme8").exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme8.zip"), LogoAssets.getThemeDir(this) + "/theme8");
            } catch (IOException e8) {
                e8.printStackTrace();
                Log.e("loadStaticZip: ", e8.getMessage());
            }
        }
    }

    // Adds one category per entry in the sticker directory, using that entry's thumb.png. No entry
    // is filtered out, so any file placed there also becomes a category.
    public void loadStickerCategories() {
        this.stickerCategories.clear();
        for (File file : new File(LogoAssets.getStickerDir(this)).listFiles()) {
            this.stickerCategories.add(new StickerCategory(new String(file.getAbsolutePath() + "/thumb.png"), false));
            Log.e("loadStickerCategory: ", file.getAbsolutePath() + "/thumb.png");
        }
    }

    // Rebuilds themeList from the entries of the theme directory, storing each entry's name,
    // thumb.png path and folder path. The inner loop only logs the list built so far after each
    // add.
    public void loadThemes() {
        this.themeList.clear();
        File file = new File(LogoAssets.getThemeDir(this));
        if (file.isDirectory()) {
            for (File file2 : file.listFiles()) {
                this.themeList.add(new ThemeEntry(file2.getAbsoluteFile().getName(), file2.getAbsoluteFile() + "/thumb.png", file2.getAbsoluteFile() + ""));
                int i = 0;
                while (i < this.themeList.size()) {
                    Log.e("loadThemes name = " + i, this.themeList.get(i).getName());
                    Log.e("loadThemes icon = " + i, this.themeList.get(i).getIconPath());
                    Log.e("loadThemes zip = " + i, this.themeList.get(i).getDirPath());
                    i++;
                }
            }
        }
    }

    // Creates and loads the AdMob interstitial. Closing it restarts the timer and replays the
    // deferred step. A load failure also replays the step but does not restart the timer. Both
    // paths reset pendingAction to 0.
    public void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(getApplicationContext());
        this.interstitialAd.setAdUnitId(MyApplication.interstitialAdUnitId);
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                VideoPreviewActivity.this.adPending = false;
                // initAdTimer also starts loading the next interstitial along with posting the
                // timeout task.
                VideoPreviewActivity.this.initAdTimer();
                if (VideoPreviewActivity.this.pendingAction == 1) {
                    VideoPreviewActivity.this.selectTheme(VideoPreviewActivity.this.pendingThemeIndex);
                    VideoPreviewActivity.this.playbackController.resumePlayback();
                } else if (VideoPreviewActivity.this.pendingAction == 2) {
                    if (VideoPreviewActivity.this.pendingFrameIndex == 0) {
                        VideoPreviewActivity.this.setPreviewBitmap(null);
                    } else {
                        VideoPreviewActivity.this.setPreviewBitmap(VideoPreviewActivity.this.pendingBitmap);
                    }
                } else if (VideoPreviewActivity.this.pendingAction == 3) {
                    Bitmap decodeFile = BitmapFactory.decodeFile(new File(VideoPreviewActivity.this.pickedStickerPath).getAbsolutePath());
                    VideoPreviewActivity.this.playbackController.pauseForEdit();
                    FrameLayout container = (FrameLayout) VideoPreviewActivity.this.layoutInflater.inflate(R.layout.raw_image_sticker, VideoPreviewActivity.this.stickerContainer);
                    VideoPreviewActivity.this.bitmapSticker = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                    VideoPreviewActivity.this.bitmapSticker.setTag(new StickerTag(FontHelper.stickers.size(), ""));
                    FontHelper.stickers.add(new StickerItem(VideoPreviewActivity.this.bitmapSticker, FontHelper.stickers.size()));
                    FontHelper.selectedIndex = FontHelper.stickers.size() - 1;
                    VideoPreviewActivity.this.bitmapSticker.setDrawable(new BitmapDrawable(VideoPreviewActivity.this.getResources(), decodeFile));
                    VideoPreviewActivity.this.bitmapSticker.select();
                    int i = 0;
                    while (i < FontHelper.stickers.size()) {
                        FontHelper.stickers.get(i).view.deselect();
                        i++;
                    }
                } else if (VideoPreviewActivity.this.pendingAction == 4) {
                    // Runs the same export steps as the Done button, now after the ad has closed.
                    VideoPreviewActivity.this.exportDialog.show();
                    VideoPreviewActivity.this.capturedBitmap = VideoPreviewActivity.this.captureViewBitmap(VideoPreviewActivity.this.previewLayout);
                    VideoPreviewActivity.this.saveTempBitmap(VideoPreviewActivity.this.capturedBitmap);
                    LogoAssets.framePattern = VideoPreviewActivity.this.themeList.get(VideoPreviewActivity.this.selectedThemeIndex).getDirPath() + "/d%d.png";
                    File lastVideosDir = new File(StorageConstants.baseDirectory, "Lastvideos");
                    if (!lastVideosDir.exists()) {
                        lastVideosDir.mkdirs();
                    }
                    VideoPreviewActivity.this.exportVideoPath = new File(lastVideosDir, VideoPreviewActivity.this.getTempVideoName()).getAbsolutePath();
                    VideoPreviewActivity.this.mergeOverlayVideo(new String[]{"-i", VideoPreviewActivity.this.tempVideoPath, "-framerate", "20", "-loop", "1", "-i", LogoAssets.framePattern, "-filter_complex", "overlay=shortest=1", "-y", "-preset", "ultrafast", VideoPreviewActivity.this.exportVideoPath}, VideoPreviewActivity.this.exportVideoPath);
                } else if (VideoPreviewActivity.this.pendingAction == 5) {
                    VideoPreviewActivity.this.showExportDialog();
                    VideoPreviewActivity.this.initViews();
                    VideoPreviewActivity.this.copyThemeAssets();
                    VideoPreviewActivity.this.loadThemes();
                    VideoPreviewActivity.this.copyStickerAssets();
                    VideoPreviewActivity.this.loadStickerCategories();
                    VideoPreviewActivity.this.loadStickersFromCategory("stiker");
                    // Runs the same post-render setup, in the same required order, as
                    // startVideoRender's onFinish.
                    VideoPreviewActivity.this.stickerCategories.get(0).setSelected(true);
                    VideoPreviewActivity.this.setupStickerList();
                    VideoPreviewActivity.this.selectTheme(VideoPreviewActivity.this.selectedThemeIndex);
                    VideoPreviewActivity.this.loadThemeThumbnails();
                }
                VideoPreviewActivity.this.pendingAction = 0;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                VideoPreviewActivity.this.adPending = false;
                if (VideoPreviewActivity.this.pendingAction == 1) {
                    VideoPreviewActivity.this.selectTheme(VideoPreviewActivity.this.pendingThemeIndex);
                    VideoPreviewActivity.this.playbackController.resumePlayback();
                } else if (VideoPreviewActivity.this.pendingAction == 2) {
                    if (VideoPreviewActivity.this.pendingFrameIndex == 0) {
                        VideoPreviewActivity.this.setPreviewBitmap(null);
                    } else {
                        VideoPreviewActivity.this.setPreviewBitmap(VideoPreviewActivity.this.pendingBitmap);
                    }
                } else if (VideoPreviewActivity.this.pendingAction == 3) {
                    Bitmap decodeFile = BitmapFactory.decodeFile(new File(VideoPreviewActivity.this.pickedStickerPath).getAbsolutePath());
                    VideoPreviewActivity.this.playbackController.pauseForEdit();
                    FrameLayout container = (FrameLayout) VideoPreviewActivity.this.layoutInflater.inflate(R.layout.raw_image_sticker, VideoPreviewActivity.this.stickerContainer);
                    VideoPreviewActivity.this.bitmapSticker = (ClgSingleFingerView) container.getChildAt(container.getChildCount() - 1);
                    VideoPreviewActivity.this.bitmapSticker.setTag(new StickerTag(FontHelper.stickers.size(), ""));
                    FontHelper.stickers.add(new StickerItem(VideoPreviewActivity.this.bitmapSticker, FontHelper.stickers.size()));
                    FontHelper.selectedIndex = FontHelper.stickers.size() - 1;
                    VideoPreviewActivity.this.bitmapSticker.setDrawable(new BitmapDrawable(VideoPreviewActivity.this.getResources(), decodeFile));
                    VideoPreviewActivity.this.bitmapSticker.select();
                    int i2 = 0;
                    while (i2 < FontHelper.stickers.size()) {
                        FontHelper.stickers.get(i2).view.deselect();
                        i2++;
                    }
                } else if (VideoPreviewActivity.this.pendingAction == 4) {
                    VideoPreviewActivity.this.exportDialog.show();
                    VideoPreviewActivity.this.capturedBitmap = VideoPreviewActivity.this.captureViewBitmap(VideoPreviewActivity.this.previewLayout);
                    VideoPreviewActivity.this.saveTempBitmap(VideoPreviewActivity.this.capturedBitmap);
                    LogoAssets.framePattern = VideoPreviewActivity.this.themeList.get(VideoPreviewActivity.this.selectedThemeIndex).getDirPath() + "/d%d.png";
                    File lastVideosDir = new File(StorageConstants.baseDirectory, "Lastvideos");
                    if (!lastVideosDir.exists()) {
                        lastVideosDir.mkdirs();
                    }
                    VideoPreviewActivity.this.exportVideoPath = new File(lastVideosDir, VideoPreviewActivity.this.getTempVideoName()).getAbsolutePath();
                    VideoPreviewActivity.this.mergeOverlayVideo(new String[]{"-i", VideoPreviewActivity.this.tempVideoPath, "-framerate", "20", "-loop", "1", "-i", LogoAssets.framePattern, "-filter_complex", "overlay=shortest=1", "-y", "-preset", "ultrafast", VideoPreviewActivity.this.exportVideoPath}, VideoPreviewActivity.this.exportVideoPath);
                } else if (VideoPreviewActivity.this.pendingAction == 5) {
                    VideoPreviewActivity.this.showExportDialog();
                    VideoPreviewActivity.this.initViews();
                    VideoPreviewActivity.this.copyThemeAssets();
                    VideoPreviewActivity.this.loadThemes();
                    VideoPreviewActivity.this.copyStickerAssets();
                    VideoPreviewActivity.this.loadStickerCategories();
                    VideoPreviewActivity.this.loadStickersFromCategory("stiker");
                    VideoPreviewActivity.this.stickerCategories.get(0).setSelected(true);
                    VideoPreviewActivity.this.setupStickerList();
                    VideoPreviewActivity.this.selectTheme(VideoPreviewActivity.this.selectedThemeIndex);
                    VideoPreviewActivity.this.loadThemeThumbnails();
                }
                VideoPreviewActivity.this.pendingAction = 0;
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                Log.e("onAdLoaded: ", "Admob ad load");
            }
        });
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // Sets up the horizontal category strip and the more button. The store opens only when a
    // network is reported and returns through request code 444.
    public void setupStickerList() {
        this.stickerCategoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.stickerAdapter = new StickerAdapter();
        this.stickerCategoryRecycler.setAdapter(this.stickerAdapter);
        this.stickerMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VideoPreviewActivity.this.isNetworkAvailable(VideoPreviewActivity.this)) {
                    VideoPreviewActivity.this.playbackController.pausePlayback();
                    // Playback is paused before the store opens, and the 444 handler does not
                    // resume it.
                    VideoPreviewActivity.this.startActivityForResult(new Intent(VideoPreviewActivity.this, StickerStoreActivity.class), 444);
                    return;
                }
                Toast.makeText(VideoPreviewActivity.this, "Please check your internet connection..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Shows one thumbnail per entry in stickerCategories; selected entries get a white background
    // and all others a transparent one.
    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new StickerViewHolder(VideoPreviewActivity.this.layoutInflater.inflate(R.layout.stickercat_list_item, viewGroup, false));
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView thumbView;

            public StickerViewHolder(View view) {
                super(view);
                this.thumbView = (ImageView) view.findViewById(R.id.item_sticker_category);
            }
        }

        @Override
        public void onBindViewHolder(StickerViewHolder stickerViewHolder, final int i) {
            // Each bind decodes the thumbnail from disk again, because no bitmap is cached between
            // binds.
            stickerViewHolder.thumbView.setImageBitmap(BitmapFactory.decodeFile(new File(VideoPreviewActivity.this.stickerCategories.get(i).getPath()).getAbsolutePath()));
            stickerViewHolder.thumbView.setBackgroundColor(Color.TRANSPARENT);
            stickerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] pathParts = VideoPreviewActivity.this.stickerCategories.get(i).getPath().split("/");
                    // The segment before "thumb.png" is the category folder name.
                    Log.e("onClick: ", pathParts[pathParts.length - 2]);
                    for (int j = 0; j < VideoPreviewActivity.this.stickerCategories.size(); j++) {
                        VideoPreviewActivity.this.stickerCategories.get(j).setSelected(false);
                    }
                    VideoPreviewActivity.this.stickerCategories.get(i).setSelected(true);
                    // Switching category refills stickerPaths and refreshes both lists. This strip
                    // redraws to move the white highlight, and the grid shows the new files.
                    VideoPreviewActivity.this.loadStickersFromCategory(pathParts[pathParts.length - 2]);
                    VideoPreviewActivity.this.selectedStickerIndex = i;
                    StickerAdapter.this.notifyDataSetChanged();
                    VideoPreviewActivity.this.stickerListAdapter.notifyDataSetChanged();
                }
            });
            if (VideoPreviewActivity.this.stickerCategories.get(i).isSelected()) {
                stickerViewHolder.thumbView.setBackgroundColor(Color.WHITE);
            } else {
                stickerViewHolder.thumbView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public int getItemCount() {
            return VideoPreviewActivity.this.stickerCategories.size();
        }
    }
}
