/*
 * Shows a fullscreen splash, starts ad setup and preloading, and four seconds later moves on to
 * the dashboard, waiting for an AdMob interstitial only when the network is available.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/**
 * Always ends at DashboardActivity and finishes the splash, whether the interstitial closes, fails, or
 * there is no network.
 */
public class SplashActivity extends AppCompatActivity {
    public void navigateToMain() {

        // With a network, the move waits for the interstitial to close or fail; without one, it
        // happens at once.
        if (AdHelper.isNetworkAvailable()) {
            AdHelper.showAdmobInterstitial(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int errCode) {
                    startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
                    finish();

                }

            });
        } else {

            startActivity(new Intent(SplashActivity.this, DashboardActivity.class));
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        MyApplication.initAds();
        MyApplication.preloadAds();
        // The Handler is bound to the main looper, so navigateToMain runs on the UI thread 4000 ms
        // after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                navigateToMain();
            }
        }, 4000);
    }
}
