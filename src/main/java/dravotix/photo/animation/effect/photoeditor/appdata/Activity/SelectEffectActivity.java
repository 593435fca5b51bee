/*
 * Previews a photo under an animated image-sequence overlay with looping music, lets the user
 * place stickers, text and frame borders on top, and renders the result to an MP4 with FFmpeg.
 * onCreate unpacks the bundled theme and sticker zips, lists the theme folders into themes and
 * starts the overlay slideshow through selectTheme, while PreviewController, the MediaPlayer and
 * the play/pause icon keep the preview in step. The done button captures the decorated layer to
 * bitmap_temp.png, and after an interstitial and a 6 s delay renderVideo builds the first FFmpeg
 * command and calls joinAudio. joinAudio concatenates the track into audio.mp3 and on success runs
 * exportVideo, whose completion starts exportOverlayVideo; that pass stamps bitmap_temp.png over
 * the video, clears Lastvideos and opens VideoViewActivity. The passes hand off through shared
 * fields (ffmpegArgs, exportPath, audioFile) and the finished and exportDone flags, and stickers
 * are tracked in the static FontHelper.stickers list.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import slideshow.app.main.core.base.ui.adapter.FrameAdapter;
import slideshow.app.main.core.base.ui.adapter.GalleryAdapter;
import slideshow.app.main.core.base.ui.theme.AudioResource;
import video.maker.effect.photo.editor.data.model.AudioTrack;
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
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.TaskResult;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.ZipFileExtractor;
import dravotix.photo.animation.effect.photoeditor.appdata.music.audio_activity_tab;

import ffmpeg.command.exec.FfmpegCallback;
import ffmpeg.command.exec.FfmpegExecutor;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

@SuppressLint({"WrongConstant"})
public class SelectEffectActivity extends AppCompatActivity implements FrameAdapter.OnFrameClickListener {
    LinearLayout selectEffectLayout;
    LinearLayout stickerLayout;
    LinearLayout frameLayout;
    TextView overlayLabel;
    TextView musicLabel;
    TextView stickerLabel;
    TextView textLabel;
    TextView frameLabel;
    ThemeAdapter themeAdapter;
    LayoutInflater inflater;
    // Created with the activity, so it posts to the main thread; PreviewController reposts itself
    // on it and onDestroy removes those callbacks.
    Handler handler = new Handler();
    PreviewController previewController = new PreviewController();
    // The looping preview player; prepareMediaPlayer releases the old instance before replacing
    // it, and only resumeAudio starts it.
    MediaPlayer player;
    int playbackPosition;
    // Set by the first export pass's onSuccess and read and cleared in its onFinish, which gates
    // the watermark pass.
    boolean finished = false;
    // Same handshake for the watermark pass: onSuccess sets it and onFinish reads and clears it
    // before opening the result.
    public boolean exportDone = false;
    // The preview loop's repost interval is Math.round(2.5f * 30) = 75 ms.
    float delaySeconds = 2.5f;
    // One entry per folder under the theme directory, rebuilt by loadThemes; selectedTheme and the
    // strip's indices point into this list.
    ArrayList<ThemeEntry> themes;
    // Non-thumbnail files of the selected theme folder, sorted case-insensitively by selectTheme;
    // its size also sets frameCount.
    ArrayList<String> themeImagePaths;
    ArrayList<StickerCategory> stickerCategories = new ArrayList<>();
    // The capture of bitmapContainer taken when done is pressed; showAdThenRender renders only
    // when it is non-null.
    public Bitmap finalBitmap;
    public Bitmap originalBitmap;
    // Frame border last picked in the frame strip; applyPendingAction action 2 shows it unless
    // pendingIndex is 0.
    public Bitmap previewBitmap;
    // The native ad currently shown in the loading dialog; a newly loaded ad destroys this one
    // before replacing it.
    private UnifiedNativeAd nativeAd;
    FrameLayout stickerContainer;
    // The sticker last added from the sticker gallery or pending action 3, and the one last added
    // from the text screen; both are deselected before the capture.
    ClgSingleFingerView stickerView, lastStickerView;
    ImageView frameIcon;
    ImageView textIcon;
    ImageView stickerIcon;
    ImageView musicIcon;
    ImageView overlayIcon;
    View playPauseView;
    ImageView backIcon;
    LinearLayout doneLayout;
    private ImageView overlayView;
    // Index into themes for the running overlay; 0 until a theme is picked, so onCreate starts
    // with the first listed folder.
    public int selectedTheme = 0;
    private ImageView footageView;
    RecyclerView stickerRecycler, frameRecycler;

    // First-pass FFmpeg command built by renderVideo and read later by joinAudio's success
    // callback and by pending action 4.
    public String[] ffmpegArgs;
    MyApplication app;
    // Non-cancelable dialog that holds the progress text and the native ad; the export callbacks
    // dismiss it on failure or once the last pass finishes.
    Dialog loadingDialog;
    public ProgressDialog progressDialog;
    TextView progressText;
    // Selects what applyPendingAction does: 1 selects pendingThemeIndex, 2 shows or clears the
    // frame, 3 adds the sticker at pendingPath, 4 runs the first export pass; anything else does
    // nothing.
    public int pendingAction;
    public int pendingThemeIndex;
    public int pendingIndex;
    public String pendingPath;
    // Path of the screen-sized copy written by PhotoPrepareTask; null when that step failed.
    public String tempPicPath;
    // The running overlay slideshow; it is stopped before a new one is built and whenever the
    // preview is paused.
    public SlideshowBuilder.SlideshowTask themeLoader;
    RelativeLayout effectPreviewLayout;
    LinearLayout overlayButton;
    LinearLayout musicButton;
    LinearLayout stickerButton;
    LinearLayout textButton;
    LinearLayout frameButton;


    // Rebuilds the horizontal theme strip from the theme directory: one inflated item per folder,
    // showing that folder's thumb.png. BitmapFactory.decodeFile gives null when a thumbnail is
    // missing or unreadable, and that item is still added, only without an image.
    private void refreshEffectList() {
        LinearLayout effectLayout = findViewById(R.id.effectLayout);
        effectLayout.removeAllViews();
        LayoutInflater lif = getLayoutInflater();
        ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();

        File directory = new File(LogoAssets.getThemeDir(this));
        File[] files = directory.listFiles();
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 0; i < files.length; i++) {
            thumbnails.add(BitmapFactory.decodeFile(files[i].getAbsolutePath() + "/thumb.png", options));
        }

        // Shared by every click listener below, so a click can clear the highlight on all items
        // before marking its own.
        final ArrayList<ImageView> views = new ArrayList<ImageView>(thumbnails.size());


        for (int i = 0; i < thumbnails.size(); i++) {
            final int index = i;
            View item = lif.inflate(R.layout.item_theme, effectLayout, false);

            final ImageView effectItem = (ImageView) item.findViewById(R.id.effectItem);
            effectItem.setImageBitmap(thumbnails.get(i));

            // Highlights the item whose position matches the running theme, so the strip reflects
            // selectedTheme after a rebuild.
            if (i == selectedTheme)
                effectItem.setSelected(true);

            effectItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    for (ImageView item : views) {
                        item.setSelected(false);
                    }
                    effectItem.setSelected(true);
                    // The strip position goes straight to selectTheme as an index into themes,
                    // which is filled from a separate listing of the same directory.
                    selectTheme(index);
                    previewController.resumePreview();
                }

            });
            views.add(effectItem);

            // The item was inflated without attaching to effectLayout, so only the view found here
            // joins the strip.
            View selectBorder = item.findViewById(R.id.frameItemLayout);

            effectLayout.addView(selectBorder);

        }

    }

    // Unzips the bundled stiker.zip into the sticker directory, only when the target folder does
    // not exist yet; a failed unzip is logged and onCreate carries on.
    private void extractStickers() {
        File myDir = new File(LogoAssets.getStickerDir(this) + "/stiker");
        if (!myDir.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("stiker.zip"), LogoAssets.getStickerDir(this) + "/stiker");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Unzips the eight bundled theme zips, each into its own folder and each only when that folder
    // is missing. Each block has its own try, so one failed archive does not stop the ones after
    // it.
    private void extractThemes() {
        File myDir = new File(LogoAssets.getThemeDir(this) + "/theme1");
        if (!myDir.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme1.zip"), LogoAssets.getThemeDir(this) + "/theme1");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
        myDir = new File(LogoAssets.getThemeDir(this) + "/theme2");
        if (!myDir.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme2.zip"), LogoAssets.getThemeDir(this) + "/theme2");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
        myDir = new File(LogoAssets.getThemeDir(this) + "/theme3");
        if (!myDir.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme3.zip"), LogoAssets.getThemeDir(this) + "/theme3");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
        myDir = new File(LogoAssets.getThemeDir(this) + "/theme4");
        if (!myDir.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme4.zip"), LogoAssets.getThemeDir(this) + "/theme4");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
        myDir = new File(LogoAssets.getThemeDir(this) + "/theme5");
        if (!myDir.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme5.zip"), LogoAssets.getThemeDir(this) + "/theme5");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
        myDir = new File(LogoAssets.getThemeDir(this) + "/theme6");
        if (!myDir.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme6.zip"), LogoAssets.getThemeDir(this) + "/theme6");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
        myDir = new File(LogoAssets.getThemeDir(this) + "/theme7");
        if (!myDir.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme7.zip"), LogoAssets.getThemeDir(this) + "/theme7");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
        myDir = new File(LogoAssets.getThemeDir(this) + "/theme8");
        if (!myDir.exists()) {
            try {
                ZipFileExtractor.unzip(getAssets().open("theme8.zip"), LogoAssets.getThemeDir(this) + "/theme8");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("loadStaticZip: ", e.getMessage());
            }
        }
    }

    
    // Rebuilds stickerCategories with one unselected entry per folder in the sticker directory,
    // pointing at that folder's thumb.png. onCreate marks index 0 selected right after, so at
    // least one folder must exist by then.
    private void loadStickerCategories() {
        stickerCategories.clear();
        File directory = new File(LogoAssets.getStickerDir(this));
        for (File folder : directory.listFiles()) {
            String stickerFile = folder.getAbsolutePath() + "/thumb.png";
            stickerCategories.add(new StickerCategory(stickerFile, false));
            Log.e("loadStickerCategory: ",folder.getAbsolutePath() + "/thumb.png");


        }

    }

    // Rebuilds themes from the theme directory: each folder becomes an entry holding its name, its
    // thumb.png path and its own path. Nothing is added when the directory is missing.
    private void loadThemes() {
        themes.clear();
        File directory = new File(LogoAssets.getThemeDir(this));
        if (directory.isDirectory()) {
            for (File folder : directory.listFiles()) {
                themes.add(new ThemeEntry(folder.getAbsoluteFile().getName(), folder.getAbsoluteFile() +
                        "/thumb" + ".png", String.valueOf(folder.getAbsoluteFile())));
                // Runs inside the folder loop, so each pass logs every entry added so far, not
                // only the new one.
                for (int i = 0; i < themes.size(); i++) {
                    Log.e("loadThemes name = " + i, themes.get(i).getName());
                    Log.e("loadThemes icon = " + i, themes.get(i).getIconPath());
                    Log.e("loadThemes zip = " + i, themes.get(i).getDirPath());
                }
            }
        }
    }

    // Drives the preview's paused state and the play/pause icon, and starts or stops the overlay
    // slideshow and the audio together so they stay in step.
    class PreviewController implements Runnable {
        boolean paused = false;

        @Override
        public void run() {
            if (!paused) {
                // Keeps itself alive by reposting every 75 ms until paused; once paused it stops
                // reposting, and resumePreview posts it again.
                handler.postDelayed(this, Math.round(delaySeconds * 30));
            }
        }

        public boolean isPaused() {
            return paused;
        }

        /**
         * Stops the slideshow, pauses audio and fades the play/pause icon in over 500 ms;
         * ShowOnStart makes the icon visible as the fade begins.
         */
        public void pausePreview() {
            if (themeLoader != null)
                themeLoader.stop();
            paused = true;
            pauseAudio();
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(500);
            anim.setFillAfter(true);
            playPauseView.startAnimation(anim);
            // The listener is set after startAnimation is called here; the fade itself starts on a
            // later frame, so its onAnimationStart is still delivered.
            anim.setAnimationListener(new ShowOnStart());
        }

        /**
         * Restarts the slideshow and audio, posts the loop again and fades the icon out over 500
         * ms; HideOnEnd makes it INVISIBLE when the fade ends, so it stops taking space in hit
         * tests only then.
         */
        public void resumePreview() {
            if (themeLoader != null)
                themeLoader.start();
            paused = false;
            resumeAudio();
            handler.postDelayed(this, Math.round(delaySeconds * 30));
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setDuration(500);
            anim.setFillAfter(true);
            anim.setAnimationListener(new HideOnEnd());
            playPauseView.startAnimation(anim);
        }

        /**
         * Used before a sticker is added: it pauses, stops the player and builds a new one with
         * prepareMediaPlayer, which is left prepared but not playing until resumePreview.
         */
        public void restartPreview() {
            pausePreview();
            playbackPosition = 0;
            if (player != null) {
                player.stop();
            }
            prepareMediaPlayer();
        }

        /**
         * Makes the icon visible as the fade-in starts; fillAfter keeps it fully opaque
         * afterwards.
         */
        class ShowOnStart implements Animation.AnimationListener {

            @Override
            public void onAnimationEnd(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationStart(Animation anim) {
                playPauseView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the icon while it fades out, then hides it once the fade is done.
         */
        class HideOnEnd implements Animation.AnimationListener {

            @Override
            public void onAnimationEnd(Animation anim) {
                playPauseView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationStart(Animation anim) {
                playPauseView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Requests one native ad and, when it arrives, inflates the ad layout into the loading
    // dialog's nativeView container, which is made visible only then. It reads loadingDialog, so
    // createLoadingDialog sets the dialog's content first; a failed load is only logged and the
    // container is left as the layout has it.
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Destroys any ad already held so that only the latest one stays referenced.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                RelativeLayout adContainer = loadingDialog.findViewById(R.id.nativeView);
                adContainer.setVisibility(View.VISIBLE);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.nativeads_admob, null);
                populateAdView(unifiedNativeAd, adView);
                adContainer.removeAllViews();
                adContainer.addView(adView);

            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(nativeAdOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.v("fail", "fail");
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    // Returns null when the file does not exist; otherwise whatever BitmapFactory decodes, which
    // can also be null for an unreadable file.
    private Bitmap decodeBitmapFile(String fName) {
        File imgFile = new File(fName);

        if (imgFile.exists()) {

            return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        return null;
    }

    // Prepares the photo used as the video's still input: it stretches originalBitmap to the
    // screen size and saves it, then points processedImagePath at that copy.
    class PhotoPrepareTask extends AsyncTask<Void, Integer, TaskResult> {
        @Override
        public TaskResult doInBackground(Void... params) {

            TaskResult result = new TaskResult();

            try {
                // Any failure here, including the IOException saveBitmap rethrows unchecked, is
                // caught as a Throwable and leaves tempPicPath null.
                Bitmap scaledPhoto = scaleBitmap(originalBitmap, MyApplication.screenWidth, MyApplication.screenHeight);

                tempPicPath = saveBitmap(SelectEffectActivity.this, scaledPhoto, "temp", "tempPic.jpg");
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                // Only a throw from publishProgress would record an error in the result; a failed
                // scale or save shows up through tempPicPath instead.
                publishProgress(100);
            } catch (Exception e) {
                result.setError(e);
                publishProgress(1);
            }

            return result;
        }

        @Override
        public void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(TaskResult result) {
            progressDialog.dismiss();
            // Either a recorded error or a missing copy closes the screen with a toast, since the
            // export has no photo to use.
            if (result.hasError() || tempPicPath == null) {
                Toast.makeText(SelectEffectActivity.this, "ERROR: Cannot manipulate the selected photo!", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // From here on, renderVideo feeds FFmpeg this screen-sized copy instead of the path
            // the intent supplied.
            processedImagePath = tempPicPath;

        }

    }

    // Stretches to exactly newWidth by newHeight, scaling each axis on its own, so the aspect
    // ratio is not kept. For a 1000x500 photo on a 1080x1920 screen, ratioX is 1.08 and ratioY is
    // 3.84.
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        // create the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float ratioX = newWidth / (float) bitmapToScale.getWidth();
        float ratioY = newHeight / (float) bitmapToScale.getHeight();

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, 0, 0);

        Canvas canvas = new Canvas(resizedBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG smooths the result with bilinear filtering instead of nearest-pixel
        // sampling.
        canvas.drawBitmap(bitmapToScale, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return resizedBitmap;
    }

    // Writes the bitmap as PNG into an app-private directory named by filePath and returns the
    // file's path; the format is PNG whatever extension fileName carries. An IOException is
    // rethrown unchecked instead of returning null.
    public static String saveBitmap(Context ctx, Bitmap bitmapImage, String filePath, String fileName) {
        File pictureDir = new ContextWrapper(ctx).getDir(filePath, Context.MODE_PRIVATE);
        File mypath = new File(pictureDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return mypath.getPath();
        } catch (IOException e) {
            // sneakyThrow never returns; writing throw lets the compiler see that this branch ends
            // the method.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked exception propagates
        // unchanged without a throws clause.
        throw (T) thrown;
    }

    // Decodes every file under the Border asset folder, in the order the asset listing returns
    // them. Any exception ends the loop, so the list holds the borders decoded before the failure.
    public static ArrayList<Bitmap> loadBorders(Activity activity) {
        ArrayList<Bitmap> list = new ArrayList<Bitmap>();
        try {
            String[] assets = activity.getAssets().list("Border");
            for (String asset : assets) {
                InputStream inputStream = activity.getAssets().open("Border" + File.separator + asset);
                Bitmap image = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                list.add(image);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    // Binds the ad's headline, call-to-action and icon into the inflated ad layout and then
    // attaches the ad. A missing call-to-action is made INVISIBLE, keeping its space, while a
    // missing icon is set to GONE.
    private void populateAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));


        ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());


        // These assets may be missing, so check before trying to display them.

        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(unifiedNativeAd);

        VideoController vc = unifiedNativeAd.getVideoController();

        // The callback only forwards onVideoEnd to its superclass, so video ads play without extra
        // handling.
        if (vc.hasVideoContent()) {
            {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }

        }
    }

    // Records the picked frame's position and bitmap and shows the frame right away;
    // applyPendingAction action 2 later treats position 0 as no frame.
    private void setPendingPreview(int theme, Bitmap frame) {
        pendingIndex = theme;
        previewBitmap = frame;
        setFramePreview(frame);
    }

    // Appends one line to audio.txt in the audio directory, creating the directory and file when
    // needed. Each call opens the file in append mode and closes it, so repeated calls build the
    // concat list line by line.
    public static void appendAudioPath(String path) {
        if (!StorageConstants.audioDir.exists()) {
            StorageConstants.audioDir.mkdirs();
        }
        File file = new File(StorageConstants.audioDir, "audio.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter buf = null;
        try {
            buf = new BufferedWriter(new FileWriter(file, true));
            buf.append(path);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // With a user-picked track the preview resumes at once; otherwise the theme's bundled sound is
    // copied to a file on a background thread first.
    public void prepareAudio() {
        if (app.hasAudio) {
            previewController.resumePreview();
        } else {
            new AudioCopyThread().start();
        }
    }

    // Copies the selected theme's raw audio resource to temp.mp3 in the temp directory and
    // registers it as the selected track, then starts playback on the UI thread.
    class AudioCopyThread extends Thread {
        @Override
        public void run() {
            AudioResource audioResource = app.selectedTheme;
            try {
                StorageConstants.tempDir.mkdirs();
                File f = new File(StorageConstants.tempDir, "temp.mp3");
                // Deletes any file left from an earlier copy so the new copy starts from an empty
                // file.
                if (f.exists()) {
                    StorageConstants.deleteFile(f);
                }
                InputStream in = getResources().openRawResource(audioResource.getResId());
                FileOutputStream out = new FileOutputStream(f);
                byte buf[] = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns 0 or -1.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();

                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(f.getAbsolutePath());
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.prepare();

                final AudioTrack track = new AudioTrack();
                track.path = f.getAbsolutePath();
                // track.duration is set only inside this listener; while it is still 0 or less,
                // joinAudio lists the file once instead of repeating it.
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        track.duration = mp.getDuration();
                        mp.stop();
                        mp.release();
                    }
                });

                app.setSelectedAudio(track);
            } catch (Exception ex) {
            }
            // Runs whether or not the copy succeeded, since exceptions above are swallowed; the
            // player and the view animations are handled on the main thread.
            runOnUiThread(new PlaybackStarter());
        }

        class PlaybackStarter implements Runnable {
            @Override
            public void run() {
                prepareMediaPlayer();
                previewController.resumePreview();
            }
        }
    }

    private abstract class ThemeAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    }

    public GalleryAdapter stickerAdapter;

    // Stretches the frame to the full screen size, ignoring its aspect ratio, without filtering; a
    // null frame leaves the view as it is.
    private void showFrame(Bitmap bMap) {
        if (bMap != null) {
            frameImage.setImageBitmap(Bitmap.createScaledBitmap(bMap,
                    MyApplication.screenWidth,
                    MyApplication.screenHeight, false));
        }
    }


    // A null frame clears the frame view; any other frame is stretched to the screen by showFrame.
    public void setFramePreview(Bitmap frame) {

            if (frame == null) {
                frameImage.setImageBitmap(null);
            } else {
                showFrame(frame);

        }


    }

    // Renders the view into a bitmap at its last measured size, then draws that into a
    // screen-sized bitmap scaled to cover it fully and centred, cropping the overflow. The view
    // must already have a non-zero measured size, as createBitmap rejects a zero width or height.
    public Bitmap captureViewAsBitmap(View view) {

        // These new layout params take effect only on a later layout pass; the measured size read
        // below is the one from the last layout.
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(returnedBitmap);

        view.draw(canvas);


        float deviceWidth = MyApplication.screenWidth;
        float deviceHeight = MyApplication.screenHeight;
        // scale so the capture covers the whole output size
        float scaleFactor = Math.max(deviceWidth / returnedBitmap.getWidth(),
                deviceHeight / returnedBitmap.getHeight());
        // For a 1080x1500 capture on a 1080x1920 screen, the factor is max(1.0, 1.28) = 1.28, so
        // the drawn size is 1382.4x1920.
        float destWidth = returnedBitmap.getWidth() * scaleFactor;
        float destHeight = returnedBitmap.getHeight() * scaleFactor;
        // Centres the scaled image; in that example destX is (1080 - 1382.4) / 2 = -151.2, so
        // 151.2 px are cut from each side, and destY is 0.
        float destX = (deviceWidth - destWidth) / 2;
        float destY = (deviceHeight - destHeight) / 2;
        RectF dest = new RectF(destX, destY, destX + destWidth, destY + destHeight);

        Bitmap bitmap = Bitmap.createBitmap(MyApplication.screenWidth, MyApplication.screenHeight, returnedBitmap.getConfig());
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(returnedBitmap, null, dest, null);

        return bitmap;
    }

    @Override
    public void onFrameSelected(int theme, Bitmap frame) {
        setPendingPreview(theme, frame);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            // Theme result: the list is reloaded first, so a theme folder added by the called
            // screen is found. The match on the returned name ignores case, then the strip is
            // rebuilt, the theme is selected and the preview resumes.
            if (requestCode == 100) {
                loadThemes();
                String actionName = data.getStringExtra("result");
                actionName = actionName.toLowerCase();
                for (int position = 0; position < themes.size(); position++) {
                    if (themes.get(position).getName().equalsIgnoreCase(actionName)) {
                        refreshEffectList();
                        selectTheme(position);
                        previewController.resumePreview();
                    }
                }
            }
            // Result of the music picker that the music tab starts with this code. The chosen
            // track is rebuilt into a player and the music tab stays highlighted; the player is
            // not started here.
            if (requestCode == 101) {
                boolean result = data.getBooleanExtra("result", false);
                app.hasAudio = result;
                Log.e("onActivityResult: ", app.getSelectedAudio().path);
                prepareMediaPlayer();
                resetTabColors();
                musicLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                musicIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
            }
            // Sticker-category result: categories are reloaded, and each one whose thumbnail path
            // contains the returned name is marked as the only selected category and its files are
            // loaded. When several paths match, the last match ends up selected.
            if (requestCode == 444) {
                loadStickerCategories();
                String actionName = data.getStringExtra("result");
                for (int position = 0; position < stickerCategories.size(); position++) {
                    if (stickerCategories.get(position).getPath().contains(actionName)) {
                        for (int i = 0; i < stickerCategories.size(); i++) {
                            stickerCategories.get(i).setSelected(false);
                        }
                        stickerCategories.get(position).setSelected(true);
                        loadStickerFiles(actionName);
                        stickerAdapter.notifyDataSetChanged();
                        themeAdapter.notifyDataSetChanged();

                    }
                }
            }
            // Result of the text screen that the text tab starts with this code. The rendered text
            // comes back through the static TextnewActivity.screenshot bitmap and is added as a
            // new sticker.
            if (requestCode == 5555) {
                // inflate with a non-null root attaches the layout to stickerContainer and returns
                // that root, so the view just added is its last child.
                FrameLayout childView = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, stickerContainer);

                lastStickerView = (ClgSingleFingerView) childView.getChildAt(childView.getChildCount() - 1);


                // The tag and the StickerItem both use the list size read before the add, so the
                // new sticker's index equals its position in FontHelper.stickers.
                lastStickerView.setTag(new StickerTag(FontHelper.stickers.size(), ""));

                FontHelper.stickers.add(new StickerItem(lastStickerView, FontHelper.stickers.size()));
                FontHelper.selectedIndex = FontHelper.stickers.size() - 1;

                lastStickerView.setDrawable(new BitmapDrawable(getResources(), TextnewActivity.screenshot));
                lastStickerView.select();


                // Runs over every sticker, the new one included, so all stickers end deselected.
                for (int i = 0; i < FontHelper.stickers.size(); i++) {


                    FontHelper.stickers.get(i).view.deselect();


                }
            }
        }

    }

    private ImageView frameImage;

    // Overwrites bitmap_temp.png in the base directory with the capture; the watermark pass in
    // exportVideo reads this file. Write errors are only logged.
    public void saveTempBitmap(Bitmap bitmap) {
        File dir = StorageConstants.baseDirectory;
        File fullName = new File(dir, "bitmap_temp" + ".png");
        try {
            if (fullName.exists())
                fullName.delete();

            FileOutputStream fOut = new FileOutputStream(fullName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String stickerFolderName;

    // Refills stickerPaths from the named folder under the sticker directory, skipping any file
    // whose full path contains thumb. The list is cleared and refilled in place instead of being
    // replaced.
    public void loadStickerFiles(String folderName) {
        stickerFolderName = folderName;
        stickerPaths.clear();
        File directory = new File(LogoAssets.getStickerDir(this) + "/" + stickerFolderName);
        if (directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                if(!file.getAbsolutePath().contains("thumb")) {

                    stickerPaths.add(file.getAbsolutePath());

                }
            }
        }

    }

    // Binds the editor views and wires the five tab buttons and the preview tap. Each tab handler
    // starts with resetTabColors, which hides every panel and blackens every tab, and then
    // highlights its own tab or opens its own panel.
    public void initViews() {
        stickerContainer = (FrameLayout) findViewById(R.id.llContainer);
        playPauseView = findViewById(R.id.ivPlayPause);
        overlayButton = (LinearLayout) findViewById(R.id.ll_ivoverlay_click);
        musicButton = (LinearLayout) findViewById(R.id.ll_ibAddMusic_click);
        stickerButton = (LinearLayout) findViewById(R.id.ll_ibAddStrickers);
        textButton = (LinearLayout) findViewById(R.id.ll_text_click);
        frameButton = (LinearLayout) findViewById(R.id.ll_frame_click);
        overlayIcon = (ImageView) findViewById(R.id.ivoverlay);
        musicIcon = (ImageView) findViewById(R.id.ibAddMusic);
        stickerIcon = (ImageView) findViewById(R.id.ibAddStrickers);
        textIcon = (ImageView) findViewById(R.id.ivtextview);
        frameIcon = (ImageView) findViewById(R.id.ivframeview);
        overlayLabel = (TextView) findViewById(R.id.txtOverlay);
        musicLabel = (TextView) findViewById(R.id.txtMusic);
        stickerLabel = (TextView) findViewById(R.id.txtSticker);
        textLabel = (TextView) findViewById(R.id.txtText);
        frameLabel = (TextView) findViewById(R.id.txtFrame);
        selectEffectLayout = (LinearLayout) findViewById(R.id.selectEffectLayout);
        stickerLayout = (LinearLayout) findViewById(R.id.stickerLayout);
        frameLayout = (LinearLayout) findViewById(R.id.frameLayout);

        stickerRecycler = (RecyclerView) findViewById(R.id.rvselect_strickers);
        // Sticker grid shows five per row.
        stickerRecycler.setLayoutManager(new GridLayoutManager(this, 5));

        frameRecycler = (RecyclerView) findViewById(R.id.recyclerFrameEffect);
        frameRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Frame borders are decoded from assets once, here, and handed to the adapter, which calls
        // back through onFrameSelected.
        frameRecycler.setAdapter(new FrameAdapter(this, loadBorders(this)));
        frameRecycler.setItemAnimator(new DefaultItemAnimator());

        frameImage = (ImageView) findViewById(R.id.mIvFrame);

        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabColors();
                selectEffectLayout.setVisibility(View.VISIBLE);
                overlayIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                overlayLabel.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview and music stop before the picker opens, and onActivityResult rebuilds
                // the player for the new track.
                previewController.pausePreview();
                if (player != null)
                    player.stop();
                resetTabColors();

                musicIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                musicLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                Intent intent = new Intent(SelectEffectActivity.this, audio_activity_tab.class);
                startActivityForResult(intent, 101);
            }
        });
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabColors();
                stickerIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                stickerLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                stickerLayout.setVisibility(View.VISIBLE);
                // A new adapter over stickerPaths is made on each open, so setupStickerAdapter
                // must follow to give it the click listener.
                stickerAdapter = new GalleryAdapter(stickerPaths, SelectEffectActivity.this);
                stickerRecycler.setAdapter(stickerAdapter);
                setupStickerAdapter();
            }
        });
        // Pauses the preview and opens the text screen; its result comes back as a sticker under
        // request code 5555.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabColors();
                previewController.pausePreview();
                textIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                textLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                Intent intent = new Intent(SelectEffectActivity.this, TextnewActivity.class);
                startActivityForResult(intent, 5555);
            }
        });
        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTabColors();
                frameIcon.setColorFilter(getResources().getColor(R.color.colorAccent));
                frameLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                frameLayout.setVisibility(View.VISIBLE);
            }
        });

        effectPreviewLayout = (RelativeLayout) findViewById(R.id.effectPreviewLayout);

        // Tapping the preview toggles between paused and playing.
        effectPreviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewController.isPaused()) {
                    previewController.resumePreview();
                } else {
                    previewController.pausePreview();
                }
            }
        });
    }

    // Stops preview audio before leaving; a player in a state where stop is not allowed throws,
    // and that is only logged.
    @Override
    public void onBackPressed() {
        try {
            if (player != null)
                player.stop();

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    public String exportPath, processedImagePath;
    // Set by selectTheme to the count of non-thumbnail theme files divided by 20 in integer
    // division; the export progress text changes only while it is non-zero. For example, 45 files
    // give 2, while 19 files give 0.
    public int frameCount;

    // Puts every tab back to black and hides all three option panels.
    public void resetTabColors() {
        overlayIcon.setColorFilter(
                getResources().getColor(R.color.black));
        musicIcon.setColorFilter(
                getResources().getColor(R.color.black));
        stickerIcon.setColorFilter(
                getResources().getColor(R.color.black));
        textIcon.setColorFilter(
                getResources().getColor(R.color.black));
        frameIcon.setColorFilter(
                getResources().getColor(R.color.black));
        overlayLabel.setTextColor(
                getResources().getColor(R.color.black));
        musicLabel.setTextColor(
                getResources().getColor(R.color.black));
        stickerLabel.setTextColor(
                getResources().getColor(R.color.black));
        textLabel.setTextColor(
                getResources().getColor(R.color.black));
        frameLabel.setTextColor(
                getResources().getColor(R.color.black));
        selectEffectLayout.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);


    }

    // Performs the action stored in pendingAction and then resets it to 0, so each stored action
    // runs at most once.
    public void applyPendingAction() {
        if (pendingAction == 1) {
            selectTheme(pendingThemeIndex);
            previewController.resumePreview();
        } else if (pendingAction == 2) {
            setFramePreview(pendingIndex == 0 ? null : previewBitmap);
        } else if (pendingAction == 3) {
            // Same steps as a sticker-gallery click, using the stored pendingPath.
            File imgFile = new File(pendingPath);
            Bitmap frame = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            previewController.restartPreview();
            FrameLayout childView = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, stickerContainer);
            stickerView = (ClgSingleFingerView) childView.getChildAt(childView.getChildCount() - 1);
            stickerView.setTag(new StickerTag(FontHelper.stickers.size(), ""));
            FontHelper.stickers.add(new StickerItem(stickerView, FontHelper.stickers.size()));
            FontHelper.selectedIndex = FontHelper.stickers.size() - 1;
            stickerView.setDrawable(new BitmapDrawable(getResources(), frame));
            stickerView.select();
            for (int i = 0; i < FontHelper.stickers.size(); i++) {
                FontHelper.stickers.get(i).view.deselect();
            }

        } else if (pendingAction == 4) {
            System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + exportPath);
            exportVideo(ffmpegArgs, exportPath);
        }
        // At onCreate the field still holds its default 0, so that call only resets it.
        pendingAction = 0;
    }


    // Prepares the first FFmpeg pass: joinAudio runs first because it sets audioFile, whose path
    // goes into the command, and starts the audio concat. The overlay pattern expands to the
    // theme's numbered d1.png, d2.png frames, and the command is stored in ffmpegArgs and its
    // output path in exportPath.
    public void renderVideo() {
        joinAudio();
        new File(app.getSelectedAudio().path);
        LogoAssets.framePattern = themes.get(selectedTheme).getDirPath() + "/d%d.png";
        new StringBuilder().append("output==").append(LogoAssets.getOutputDir(this));
        // The first-pass output goes to Lastvideos, which exportOverlayVideo empties once the
        // final video is done.
        File lastVideoDirectory = new File(StorageConstants.baseDirectory, "Lastvideos");
        if (!lastVideoDirectory.exists()) {
            lastVideoDirectory.mkdirs();
        }
        File video = new File(lastVideoDirectory, buildVideoFileName());
        exportPath = video.getAbsolutePath();
        String output = exportPath;
        // Input 0 is the still photo looped, input 1 the theme's numbered frames at 20 fps looped,
        // input 2 the joined audio. The frames are scaled to 800x800 and drawn at the top-left of
        // the photo, the audio comes from input 2, and -t 30 caps the output at 30 s, the figure
        // the progress maths divides by.
        ffmpegArgs = new String[]{
                "-loop", "1","-i" ,processedImagePath,
                "-loop", "1", "-framerate", "20", "-i", LogoAssets.framePattern,
                "-i", audioFile.getAbsolutePath(),
                "-filter_complex", "[1:v] scale=800:800 [logo1]; [0:v][logo1] overlay=0:0",
                "-y", "-map", "2:a", "-t", "30",
                "-preset", "ultrafast", output};


        // The export itself starts once joinAudio's concat has written audioFile.
    }

    // Timestamp to the second in English-locale digits, so two exports in the same second share a
    // name.
    public String buildVideoFileName() {
        return "MusicEffectVideoMaker" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".mp4";
    }

    // Runs the first FFmpeg pass with args; on success followed by onFinish it builds and starts
    // the watermark pass on output. An unsupported device only gets a toast and the loading dialog
    // stays open.
    public void exportVideo(String[] args, final String output) {
        System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + output);
        if (FfmpegExecutor.getInstance(SelectEffectActivity.this).isSupported()) {
            try {

                FfmpegExecutor.getInstance(SelectEffectActivity.this).execute(args, new FfmpegCallback() {
                    @Override
                    public void onFinish() {
                        // The watermark pass starts only if onSuccess has already set finished
                        // when this callback arrives. If the first pass failed, no second pass
                        // runs. The flag is cleared once read, for the next export.
                        if (finished) {
                            finished = false;
                            Log.d("Finish", "Video finished");
                            progressText.setText("Merging....");
                            // The final video lands in this folder with a timestamped name; the
                            // Lastvideos copy is deleted later.
                            File dir = new File(StorageConstants.baseDirectory, "Photo Effect Animation Video Maker");
                            if (!dir.exists()) {
                                dir.mkdirs();
                                dir.mkdir();
                            }
                            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            final String path = new File(dir, "lyrical.status" + timestamp + ".mp4").getAbsolutePath();
                            File file = new File(StorageConstants.baseDirectory, "bitmap_temp.png");

                            System.out.println("GGGGOOOOOOOOOOOO ===>>>>" + path);
                            // The overlay image is read with the movie filter and scaled by
                            // scale2ref to the video's own size, its sample aspect ratio is set to
                            // 1, and it is placed 1 px from the left and bottom edges; x264 at CRF
                            // 24 re-encodes the result.
                            String[] ffmpegArgs = new String[]{
                                    "-i", output,                                        // Input
                                    "-filter_complex", "movie=" + file.getAbsolutePath() + "[watermark];[watermark][0]" +
                                    "scale2ref=iw:ih[wm][v];[wm]setsar=1[logo];" + "[v][logo] overlay=" +
                                    "1:main_h-overlay_h-1:enable=not(between'(t,10,210)') ", // Filter
                                    "-c:v", "libx264", "-crf", "24",                // Video codec and settings
                                    "-preset", "ultrafast", path        // Output
                            };
                            exportOverlayVideo(ffmpegArgs, path);
                        }
                    }

                    @Override
                    public void onProgress(String progress) {
                        Log.e(" FFMPEG onProgress :", progress);
                        // Pulls the time=HH:MM:SS.ss value out of an FFmpeg progress line; lines
                        // without one leave the text unchanged.
                        Scanner scanner = new Scanner(progress);
                        String videoDuration = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]+"), 0);
                        if (videoDuration != null) {
                            // For example, "00:00:06.00" splits into "00", "00" and "06.00".
                            String timeParts[] = videoDuration.split(":");
                            if (frameCount != 0) {
                                // Progress is elapsed output seconds over the 30 s output, times
                                // 100, capped at 100. For example, "time=00:00:06.00" gives 6 / 30
                                // * 100 = 20. An empty or N/A time matches nothing above. When
                                // frameCount is 0, the text is left unchanged.
                                float percentage = ((Integer.parseInt(timeParts[0]) * 60 * 60 + Integer.parseInt(timeParts[1]) * 60 + Float.parseFloat(timeParts[2])) / 30);
                                percentage = percentage * 100;
                                if (percentage > 100) {
                                    percentage = 100f;
                                }

                                String percent = String.valueOf(percentage);
                                // String.valueOf on a float always contains a decimal point, so
                                // 20.0 becomes "20.0" and the substring gives "20".
                                int firstDecimal = percent.indexOf(".");
                                progressText.setText("Rendering Video (" + percent.substring(0, firstDecimal) + "%)...");
                                Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percentage);
                            }
                        }

                    }

                    @Override
                    public void onFailure(String output) {
                        Log.e(" FFMPEG Failed :", output);
                        // A failed first pass only closes the dialog; finished stays false, so no
                        // watermark pass follows.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        Log.e(" FFMPEG onStart :", "ffmpeg comamnd run");
                    }

                    @Override
                    public void onSuccess(String output) {
                        Log.d("Success", "Video completed");
                        finished = true;
                    }
                });

            } catch (Exception e) {
                loadingDialog.dismiss();
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    // Runs the watermark pass; once it succeeds and finishes, it empties Lastvideos, shows an
    // interstitial and opens VideoViewActivity with the final path whether the ad closes or fails
    // to load.
    public void exportOverlayVideo(String[] args, final String output) {
        if (FfmpegExecutor.getInstance(SelectEffectActivity.this).isSupported()) {
            try {

                FfmpegExecutor.getInstance(SelectEffectActivity.this).execute(args, new FfmpegCallback() {
                    @Override
                    public void onFinish() {
                        if (exportDone) {
                            exportDone = false;

                            // Deletes every file in Lastvideos, including the unwatermarked
                            // first-pass output.
                            File dir = new File(StorageConstants.baseDirectory, "Lastvideos");
                            if (dir.exists())
                                for (File file : dir.listFiles())
                                    file.delete();
                            AdHelper.showAdmobInterstitial(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    Intent intent = new Intent(SelectEffectActivity.this, VideoViewActivity.class);
                                    intent.putExtra("filepath", output);
                                    startActivity(intent);
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    Intent intent = new Intent(SelectEffectActivity.this, VideoViewActivity.class);
                                    intent.putExtra("filepath", output);
                                    startActivity(intent);
                                }
                            });
                            // The dialog is closed right after the ad is requested, not when the
                            // viewer opens.
                            loadingDialog.dismiss();
                            Log.e("onFinish: ", "onFinish");


                        }

                    }

                    @Override
                    public void onProgress(String progress) {
                        Log.e(" FFMPEG_onProgress :", progress);
                        Scanner scanner = new Scanner(progress);
                        String videoDuration = scanner.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]+"), 0);
                        if (videoDuration != null) {
                            String timeParts[] = videoDuration.split(":");
                            if (frameCount != 0) {
                                // Same percentage as in the first pass: seconds parsed from
                                // "time=HH:MM:SS.ss", divided by the 30 s output, times 100, capped
                                // at 100.
                                float percentage = ((Integer.parseInt(timeParts[0]) * 60 * 60 + Integer.parseInt(timeParts[1]) * 60 + Float.parseFloat(timeParts[2])) / 30);
                                percentage = percentage * 100;
                                if (percentage > 100) {
                                    percentage = 100f;
                                }

                                String percent = String.valueOf(percentage);
                                int firstDecimal = percent.indexOf(".");
                                progressText.setText("Exporting Video (" + percent.substring(0, firstDecimal) + "%)...");
                                Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percentage);
                            }
                        }

                    }

                    @Override
                    public void onFailure(String output) {
                        Log.e("tag", "FAILED with output : " + output);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                        Log.e("tag", "Started command : ffmpeg " + args);
                    }

                    @Override
                    public void onSuccess(String output) {
                        Log.e("tag", "SUCCESS with output : " + output);
                        // Only this flag lets onFinish open the viewer; a failed pass leaves it
                        // false.
                        exportDone = true;
                    }
                });

            } catch (Exception e) {
                Log.e("tag", "execFFmpegBinary_overlay: " + e.getMessage());
                loadingDialog.dismiss();
            }
        } else {
            Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
        }
    }

    // Builds the non-cancelable progress dialog; its content view is set before loadNativeAd,
    // whose callback looks up the ad container inside it. The progress text and the looping GIF
    // loader also come from this layout.
    public void createLoadingDialog() {
        loadingDialog = new Dialog(this, R.style.MyDialog1);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_create_single_view);

        loadNativeAd();
        loadingDialog.setCancelable(false);
        progressText = loadingDialog.findViewById(R.id.iv_textprocess);
        com.bumptech.glide.Glide.with(this).asGif().load(Integer.valueOf(R.raw.createloader1)).into((ImageView) loadingDialog.findViewById(R.id.ivloader));

    }

    // Writes a concat list that repeats the selected track until it covers at least 10000 ms, then
    // runs FFmpeg to join the entries into audio.mp3. The first export pass starts only from this
    // command's onSuccess.
    public void joinAudio() {
        audioList = new File(StorageConstants.audioDir, "audio.txt");
        audioFile = new File(StorageConstants.baseDirectory, "audio.mp3");
        // Both files are deleted first because appendAudioPath only appends; a list left over
        // would otherwise keep old lines.
        audioFile.delete();
        audioList.delete();

        Log.e("in_joinAudio", "10" + "_in_joinAudio");

            int i = 0;
            // repeat the track in the concat list until it covers the required length
            while (true) {
                // Each pass appends one concat line of the form "file '<path>'" to audio.txt, in
                // the format the ffmpeg concat demuxer reads; a quote in the path is written as '\''.
                appendAudioPath(String.format("file '%s'", app.getSelectedAudio().path.replace("'", "'\\''")));


                Log.e("audio", i + " is" + " D  " + 10000.0f + "___" + app.getSelectedAudio().duration * (long) i);
                // The check runs after each append while i counts from 0, so a track of known
                // length always gets at least two entries. With a duration of 4000, lines are
                // appended at i = 0, 1, 2 and 3 (products 0, 4000, 8000, 12000), giving four
                // entries before the concat runs. A track of unknown length (0) is listed once.
                if (app.getSelectedAudio().duration <= 0 || 10000.0f <= app.getSelectedAudio().duration * (long) i) {

                    Log.e("in_joinAudio1", "10" + "in_joinAudio1");

                    // On a device without FFmpeg support only a toast is shown and the loading
                    // dialog stays open.
                    if (FfmpegExecutor.getInstance(SelectEffectActivity.this).isSupported()) {
                        try {
                            // -safe 0 lets the concat list hold absolute paths, and -c copy joins
                            // the entries without re-encoding.
                            FfmpegExecutor.getInstance(SelectEffectActivity.this).execute(new String[]{
                                    "-f", "concat",
                                    "-safe", "0",
                                    "-i", audioList.getAbsolutePath(),
                                    "-c", "copy", "-preset", "ultrafast",
                                    "-ac", "2", audioFile.getAbsolutePath()}, new FfmpegCallback() {

                                @Override
                                public void onFinish() {
                                    Log.e("=*=*=*=*=*=*", "onFinish: Doneeeee");


                                }

                                @Override
                                public void onProgress(String output) {
                                    Log.e("=*=*=*=*=*=*", output);
                                }

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(String output) {
                                    // Starts the first pass with the fields as they stand when
                                    // this callback runs.
                                    exportVideo(ffmpegArgs, exportPath);
                                }

                                @Override
                                public void onFailure(String output) {
                                    Log.e("=*=*=*=*=*=*", "onFailure: " + output);
                                    loadingDialog.dismiss();
                                }

                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingDialog.dismiss();
                        }

                    } else {
                        Toast.makeText(this, "Your Device is not Supported", Toast.LENGTH_SHORT).show();
                    }
                    // Leaves the loop once the concat has been started or refused.
                    return;
                }
                i++;
            }

    }

    private File audioList;
    public File audioFile;

    // Stops the current slideshow, lists the chosen theme folder and starts a new slideshow on
    // overlayView. The folder must hold at least one file, as its first entry is read for logging.
    public void selectTheme(int position) {
        if (themeLoader != null)
            themeLoader.stop();
        selectedTheme = position;
        themeImagePaths = new ArrayList<String>();
        File directory = new File(themes.get(position).getDirPath());
        Log.e("========>>>>>>", directory.getAbsolutePath());
        File[] files = directory.listFiles();

        Log.e("========>>>>>>", files[0].getAbsolutePath());
        for (File file : files) {
            if(!file.getAbsolutePath().contains("thumb"))
            themeImagePaths.add(file.getAbsolutePath());
        }

        // Case-insensitive ordering of the full paths.
        Collections.sort(themeImagePaths, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        
        ArrayList<String> overlayFiles = new ArrayList<String>();
        // The overlay list is built from names, not from the sorted files: n non-thumbnail files
        // give d1.png to d(n-1).png. For example, 41 files give 40 names and a frameCount of 41 /
        // 20 = 2.
        for (int i = 1; i < themeImagePaths.size(); i++) {

            overlayFiles.add((directory.getAbsolutePath() + "/d" + i + ".png"));
        }

        frameCount = themeImagePaths.size() / 20;
        themeLoader = SlideshowBuilder.with(this).build(overlayView, overlayFiles, 20);
        themeLoader.start();
    }

    // Replaces the player with a new looping one for the selected track; nothing happens when no
    // track is selected.
    public void prepareMediaPlayer() {
        AudioTrack track = app.getSelectedAudio();
        if (track != null) {
            // MediaPlayer.create returns a player that is already prepared. The extra prepare can
            // throw IllegalStateException, which is caught here. The player it replaces is
            // released first.
            if (player != null) {
                player.release();
            }
            // MediaPlayer.create parses the track's plain path as a Uri.
            player = MediaPlayer.create(this, Uri.parse(track.path));
            player.setLooping(true);
            try {
                player.prepare();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    // Both audio helpers check the playing state, so repeated pause or resume calls do nothing
    // more.
    public void pauseAudio() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resumeAudio() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    // Sets up the editor in a fixed order: the layout before any lookup, progressDialog before
    // PhotoPrepareTask shows it, the themes list before loadThemes, overlayView before selectTheme
    // hands it to the slideshow, and the loading dialog before audio and export start.
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_effect);

        applyPendingAction();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please Wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        app = MyApplication.getInstance();

        inflater = LayoutInflater.from(this);

        themes = new ArrayList<ThemeEntry>();
        extractThemes();
        initViews();
        processedImagePath = getIntent().getStringExtra("processedImagePath");
        // The intent's original photo is decoded here for the background task, while the footage
        // view below shows the same file directly.
        originalBitmap = decodeBitmapFile(processedImagePath);
        new PhotoPrepareTask().execute();

        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap footage = BitmapFactory.decodeFile(processedImagePath, bfo);
        footageView = (ImageView) findViewById(R.id.ivFootage);
        footageView.setImageBitmap(footage);

        overlayView = (ImageView) findViewById(R.id.ivOverlay);
        loadThemes();
        // Starts the first theme's overlay as soon as the themes are listed.
        selectTheme(selectedTheme);
        refreshEffectList();
        backIcon = findViewById(R.id.ivBack);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        doneLayout = (LinearLayout) findViewById(R.id.iv_next_done);
        // Done: the stickers are deselected so their selection handles do not appear in the
        // capture, preview and audio stop, and the decorated layer is captured and saved for the
        // watermark pass. Rendering then starts after the interstitial, whether it closes or fails
        // to load.
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(lastStickerView!=null){
                    lastStickerView.deselect();
                }
                if (stickerView != null) {
                    stickerView.deselect();
                }
                previewController.pausePreview();
                if (player != null)
                    player.stop();

                finalBitmap = captureViewAsBitmap(bitmapContainer);

                saveTempBitmap(finalBitmap);
                AdHelper.showAdmobInterstitial(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        showAdThenRender();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        showAdThenRender();
                    }
                });
            }
        });

        // Created here, before any export can start, since every export callback dismisses it.
        createLoadingDialog();
        extractStickers();
        loadStickerCategories();
        loadStickerFiles("stiker");
        // Marks the first category as selected, so at least one sticker folder must exist by now.
        stickerCategories.get(0).setSelected(true);

        prepareAudio();


        // Bound last; it is read only by the done handler, which cannot run before onCreate
        // returns.
        bitmapContainer = (RelativeLayout) findViewById(R.id.ll_bitmapSF);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The preview loop and the overlay frames post themselves again until removed.
        handler.removeCallbacks(previewController);
        if (themeLoader != null)
            themeLoader.stop();
        // Frees the player's native resources.
        if (player != null)
            player.release();
    }

    public RelativeLayout bitmapContainer;

    // Runs only once a capture exists: it stops the overlay slideshow, shows the loading dialog
    // and calls renderVideo after 6000 ms on the main thread.
    public void showAdThenRender() {
        if (finalBitmap != null) {
            themeLoader.stop();
            loadingDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderVideo();

                }
            }, 6000);

        }
    }

    // Gives the current sticker adapter its click handler: each tap decodes the picked file,
    // restarts the preview and adds it as a new sticker view in stickerContainer.
    public void setupStickerAdapter() {

        stickerAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, String path) {
                pendingPath = path;
                File imgFile = new File(path);
                Bitmap frame = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                previewController.restartPreview();
                // Attaches to stickerContainer and returns it, so the new sticker is its last
                // child.
                FrameLayout childView = (FrameLayout) inflater.inflate(R.layout.raw_image_sticker, stickerContainer);
                stickerView = (ClgSingleFingerView) childView.getChildAt(childView.getChildCount() - 1);

                stickerView.setTag(new StickerTag(FontHelper.stickers.size(), ""));

                // The new item's index equals its position in the list, and selectedIndex points
                // at it.
                FontHelper.stickers.add(new StickerItem(stickerView, FontHelper.stickers.size()));
                FontHelper.selectedIndex = FontHelper.stickers.size() - 1;

                stickerView.setDrawable(new BitmapDrawable(getResources(), frame));
                stickerView.select();

                // Covers every sticker, the new one included, so none stays selected.
                for (int i = 0; i < FontHelper.stickers.size(); i++) {

                    FontHelper.stickers.get(i).view.deselect();
                }
            }
        });
    }

    // The list every sticker adapter is built over; loadStickerFiles clears and refills this same
    // object.
    ArrayList<String> stickerPaths = new ArrayList<>();


}
