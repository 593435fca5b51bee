package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

import android.app.Application;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;

import d.a.a.a.a.b.b.ImageItem;

import slideshow.app.main.core.base.ui.theme.AudioResource;

import video.maker.effect.photo.editor.data.model.AudioTrack;

import java.io.File;
import java.util.ArrayList;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/**
 * The application object: holds the slideshow being made (picked images, rendered frames, theme,
 * music, seconds per image) and the screen size, and creates the interstitial ads.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    // Sticker server, ends with "/".
    public static String apiBaseUrl;
    public static String interstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static int screenWidth;
    public static int screenHeight;
    // Source paths of the gallery picks, in pick order.
    public static ArrayList<String> selectedImagePaths = new ArrayList<>();
    // Either flag stops ImageCreatorService's frame rendering.
    public static volatile boolean restartRequested;
    /**
     * Volatile, so a change made on one thread is seen by the rendering loop without locking.
     */
    public static volatile boolean restarting;

    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    // Paths of the frames ImageCreatorService has written so far, in playback order.
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Default is the first theme.
     */
    public AudioResource selectedTheme = AudioResource.values()[0];
    private String selectedThemeName;
    /**
     * Default 2.5 seconds; clearAll keeps it.
     */
    private float secondsPerImage = 2.5f;
    public boolean galleryOpen;
    public boolean isArranging;
    // How many of the picked images ImageCreatorService renders.
    public int maxItems = Integer.MAX_VALUE;
    // True once the user picked music; otherwise the theme's own music is used.
    public boolean hasAudio;
    private AudioTrack selectedAudio;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance works for the rest of onCreate and after it; before onCreate
        // it returns null.
        instance = this;
        // Must run before any folder lookup, because LogoAssets.getOutputDir and the
        // StorageConstants folders all derive from baseDirectory.
        StorageConstants.init(this);
        // PhotoCroupActivity's crop is written into this folder; uCrop does not create it.
        new File(getFilesDir(), getString(R.string.mainFolder)).mkdirs();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        apiBaseUrl = getString(R.string.api_base_url);
        // Only the name is set here; selectedTheme already holds the first theme.
        applyTheme(this.selectedTheme.toString());
    }

    /**
     * Uses instance, so it works only after onCreate. It must also run before preloadAds, which
     * calls loadAd on both objects.
     */
    public static void initAds() {
        AdHelper.interstitialAd = new com.facebook.ads.InterstitialAd(instance, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
        AdHelper.admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(instance);
        AdHelper.admobInterstitialAd.setAdUnitId(interstitialAdUnitId);
    }

    public static void preloadAds() {
        AdHelper.interstitialAd.loadAd();
        AdHelper.admobInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public ArrayList<ImageItem> getSelectedImages() {
        return this.selectedImages;
    }

    /**
     * selectedImagePaths is not touched here.
     */
    public void addSelectedImage(ImageItem imageItem) {
        this.selectedImages.add(imageItem);
    }

    /**
     * Removes by position; an index outside the list throws IndexOutOfBoundsException.
     * selectedImagePaths is not touched.
     */
    public void removeSelectedImage(int index) {
        this.selectedImages.remove(index);
    }

    // The theme name ImageCreatorService renders for (its frame folder name).
    public String getSelectedTheme() {
        return this.selectedThemeName;
    }

    /**
     * Only the name changes; the selectedTheme field stays as it is.
     */
    public void applyTheme(String theme) {
        this.selectedThemeName = theme;
    }

    public float getSecondsPerImage() {
        return this.secondsPerImage;
    }

    public void setSecondsPerImage(float secondsPerImage) {
        this.secondsPerImage = secondsPerImage;
    }

    public AudioTrack getSelectedAudio() {
        return this.selectedAudio;
    }

    public void setSelectedAudio(AudioTrack audioTrack) {
        this.selectedAudio = audioTrack;
    }

    /**
     * Forgets the finished slideshow: picks, rendered frame paths, music and edit flags. The
     * theme and seconds per image stay.
     */
    public void clearAll() {
        this.selectedImages.clear();
        // The list is static, so this clears it for every user of the class.
        selectedImagePaths.clear();
        this.imagePaths.clear();
        this.selectedAudio = null;
        this.hasAudio = false;
        this.galleryOpen = false;
        this.isArranging = false;
    }
}
