/*
 * Static helpers that create and show ads from two networks: an AdMob adaptive banner, Facebook
 * native and native banner ads inflated into a caller's container, and one interstitial per
 * network kept in public static fields. Those two fields are not assigned in this class, so they
 * must be created and given a first load before either show method runs. Each method wraps the
 * caller's listener in its own and forwards events to it. The interstitial paths also start the
 * next load after a dismissal or failure, so a later call can find an ad ready. Every AdMob
 * request carries an extras bundle that limits content rating to "G".
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Utill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

@SuppressLint("StaticFieldLeak")
public class AdHelper extends UtilsBase {
    /**
     * Facebook interstitial shared by every showInterstitialAd call; that method swaps its
     * listener each time and reloads it after a dismissal or error.
     */
    public static InterstitialAd interstitialAd;
    /**
     * AdMob interstitial read by showAdmobInterstitial, which shows it only when isLoaded reports
     * true and otherwise requests a load.
     */
    public static com.google.android.gms.ads.InterstitialAd admobInterstitialAd;

    // Adaptive banner size for the current screen width
    private static AdSize getAdSize(Activity activity) {
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        // Width in dp is pixels divided by density, truncated by the cast: 1080 px at density 2.75
        // gives 392.7, so 392 dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * Returns the view with its load already started but not attached to any layout, so the caller
     * must add it. Every callback dereferences listener, so it must not be null.
     */
    public static AdView createBannerAd(Activity activity, final AdListener listener) {
        final AdView adView = new AdView(activity);
        adView.setAdSize(getAdSize(activity));
        adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                listener.onAdFailedToLoad(i);
            }

            @Override
            public void onAdImpression() {
                listener.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                listener.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }
        });
        Bundle bundle = new Bundle();
        // The rating cap travels as AdMob adapter network extras rather than as a setting on the
        // request builder.
        bundle.putString("max_ad_content_rating", "G");
        adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build());
        return adView;
    }

    /**
     * Each call builds a fresh NativeAd and loads it asynchronously. Only onError and onAdLoaded
     * reach the caller, and any exception thrown while binding views or inside the caller's
     * listener is swallowed.
     */
    public static void showNativeAd(final Context context, final ViewGroup viewGroup, final NativeAdListener nativeAdListener) {
        final NativeAd nativeAd = new NativeAd(context, "YOUR_FB_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    nativeAdListener.onError(ad, adError);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    // If the callback is for a different ad than the one created here, the caller
                    // is told now and told again after binding finishes, so it can receive
                    // onAdLoaded twice.
                    if (nativeAd != ad) {
                        nativeAdListener.onAdLoaded(ad);
                    }
                    // Clears any earlier view registration of this ad before it is registered
                    // against the new layout.
                    nativeAd.unregisterView();
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Inflated without attaching, then added explicitly. The container is not
                    // cleared, so calling this again on the same container stacks a second ad
                    // layout.
                    View adLayout = inflater.inflate(R.layout.native_ad_unit, viewGroup, false);
                    viewGroup.addView(adLayout);
                    // The container may start hidden until an ad arrives.
                    viewGroup.setVisibility(View.VISIBLE);
                    ((LinearLayout) adLayout.findViewById(R.id.ad_choices_container)).addView(new AdChoicesView(context, nativeAd, true), 0);
                    AdIconView adIconView = adLayout.findViewById(R.id.native_ad_icon);
                    TextView titleView = adLayout.findViewById(R.id.native_ad_title);
                    TextView bodyView = adLayout.findViewById(R.id.native_ad_body);
                    MediaView mediaView = adLayout.findViewById(R.id.native_ad_media);
                    TextView sponsoredLabelView = adLayout.findViewById(R.id.native_ad_sponsored_label);
                    TextView socialContextView = adLayout.findViewById(R.id.native_ad_social_context);
                    Button button = adLayout.findViewById(R.id.native_ad_call_to_action);
                    socialContextView.setText(nativeAd.getAdSocialContext());
                    button.setText(nativeAd.getAdCallToAction());
                    // INVISIBLE keeps the button's space when there is no call to action.
                    button.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    titleView.setText(nativeAd.getAdvertiserName());
                    bodyView.setText(nativeAd.getAdBodyText());
                    sponsoredLabelView.setText(nativeAd.getSponsoredTranslation());
                    // Only the icon, the media view and the call-to-action button respond to
                    // clicks; the title, body and labels do not.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adIconView);
                    clickableViews.add(mediaView);
                    clickableViews.add(button);
                    // The whole container is registered as the ad view, with the media and icon
                    // views passed separately.
                    nativeAd.registerViewForInteraction(viewGroup, mediaView, adIconView, clickableViews);
                    nativeAdListener.onAdLoaded(ad);
                } catch (Exception ignored) {
                }
            }
        });
        // Returns at once; the layout appears only when the listener's onAdLoaded runs.
        nativeAd.loadAd();
    }

    /**
     * Replaces the shared interstitial's listener on each call, so only the latest caller's
     * listener receives events, then shows the ad.
     */
    public static void showInterstitialAd(final InterstitialAdListener interstitialAdListener) {
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                interstitialAdListener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                interstitialAdListener.onLoggingImpression(ad);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                interstitialAdListener.onInterstitialDisplayed(ad);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                interstitialAdListener.onInterstitialDismissed(ad);
                // Loading the next ad as soon as this one closes lets a later call show without
                // waiting.
                AdHelper.interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                interstitialAdListener.onError(ad, adError);
                // A failed load or show also triggers a fresh load, and each further failure
                // triggers another.
                AdHelper.interstitialAd.loadAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAdListener.onAdLoaded(ad);
            }
        });
        interstitialAd.show();
    }

    /**
     * When the AdMob interstitial is loaded, installs a forwarding listener and shows it.
     * Otherwise it starts a load and reports failure to the caller at once.
     */
    public static void showAdmobInterstitial(final AdListener adListener) {
        // One bundle serves the first request and every reload issued by the listener below.
        final Bundle bundle = new Bundle();
        bundle.putString("max_ad_content_rating", "G");
        if (admobInterstitialAd.isLoaded()) {
            // Forwards five events. onAdClicked and onAdImpression fall through to AdListener's
            // empty defaults, so the caller never hears them.
            admobInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    adListener.onAdLeftApplication();
                }

                @Override
                public void onAdClosed() {
                    // The reload runs before the caller is told, so it starts even if the caller's
                    // onAdClosed throws.
                    AdHelper.admobInterstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build());
                    adListener.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // Each load failure issues another request straight away, for as long as this
                    // listener is installed.
                    AdHelper.admobInterstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build());
                    adListener.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    adListener.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    adListener.onAdOpened();
                }
            });
            admobInterstitialAd.show();
            return;
        }
        // Not ready yet: start loading and report the failure to the caller
        admobInterstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build());
        // Reported synchronously with code 1, before the load just started can finish, so the
        // caller does not wait on this attempt.
        adListener.onAdFailedToLoad(1);
    }

    /**
     * True only when the connectivity service exists, an active network is reported, and that
     * network is both available and connected. It uses the application context from MyApplication,
     * so it needs no caller context.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null || (activeNetworkInfo = connectivityManager.getActiveNetworkInfo()) == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Same flow as showNativeAd, but with the native banner layout. It has no body or media view,
     * places AdChoices in a RelativeLayout, and makes the title and button the clickable views.
     */
    public static void showNativeBannerAd(final Context context, final ViewGroup viewGroup, final NativeAdListener nativeAdListener) {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, "YOUR_FB_NATIVE_BANNER_PLACEMENT_ID");
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    nativeAdListener.onError(ad, adError);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (nativeBannerAd != ad) {
                        nativeAdListener.onAdLoaded(ad);
                    }
                    nativeBannerAd.unregisterView();
                    View adLayout = LayoutInflater.from(context).inflate(R.layout.native_banner_ad_unit, viewGroup, false);
                    viewGroup.addView(adLayout);
                    viewGroup.setVisibility(View.VISIBLE);
                    ((RelativeLayout) adLayout.findViewById(R.id.ad_choices_container)).addView(new AdChoicesView(context, nativeBannerAd, true), 0);
                    TextView titleView = adLayout.findViewById(R.id.native_ad_title);
                    TextView socialContextView = adLayout.findViewById(R.id.native_ad_social_context);
                    TextView sponsoredLabelView = adLayout.findViewById(R.id.native_ad_sponsored_label);
                    AdIconView adIconView = adLayout.findViewById(R.id.native_icon_view);
                    Button button = adLayout.findViewById(R.id.native_ad_call_to_action);
                    button.setText(nativeBannerAd.getAdCallToAction());
                    button.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    titleView.setText(nativeBannerAd.getAdvertiserName());
                    socialContextView.setText(nativeBannerAd.getAdSocialContext());
                    sponsoredLabelView.setText(nativeBannerAd.getSponsoredTranslation());
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(titleView);
                    clickableViews.add(button);
                    // Unlike showNativeAd, the inflated layout rather than the whole container is
                    // registered, with the icon view as the ad's image.
                    nativeBannerAd.registerViewForInteraction(adLayout, adIconView, clickableViews);
                    nativeAdListener.onAdLoaded(ad);
                } catch (Exception ignored) {
                }
            }
        });
        nativeBannerAd.loadAd();
    }
}
