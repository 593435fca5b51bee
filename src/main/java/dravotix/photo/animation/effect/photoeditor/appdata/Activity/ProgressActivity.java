/*
 * Starts video creation from the bitmap captured in PreviewActivity and shows a native ad while
 * the work runs. onCreate takes the static PreviewActivity.capturedBitmap. startVideoService
 * writes it as bitmap_temp.png in StorageConstants.baseDirectory and starts CreateVideoService
 * with no extras. Ads come from Facebook first and from AdMob after a Facebook error. The AdMob ad
 * is kept in nativeAd so it can be destroyed when it is replaced or when the activity is
 * destroyed.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.StorageConstants;
import dravotix.photo.animation.effect.photoeditor.appdata.service.CreateVideoService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

public class ProgressActivity extends AppCompatActivity {
    /**
     * Taken from PreviewActivity.capturedBitmap in onCreate and read by startVideoService.
     */
    Bitmap capturedBitmap;
     /**
      * Container for both ad kinds; made visible when online and hidden when an AdMob load fails
      * or ad setup throws.
      */
     RelativeLayout adView;

    /**
     * The AdMob ad currently displayed; it is destroyed when a newer one arrives and in onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    private void saveBitmap(Bitmap bitmap) {
        // A fixed name, so an existing file is deleted and rewritten on each call. PNG is
        // lossless, so the quality 100 has no effect. Failures are only printed, and the caller
        // goes on to start the service.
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

    /**
     * The file is written synchronously on the calling thread, so it is complete before
     * startService is called. Without a captured bitmap there is nothing to create, and the screen
     * closes.
     */
    public void startVideoService() {
        if (capturedBitmap == null) {
            finish();
            return;
        }
        saveBitmap(capturedBitmap);
        startService(new Intent(this, CreateVideoService.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        // When PreviewActivity has no captured bitmap, capturedBitmap keeps its current value,
        // which is null on a fresh instance; startVideoService then closes the screen.
        if (PreviewActivity.capturedBitmap != null) {
            capturedBitmap = PreviewActivity.capturedBitmap;
        }
        TextView processText = (TextView) findViewById(R.id.iv_textprocess);

        // Runs before the ad setup; when it finishes the activity, onCreate still continues into
        // the ad code below.
        startVideoService();
        adView = findViewById(R.id.nativeView);
        // Offline, only a toast is shown and no ad is requested.
        if (AdHelper.isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
            loadAd(true, false);
        } else {
         Toast.makeText(this, "Please Connect to Internet...!", Toast.LENGTH_SHORT).show();
        }

    }


    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the held AdMob ad; a Facebook ad is not tracked in this class.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * showFacebookAd=true tries the Facebook native ad, and its error calls back with
     * showAdmobAd=true to request an AdMob native ad instead. An exception during setup hides the
     * container.
     */
    private void loadAd(boolean showFacebookAd, boolean showAdmobAd) {
        try {
            if (showFacebookAd) {
                AdHelper.showNativeAd(ProgressActivity.this, adView, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAd(false, true);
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
            } else if (showAdmobAd) {
                requestNativeAd();

            }


        } catch (Exception e) {
            adView.setVisibility(View.GONE);

        }


    }

    private void requestNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(ProgressActivity.this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        RelativeLayout adContainer = findViewById(R.id.nativeView);

                        // An ad that arrives after onDestroy is destroyed at once.
                        if (isDestroyed()) {
                            unifiedNativeAd.destroy();
                            return;
                        }
                        // Any previous ad is destroyed before its reference is replaced, so only
                        // one is held at a time.
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = unifiedNativeAd;
                        // This local adView is the inflated UnifiedNativeAdView and shadows the
                        // container field of the same name.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.nativeads_admob, null);
                        populateNativeAdView(unifiedNativeAd, adView);
                        // The container is cleared first so only the newest ad view remains in it.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);

                    }


                });

        // Set ad options and ad listener.
        VideoOptions videoOptions = new VideoOptions.Builder().build();

        // Video options are built with the builder's defaults.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        // Here adView is the container field, because this listener is outside the
                        // load callback; a failed AdMob request hides the whole container.
                        adView.setVisibility(View.GONE);
                        Log.v("fail", "fail");
                    }
                }).build();

        // Start loading ads here...
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Asset views are registered before setNativeAd so the SDK can bind clicks and impressions
        // to them.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // A missing call to action keeps its space (INVISIBLE), while a missing icon removes its
        // view entirely (GONE).
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
        VideoController videoController = nativeAd.getVideoController();
        // The callback only passes video end on to the default implementation and adds no
        // behavior.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(
                    new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });
        }
    }
}
