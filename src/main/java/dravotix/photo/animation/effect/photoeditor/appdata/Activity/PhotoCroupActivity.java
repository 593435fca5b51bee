/*
 * Crops an image file, passed as a path in the "imgUri" extra, to a square with a uCrop fragment,
 * then hands the cropped JPEG to SelectEffectActivity. onCreate calls startCrop, which sets the
 * ratio and options on a UCrop builder; setupFragment then commits the fragment, and readExtras
 * styles the toolbar from the same extras. The toolbar's crop item calls cropAndSaveImage. The
 * fragment reports progress through loadingProgress, which swaps the crop and loader items, and
 * reports its outcome through onCropFinish. A banner ad is loaded when the network is up, and back
 * press reaches DashboardActivity through an interstitial's callbacks.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.UCropFragmentCallback;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;

import java.io.File;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

public class PhotoCroupActivity extends AppCompatActivity implements UCropFragmentCallback {
    /**
     * True while the fragment reports work in progress; onPrepareOptionsMenu shows the loader item
     * instead of the crop item while it is set.
     */
    private boolean showLoader;
    private RelativeLayout adView;
    /**
     * Drawable resource id for the toolbar navigation icon, read in readExtras and tinted in
     * setupToolbar.
     */
    private int cancelDrawable;
    /**
     * Drawable resource id for the crop menu item; a value of 0 makes onCreateOptionsMenu fall
     * back to ucrop_ic_done.
     */
    private int cropDrawable;
    /**
     * Set by setupFragment; onOptionsItemSelected only asks it to crop while it is attached.
     */
    private UCropFragment cropFragment;
    private Toolbar toolbar;
    private String toolbarTitle;
    private int statusBarColor;
    private int toolbarColor;
    /**
     * Tint shared by the toolbar title, the navigation icon and both menu icons.
     */
    private int toolbarWidgetColor;


    /**
     * Output goes to a fixed name, SampleCropImage.jpg, under the mainFolder directory in the
     * app's files dir, so each crop replaces the last one there. Ratio and options are applied
     * before setupFragment because getIntent there turns the builder's settings into the
     * fragment's arguments.
     */
    private void startCrop(Uri uri) {
        UCrop cropProcess = UCrop.of(uri, Uri.fromFile(new File(MyApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + getResources().getString(R.string.mainFolder), "SampleCropImage.jpg")));
        setAspectRatio(cropProcess);
        applyCompressionOptions(cropProcess);
        setupFragment(cropProcess);
    }

    /**
     * Each color and icon falls back to an app resource when its key is absent, and a missing
     * title becomes "Crop Photo"; nothing is applied to the views until setupToolbar runs at the
     * end.
     */
    public void readExtras(Bundle bundle) {
        this.statusBarColor = bundle.getInt("com.yalantis.ucrop.StatusBarColor", ContextCompat.getColor(this, R.color.colorPrimaryDark));
        this.toolbarColor = bundle.getInt("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.panel));
        this.cancelDrawable = bundle.getInt("com.yalantis.ucrop.UcropToolbarCancelDrawable", R.drawable.ucrop_ic_cross);
        this.cropDrawable = bundle.getInt("com.yalantis.ucrop.UcropToolbarCropDrawable", R.drawable.ucrop_ic_done);
        this.toolbarWidgetColor = bundle.getInt("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(this, R.color.colorPrimary));
        this.toolbarTitle = bundle.getString("com.yalantis.ucrop.UcropToolbarTitleText");
        this.toolbarTitle = this.toolbarTitle != null ? this.toolbarTitle : "Crop Photo";
        setupToolbar();
    }

    public void setupFragment(UCrop cropProcess) {
        // The intent is built only to carry the builder's extras and is never started; the same
        // extras feed both the fragment and readExtras.
        Intent intent = cropProcess.getIntent(this);
        this.cropFragment=  cropProcess.getFragment(intent.getExtras());
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        // Replacing by container id leaves a single crop fragment in fragment_container.
        beginTransaction.replace(R.id.fragment_container, this.cropFragment, "UCropFragment");
        beginTransaction.commit();
        // toolbarWidgetColor, which onCreateOptionsMenu also uses to tint the menu icons, is set
        // here.
        readExtras(intent.getExtras());
    }

    public void handleBackNavigation() {
    }

    @Override
    public void onCropFinish(UCropFragment.UCropResult result) {
        // Only RESULT_OK and UCrop.RESULT_ERROR are acted on; any other code, such as a cancel, is
        // ignored.
        int resultCode = result.mResultCode;
        if (resultCode == RESULT_OK) {
            Log.e("PhotoCroupActivity", "handleCropError:---1 ");
            handleCropResult(result.mResultData);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Log.e("PhotoCroupActivity", "handleCropError:----2 ");
            handleCropError(result.mResultData);
        }
    }

    @Override
    public void loadingProgress(boolean showLoader) {
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, which swaps the crop and
        // loader items.
        this.showLoader = showLoader;
        invalidateOptionsMenu();
    }

    @SuppressLint({"MissingSuperCall"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A crop result counts only with RESULT_OK and request code 69, while an error result code
        // is handled whatever the request code.
        if (resultCode == Activity.RESULT_OK && requestCode == 69) {
            handleCropResult(data);
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(@ColorInt int color) {
        // Status bar coloring is skipped below Lollipop; the flag lets the window draw the status
        // bar background in the given color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        }
    }

    private UCrop setAspectRatio(UCrop cropImage) {
        // A 1:1 square; applyCompressionOptions turns off free-style cropping, so the user cannot
        // change the ratio.
        cropImage.withAspectRatio(1.0f, 1.0f);
        return cropImage;
    }

    private UCrop applyCompressionOptions(UCrop cropProcess) {

        UCrop.Options options = new UCrop.Options();
        // JPEG at quality 100, matching the .jpg output name chosen in startCrop.
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(false);
        cropProcess.withOptions(options);
        return cropProcess;
    }

    private void handleCropResult(Intent result) {
        // getOutput reads the output Uri from the result intent. The next screen gets its file
        // path, not the Uri, and this activity is not finished, so it stays on the back stack.
        Uri outputUri = UCrop.getOutput(result);
        if (outputUri != null) {
            Intent effectIntent = new Intent(this, SelectEffectActivity.class);
            effectIntent.putExtra("processedImagePath", outputUri.getPath());
            startActivity(effectIntent);
            return;
        }
        Toast.makeText(this, "toast_cannot_retrieve_cropped_image", Toast.LENGTH_SHORT).show();
    }

    @SuppressLint({"WrongConstant"})
    private void handleCropError(Intent result) {
        Toast toast;
        // Shows the error's own message in a long toast when uCrop supplied one, otherwise a short
        // generic toast.
        Throwable error = UCrop.getError(result);
        if (error != null) {
            Log.e("PhotoCroupActivity", "handleCropError: ", error);
            toast = Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(this, "toast_unexpected_error", Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @SuppressLint({"WrongConstant"})
    private void setupToolbar() {
        setStatusBarColor(this.statusBarColor);
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setBackgroundColor(this.toolbarColor);
        this.toolbar.setTitleTextColor(this.toolbarWidgetColor);
        this.toolbar.setVisibility(View.VISIBLE);
        ((TextView) this.toolbar.findViewById(R.id.toolbar_title)).setTextColor(this.toolbarWidgetColor);
        ((TextView) this.toolbar.findViewById(R.id.toolbar_title)).setText(this.toolbarTitle);
        // mutate gives this drawable its own state, so the color filter does not tint other uses
        // of the same resource.
        Drawable toolbarCancelDrawable = ContextCompat.getDrawable(getBaseContext(), this.cancelDrawable);
        if (toolbarCancelDrawable != null) {
            toolbarCancelDrawable.mutate();
            toolbarCancelDrawable.setColorFilter(this.toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
            this.toolbar.setNavigationIcon(toolbarCancelDrawable);
        }
        // The navigation icon is set before the toolbar becomes the action bar; the built-in title
        // is hidden because the toolbar_title view shows it.
        setSupportActionBar(this.toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_sample);
        // The "imgUri" extra holds a file path, not a Uri string, and must be present, because new
        // File throws on null.
        File file = new File(getIntent().getStringExtra("imgUri"));

        Uri imageUri = Uri.fromFile(file);
        startCrop(imageUri);
        adView = findViewById(R.id.adView);
        // Offline, no ad is requested and the container is left as laid out.
        if (AdHelper.isNetworkAvailable()) {
            loadAd(true,false);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
        // The loader icon is tinted and then started as an animation; a failed mutate is only
        // logged, and the icon is still started.
        Drawable menuItemLoaderIcon = menuItemLoader.getIcon();
        if (menuItemLoaderIcon != null) {
            try {
                menuItemLoaderIcon.mutate();
                menuItemLoaderIcon.setColorFilter(this.toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
                menuItemLoader.setIcon(menuItemLoaderIcon);
            } catch (IllegalStateException e) {
                Log.i(PhotoCroupActivity.class.getName(), String.format("%s - %s", e.getMessage(), getString(R.string.ucrop_mutate_exception_hint)));
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }
        MenuItem menuItemCrop = menu.findItem(R.id.menu_crop);
        // A cropDrawable of 0 falls back to ucrop_ic_done, the same default readExtras uses.
        Drawable menuItemCropIcon = ContextCompat.getDrawable(this, this.cropDrawable == 0 ? R.drawable.ucrop_ic_done : this.cropDrawable);
        if (menuItemCropIcon != null) {
            menuItemCropIcon.mutate();
            menuItemCropIcon.setColorFilter(this.toolbarWidgetColor, PorterDuff.Mode.SRC_ATOP);
            menuItemCrop.setIcon(menuItemCropIcon);

        }
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the crop and loader items is visible, chosen by showLoader.
        menu.findItem(R.id.menu_crop).setVisible(!this.showLoader);
        menu.findItem(R.id.menu_loader).setVisible(this.showLoader);
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_crop) {
            Fragment fragment = this.cropFragment;
            // Cropping runs only while the fragment is attached; its result comes back through
            // onCropFinish, not from this call.
            if (fragment != null && fragment.isAdded()) {
                this.cropFragment.cropAndSaveImage();
            }
        } else if (item.getItemId() == android.R.id.home) {
            handleBackNavigation();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * This is a fallback chain. showNativeBanner=true tries the native banner, and its error retries
     * with showBanner=true for the banner view. That banner's failure calls loadAd(false,false),
     * which does nothing. An exception thrown during setup hides the ad container.
     */
    private void loadAd(boolean showNativeBanner,boolean showBanner) {
        try {
            if(showNativeBanner)
            {
                AdHelper.showNativeBannerAd(PhotoCroupActivity.this, adView, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad)
                    {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                        loadAd(false,true);
                    }

                    @Override
                    public void onAdLoaded(Ad ad)
                    {

                    }

                    @Override
                    public void onAdClicked(Ad ad)
                    {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad)
                    {

                    }
                });
            }else if(showBanner){
                // The banner view is added to the same container that was offered to the native
                // banner.
                adView.addView( AdHelper.createBannerAd(PhotoCroupActivity.this, new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errCode) {
                        loadAd(false,false);

                    }

                }));

            }


        }catch (Exception e)
        {
            adView.setVisibility(View.GONE);

        }




    }

    @Override
    public void onBackPressed()
    {


        // Does not call super, so the screen leaves only from the ad callbacks below, each of
        // which opens DashboardActivity and finishes. A loaded Facebook interstitial is used
        // first; otherwise the AdMob interstitial path runs.
        if (AdHelper.interstitialAd.isAdLoaded()) {
            AdHelper.showInterstitialAd(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError err) {
                    startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                    PhotoCroupActivity.this.finish();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                    PhotoCroupActivity.this.finish();
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        } else {
            AdHelper.showAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                    PhotoCroupActivity.this.finish();
                }

                @Override
                public void onAdFailedToLoad(int errCode) {
                    startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                    PhotoCroupActivity.this.finish();
                }

            });
        }

    }
}
