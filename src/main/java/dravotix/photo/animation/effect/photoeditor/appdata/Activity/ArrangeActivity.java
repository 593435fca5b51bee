/*
 * Shows the images already selected in the shared MyApplication in a three-column grid where they
 * can be reordered by dragging, then moves on to PreviewActivity. onCreate wires the views, marks
 * the application as arranging, builds the grid through setupRecyclerView and, when a network is
 * available, loads an ad into the ad slot. This activity is handed to the adapter as its
 * DragStartListener, and drags are carried out by an ItemTouchHelper built on
 * ArrangeTouchCallback. The OK button clears the arranging flag and goes through an interstitial
 * before opening the preview and finishing this screen.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

import slideshow.photo.video.editor.app.core.adapter.ArrangeAdapter;
import slideshow.photo.video.editor.app.core.adapter.ArrangeTouchCallback;
import slideshow.photo.video.editor.app.core.adapter.DragStartListener;
import d.a.a.a.a.b.b.ImageItem;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.MyApplication;

import java.util.ArrayList;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

@SuppressLint({"WrongConstant"})
public class ArrangeActivity extends AppCompatActivity implements DragStartListener {
    // Ad slot from R.id.adView; it must be found in onCreate before loadAd runs, since loadAd adds
    // ads to it or hides it.
    private RelativeLayout adContainer;
    ImageView okButton;
    RecyclerView recyclerView;
    MyApplication app;
    ProgressBar progressBar;
    private ArrangeAdapter adapter;
    private ItemTouchHelper touchHelper;
    // Starts empty, is replaced by the application's selected-image list in setupRecyclerView, and
    // is re-read from the adapter whenever a drag starts.
    private ArrayList<ImageItem> items = new ArrayList<>();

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
                        // Passing false for loadNative means this retry can only produce a banner,
                        // never a second native request.
                        ArrangeActivity.this.loadAd(false, true);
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
                        // Both flags false makes loadAd do nothing, so a failed banner ends the
                        // chain without another request.
                        ArrangeActivity.this.loadAd(false, false);
                    }
                }));
            }
        } catch (Exception e) {
            // Any exception while building or adding an ad hides the whole ad slot.
            this.adContainer.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        // Three columns, vertical scrolling, not reversed.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.items = this.app.getSelectedImages();
        this.adapter = new ArrangeAdapter(this, this, this.items);
        this.adapter.setEditable(false);
        this.recyclerView.setAdapter(this.adapter);
        // The touch callback wraps the same adapter, so drag moves act on the adapter's list;
        // attaching binds the helper's gestures to this grid.
        this.touchHelper = new ItemTouchHelper(new ArrangeTouchCallback(this.adapter));
        this.touchHelper.attachToRecyclerView(this.recyclerView);
    }

    private void openPreviewAfterAd() {
        // The preview opens from both the closed and the failed-to-load callbacks, so the user
        // moves on whether or not the interstitial appears; finish removes this screen from the
        // back stack.
        AdHelper.showAdmobInterstitial(new AdListener() {
            @Override
            public void onAdClosed() {
                ArrangeActivity.this.startActivity(new Intent(ArrangeActivity.this, PreviewActivity.class));
                ArrangeActivity.this.finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ArrangeActivity.this.startActivity(new Intent(ArrangeActivity.this, PreviewActivity.class));
                ArrangeActivity.this.finish();
            }
        });
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder viewHolder) {
        try {
            this.touchHelper.startDrag(viewHolder);
            // Keeps items pointing at the adapter's current list after a drag begins; any
            // exception is printed and ignored.
            this.items = this.adapter.getItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void proceedAfterSave() {
        // Undoes the flag that onCreate set, then continues through the interstitial.
        this.app.isArranging = false;
        openPreviewAfterAd();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_arrange);
        // The memory cache is cleared here, while clearDiskCache runs on its own thread because
        // Glide does not allow clearing the disk cache on the main thread.
        com.bumptech.glide.Glide.get(this).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.bumptech.glide.Glide.get(ArrangeActivity.this).clearDiskCache();
            }
        }).start();
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrangeActivity.this.finish();
            }
        });
        this.okButton = (ImageView) findViewById(R.id.imgOk);
        this.progressBar = (ProgressBar) findViewById(R.id.ProgressBarsaveData);
        this.okButton.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        // Swapping the button for the progress bar stops repeat taps while the interstitial is
        // pending; onResume restores both.
        this.okButton.setOnClickListener(view -> {
            this.okButton.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            proceedAfterSave();
        });
        // app must be assigned before setupRecyclerView, which reads the selected images from it.
        this.app = MyApplication.getInstance();
        this.app.isArranging = true;
        this.recyclerView = (RecyclerView) findViewById(R.id.rvVideoAlbum);
        setupRecyclerView();
        this.adContainer = (RelativeLayout) findViewById(R.id.adView);
        // Without a network no ad is requested and the slot is left as inflated.
        if (AdHelper.isNetworkAvailable()) {
            loadAd(true, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the button and progress bar each time the screen returns to the front, undoing
        // what the OK click changed.
        this.okButton.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }
}
