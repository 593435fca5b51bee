/*
 * Plays one saved video, whose path comes in the "filepath" intent extra, and shows a seek bar,
 * elapsed and total time labels, a fading play/pause button and share buttons. onCreate binds
 * views, loads the video and registers listeners, in that order, because each later step uses the
 * fields the earlier one filled. While the video plays, a Runnable on the handler re-posts itself
 * every 100 ms to copy the player position into the seek bar and labels. onVideoPlay starts that
 * loop; pausing, dragging the seek bar, completion and destruction remove it. Ads are loaded into
 * a container at the bottom of onCreate, and only when the network is available.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.Vieww.MyVideoView;

import java.io.File;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/**
 * The activity itself is the play/pause, click and seek bar listener, so every control's callback
 * is handled by the methods of this one class.
 */
@SuppressLint("WrongConstant")
public class VideoViewActivity extends AppCompatActivity implements MyVideoView.VideoPlaybackListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    ImageView backButton, creationButton;
    TextView pathText;
    private MyVideoView videoView;
    private SeekBar seekBar;
    /**
     * Position in milliseconds, written on each progress tick and pushed into the seek bar, whose
     * maximum is the duration in milliseconds.
     */
    private int currentPosition;
    private ImageView playPauseButton, whatsappButton, facebookButton, instagramButton;
    private TextView currentTimeText;
    private TextView durationText;
    private String videoPath;
    /**
     * Created while the activity is being built on the main thread, so posted runnables run there
     * and may update views.
     */
    private Handler handler = new Handler();
    private Runnable progressUpdater = new ProgressUpdater();
    /**
     * Set by the completion listener and cleared when playback is started from onClick; while it
     * is true, ProgressUpdater stops re-posting itself.
     */
    private boolean playbackCompleted;
    private Long elapsedMillis = 0L;
    /**
     * Looked up near the end of onCreate, so loadAd must not run before that lookup.
     */
    private RelativeLayout adContainer;

    // Tries the native ad first and falls back to a banner when it fails.
    private void loadAd(boolean isNative, boolean isAdmob){
        // Native ad errors call loadAd(false, true) for a banner. A banner load failure calls
        // loadAd(false, false), which matches neither branch, so the fallback chain ends there.
        try {
            if (isNative) {
                AdHelper.showNativeAd(this, adContainer, new NativeAdListener() {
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
            } else if (isAdmob) {
                adContainer.addView(AdHelper.createBannerAd(this, new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadAd(false, false);
                    }
                }));
            }
        }catch (Exception e){
            // Any exception while building or attaching an ad hides the whole container.
            adContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Needs bindViews to have run first; otherwise the button and video fields are still null.
     */
    private void setListeners() {
        this.videoView.setOnPlayPauseListner(this);
        this.videoView.setOnPreparedListener(new PreparedListener());
        // The row clicker, the play/pause icon and the video surface all share the same toggle
        // branch in onClick.
        this.findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        this.findViewById(R.id.iv_more).setOnClickListener(this);
        this.instagramButton.setOnClickListener(this);
        this.facebookButton.setOnClickListener(this);
        this.whatsappButton.setOnClickListener(this);
        this.videoView.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.videoView.setOnCompletionListener(new PlaybackCompletionListener());
    }

    private void bindViews() {
        this.backButton = (ImageView) this.findViewById(R.id.ivBack);
        this.creationButton = (ImageView) this.findViewById(R.id.ivCreation);
        this.videoView = (MyVideoView) this.findViewById(R.id.videoView);
        this.currentTimeText = (TextView) this.findViewById(R.id.tvDuration1);
        this.durationText = (TextView) this.findViewById(R.id.tvDuration);
        this.playPauseButton = (ImageView) this.findViewById(R.id.ivPlayPause);
        this.seekBar = (SeekBar) this.findViewById(R.id.sbVideo);
        this.whatsappButton = (ImageView) this.findViewById(R.id.iv_whatsapp);
        this.facebookButton = (ImageView) this.findViewById(R.id.iv_facebook);
        this.instagramButton = (ImageView) this.findViewById(R.id.iv_instagram);

        pathText = (TextView) findViewById(R.id.creationpth);
    }

    private void loadVideo() {
        // getStringExtra returns null when the extra is missing, and new File(null) throws
        // NullPointerException, so the launching intent must supply "filepath".
        this.videoPath = (new File(this.getIntent().getStringExtra("filepath"))).getAbsolutePath();
        new File(this.videoPath);
        // Preparation runs asynchronously; the seek bar maximum and time labels are set later in
        // PreparedListener.
        this.videoView.setVideoPath(this.videoPath);
        this.pathText.setText("Path : " + this.videoPath);
    }

    // Converts a percentage of the duration into a millisecond position on whole seconds.
    public int toSeekPosition(int percent, int durationMs) {
        double percentValue = percent;
        // Integer division drops the sub-second part before the percentage is applied. Example: 50
        // percent of 125500 ms gives 125 s, then 62.5, cast to 62, then 62000 ms. The cast binds
        // before the multiplication, so the result is always a whole number of seconds.
        double durationSeconds = durationMs / 1000;
        percentValue = percentValue / 100.0D * durationSeconds;
        return (int) percentValue * 1000;
    }

    public String formatTime(long millis) {
        // Anything under one second, including negative values, is shown as "00:00".
        if (millis < 1000L) {
            return String.format("%02d:%02d", 0, 0);
        } else {
            // Example: 3725000 ms is 3725 s, so 1 hour, 125 s left, 2 minutes and 5 seconds,
            // giving "01:02:05". 59999 ms gives 59 s and "00:59".
            long totalSeconds = millis / 1000L;
            long hours = totalSeconds / 3600L;
            long remainingSeconds = totalSeconds - hours * 3600L;
            long minutes = remainingSeconds / 60L;
            long seconds = totalSeconds - (hours * 3600L + minutes * 60L);
            // The hours field appears only from one hour upward, so the label changes width at
            // that point.
            if (hours == 0L) {
                return String.format("%02d:%02d", minutes, seconds);
            } else {
                return String.format("%02d:%02d:%02d", hours, minutes, seconds);
            }
        }
    }

    public void shareVideo(File file, String packageName) {
        try {

            // Below API 24 a plain file URI is shared. From API 24 on, exposing a file URI to
            // another app throws, so a FileProvider content URI is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("video/*");
                i.setPackage(packageName);
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                i.putExtra(Intent.EXTRA_TEXT, "Downlaod App :https://play.google.com/store/apps/details?id=" + this.getPackageName());
                startActivity(i);
            } else {
                // The authority string must match the FileProvider the app declares, or
                // getUriForFile throws IllegalArgumentException.
                Uri videoUri = FileProvider.getUriForFile(this, "photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.fileprovider", file);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("video/*");
                i.setPackage(packageName);
                // The receiving app can read the content URI only because of this grant.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                i.putExtra(Intent.EXTRA_STREAM, videoUri);
                i.putExtra(Intent.EXTRA_TEXT, "Downlaod App :https://play.google.com/store/apps/details?id=" + this.getPackageName());
                startActivity(i);

            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "This App is not installed ", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void startProgressUpdates() {
        try {
            // Removing any pending tick first keeps a single update chain, so repeated play events
            // do not stack loops.
            this.handler.removeCallbacks(this.progressUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first tick comes 100 ms after start; after that, ProgressUpdater re-posts itself.
        this.handler.postDelayed(this.progressUpdater, 100L);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, DashboardActivity.class);
        // CLEAR_TOP removes the activities above an existing dashboard instance instead of
        // stacking a new one on them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // The file object is built on every click, including play/pause clicks that do not use it.
        File videoFile = new File(videoPath);
        String packageName;

        switch (view.getId()) {
            case R.id.list_item_video_clicker:
            case R.id.ivPlayPause:
            case R.id.videoView:
                // This branch only toggles the player. The updater and button animation are
                // handled in onVideoPlay and onVideoPause.
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                    return;
                }
                this.videoView.start();
                // Clearing the flag after a completion lets ProgressUpdater keep re-posting once
                // it is started again.
                this.playbackCompleted = false;
                return;
            // Each social button sends to one fixed package; if that app is missing, shareVideo
            // shows a toast.
            case R.id.iv_instagram: {
                packageName = "com.instagram.android";
                shareVideo(videoFile, packageName);
                return;
            }

            case R.id.iv_whatsapp: {
                packageName = "com.whatsapp";
                shareVideo(videoFile, packageName);
                return;
            }

            case R.id.iv_facebook: {
                packageName = "com.facebook.katana";
                shareVideo(videoFile, packageName);
                return;
            }

            case R.id.iv_more: {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("video/*");
                        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                        i.putExtra(Intent.EXTRA_TEXT, "Download App :  https://play.google.com/store/apps/details?id=" + this.getPackageName() + "\n\n");
                        startActivity(Intent.createChooser(i, "Share Video using"));

                    } else {
                        Uri videoUri = FileProvider.getUriForFile(this, "photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.fileprovider", videoFile);
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("video/*");
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.putExtra(Intent.EXTRA_STREAM, videoUri);
                        // On API 24 and above the shared text also carries the app name from
                        // resources.
                        i.putExtra(Intent.EXTRA_TEXT, "\n" + this.getResources().getString(R.string.app_name) + ",\n Download Now :  https://play.google.com/store/apps/details?id=" + this.getPackageName() + "\n\n");
                        startActivity(Intent.createChooser(i, "Share Video using"));

                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_video_new);
        this.bindViews();
        this.loadVideo();
        this.setListeners();
        backButton.setOnClickListener(v -> {
            onBackPressed();
        });
        this.creationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the interstitial and failing to load it both open the creation screen
                // and finish this activity, so navigation happens in either case.
                AdHelper.showAdmobInterstitial(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(VideoViewActivity.this, CreationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Intent intent = new Intent(VideoViewActivity.this, CreationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });

        adContainer = (RelativeLayout) findViewById(R.id.adView);
        // Starts with the native ad; loadAd handles the banner fallback.
        if (AdHelper.isNetworkAvailable())
            loadAd(true,false);
    }


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        // Stopping the player and removing the pending tick keeps the runnable from touching views
        // after the activity is destroyed.
        this.videoView.stopPlayback();
        this.handler.removeCallbacks(this.progressUpdater);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground and does not resume by
        // itself.
        this.videoView.pause();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Updates stop while the thumb is dragged, so ticks do not move it under the user's
        // finger.
        this.handler.removeCallbacks(this.progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        this.handler.removeCallbacks(this.progressUpdater);
        this.currentPosition = this.toSeekPosition(bar.getProgress(), this.videoView.getDuration());
        // The seek bar maximum is the duration in ms, so progress is used directly as the target
        // position in ms.
        this.videoView.seekTo(bar.getProgress());
        // Updates restart only if the video is still playing; when paused, the labels keep their
        // old values until the next play.
        if (this.videoView.isPlaying()) {
            this.startProgressUpdates();
        }

    }

    @Override
    public void onVideoPause() {
        if (this.handler != null && this.progressUpdater != null) {
            this.handler.removeCallbacks(this.progressUpdater);
        }

        // Fades the button in over 500 ms. FillAfter keeps the final full opacity once the
        // animation ends.
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(500L);
        animation.setFillAfter(true);
        this.playPauseButton.startAnimation(animation);
        animation.setAnimationListener(new PlayButtonShowListener());
    }

    @Override
    public void onVideoPlay() {
        this.startProgressUpdates();
        // Fades the button out over 500 ms, and PlayButtonHideListener makes it invisible when the
        // fade ends.
        AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(500L);
        animation.setFillAfter(true);
        this.playPauseButton.startAnimation(animation);
        animation.setAnimationListener(new PlayButtonHideListener());
    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer player) {
            try {
                // Moves playback to the 100 ms mark before the user starts it.
                player.seekTo(100);
                // Setting the maximum to the duration in ms makes seek bar progress and player
                // position share the same unit.
                VideoViewActivity.this.seekBar.setMax(player.getDuration());
                VideoViewActivity.this.toSeekPosition(player.getDuration(), player.getDuration());
                VideoViewActivity.this.currentTimeText.setText(VideoViewActivity.this.formatTime(player.getCurrentPosition()));
                VideoViewActivity.this.durationText.setText(VideoViewActivity.this.formatTime(player.getDuration()));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer player) {
            // The flag stops the update loop, and both labels are set to the full duration.
            VideoViewActivity.this.playbackCompleted = true;
            VideoViewActivity.this.handler.removeCallbacks(VideoViewActivity.this.progressUpdater);
            VideoViewActivity.this.currentTimeText.setText(VideoViewActivity.this.formatTime(player.getDuration()));
            VideoViewActivity.this.durationText.setText(VideoViewActivity.this.formatTime(player.getDuration()));
        }
    }

    class PlayButtonHideListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            // After the fade out, the button is made INVISIBLE, so it keeps its layout space.
            VideoViewActivity.this.playPauseButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The button is made visible at the start, so the fade out is seen even if it was
            // hidden before.
            VideoViewActivity.this.playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    class PlayButtonShowListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The button is made visible so the fade in can be seen after a previous hide.
            VideoViewActivity.this.playPauseButton.setVisibility(View.VISIBLE);
        }
    }

    class ProgressUpdater implements Runnable {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void run() {
            // When playback has completed, the run returns without re-posting, which ends the
            // loop.
            if (!VideoViewActivity.this.playbackCompleted) {
                VideoViewActivity.this.currentPosition = VideoViewActivity.this.videoView.getCurrentPosition();

                VideoViewActivity activity = VideoViewActivity.this;
                activity.elapsedMillis = activity.elapsedMillis + 100L;
                VideoViewActivity.this.currentTimeText.setText(VideoViewActivity.this.formatTime(VideoViewActivity.this.videoView.getCurrentPosition()));
                VideoViewActivity.this.durationText.setText(VideoViewActivity.this.formatTime(VideoViewActivity.this.videoView.getDuration()));
                // The seek bar maximum is the duration in ms, so the position in ms maps straight
                // onto progress.
                VideoViewActivity.this.seekBar.setProgress(VideoViewActivity.this.currentPosition);
                // Re-posting itself every 100 ms keeps the loop going until callbacks are removed
                // or playback completes.
                VideoViewActivity.this.handler.postDelayed(this, 100L);
            }

        }
    }

}
