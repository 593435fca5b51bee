/*
 * Hosts an audio picker with two ViewPager tabs, a MusicFragment list and the FileSelectFragment
 * folder browser, and previews the chosen track through the AudioPlayer singleton. Either tab
 * reports a choice through a callback that stores selectedPath and updates the name shown, and the
 * browser's choice also starts a preview. The add-music card pauses playback, shows an
 * interstitial and then opens the cutter activity with request code 4444. When the cutter returns
 * result true, this activity finishes with result true as well. On the file tab, back presses go
 * to the browser's navigateBack instead of closing the screen.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.material.tabs.TabLayout;

import dravotix.photo.animation.effect.photoeditor.appdata.Utill.AdHelper;
import dravotix.photo.animation.effect.photoeditor.appdata.Utill.FontHelper;

import media.audio.player.AudioPlayer;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

/**
 * Implements the callbacks of both tabs and of WaveformView; the waveform callbacks have empty
 * bodies, so waveform scroll and layout events change nothing here.
 */
@SuppressLint("WrongConstant")
public class audio_activity_tab extends AppCompatActivity implements MusicFragment.PlaybackListener,
        MusicItemListener, FileSelectFragment.OnFileSelectedListener,
        WaveformView.WaveformListener {

    CardView addMusicCard;
    ImageView pauseIcon;
    ViewPager viewPager;
    TabLayout tabs;
    /**
     * Path of the last chosen track; null when none was chosen or the player could not open it,
     * and the add-music card checks it before leaving.
     */
    String selectedPath;
    Context activity;
    private TextView musicNameText;
    ImageView playIcon;
    ProgressBar progressBar;
    SeekBar seekBar;
    private RelativeLayout adContainer;
    TextView leftPointerText, rightPointerText;
    /**
     * Both fragment fields are set by TabPagerAdapter's constructor, so they stay null until
     * onCreate builds the adapter.
     */
    MusicFragment musicFragment;
    FileSelectFragment fileFragment;
    WaveformView waveform;

    public audio_activity_tab() {
        Boolean.valueOf(false);
    }

    @Override
    public void onScrollEnd() {

    }

    @Override
    public void onWaveformLayout() {

    }


    /**
     * Releases whatever the singleton was playing before opening path; a failure in release is
     * only logged, so the new track is still tried.
     */
    private void preparePlayer(String path) {
        try {
            AudioPlayer.getInstance().release();
        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            AudioPlayer player = AudioPlayer.getInstance();
            // The same singleton is rebound to this activity's views on every selection; a track
            // the player cannot open is not kept as the selection, and the user is told.
            player.init(this, Uri.parse(path));
            player.setPlayView(playIcon);
            player.setPauseView(pauseIcon);
            player.setSeekBar(seekBar);
            player.setElapsedTimeView(leftPointerText);
            player.setTotalTimeView(rightPointerText);
            AudioPlayer.getInstance().play();
        } catch (Exception e) {
            e.printStackTrace();
            selectedPath = null;
            Toast.makeText(activity, R.string.read_error, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Tries ad formats in order: a native ad first, an AdMob banner added to the container when
     * the native ad reports an error, and nothing more when the banner fails, since loadAds(false,
     * false) does nothing. An exception thrown during the call hides the container.
     */
    private void loadAds(boolean fb, boolean admob) {
        try {
            if (fb) {
                AdHelper.showNativeAd(this, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAds(false, true);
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
            } else if (admob) {
                adContainer.addView(AdHelper.createBannerAd(this, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        loadAds(false, false);
                    }
                }));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Walks the TabLayout's first child, its tab strip, then each tab view, and sets the app
     * typeface on every TextView found; the ViewGroup casts need the tabs to be added first, which
     * onCreate does.
     */
    private void applyTabFont() {
        ViewGroup tabStrip = (ViewGroup) tabs.getChildAt(0);
        int tabsCount = tabStrip.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(j);
            int tabChildsCount = tabView.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = tabView.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(FontHelper.getTypeface(activity));
                }
            }
        }
    }


    @Override
    public void onFileSelected(String path, int index) {
        musicNameText.setText(Uri.parse(path).toString());
        selectedPath = path;

        preparePlayer(selectedPath);
    }

    @Override
    public void onMusicSelected(String name, String path, int pos, int clickType) {
        Log.e("---d1", "" + name);
        Log.e("---d2", "" + path);
        selectedPath = path;
        musicNameText.setText(name);
        if (clickType == 0) {
            preparePlayer(path);
        } else if (clickType == 1) {
            resetSelection();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 4444) {
            if (data.getBooleanExtra("result", false)) {
                Intent intent = new Intent();
                intent.putExtra("result", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    @Override
    public void onScrollStart(float v) {

    }

    @Override
    public void onScrollMove(float v) {

    }

    @Override
    public void onFling(float v) {

    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 1) {
            if (fileFragment != null) {
                fileFragment.navigateBack();
            }
            return;
        }

        AudioPlayer.getInstance().pause();
        AudioPlayer.getInstance().release();
        Intent intent = new Intent();
        intent.putExtra("result", false);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_tab);
        activity = this;
        new Handler();
        waveform = findViewById(R.id.waveform);
        waveform.setListener(this);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("result", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        progressBar = findViewById(R.id.progress_bar1);
        seekBar = findViewById(R.id.seekbar_music);
        pauseIcon = findViewById(R.id.iv_music_pause);
        playIcon = findViewById(R.id.iv_play);
        addMusicCard = findViewById(R.id.card_add_music);
        tabs = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);

        leftPointerText = findViewById(R.id.left_pointer_music);
        musicNameText = findViewById(R.id.lltxtmusicname);
        rightPointerText = findViewById(R.id.right_pointer_music);

        // The pager's page count is read from the tab count, so both tabs must be added before the
        // adapter is built; the two listeners keep the pager and the tabs in step in both
        // directions.
        TabLayout.Tab musicTab = tabs.newTab();
        musicTab.setText("Music");
        tabs.addTab(musicTab);
        TabLayout.Tab fileTab = tabs.newTab();
        fileTab.setText("File Manager");
        tabs.addTab(fileTab);
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabs.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
        applyTabFont();
        addMusicCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPath == null) {
                    Toast.makeText(activity, "Please Select Audio File", Toast.LENGTH_SHORT).show();
                } else {
                    AudioPlayer.getInstance().pause();
                    // The file name is the text after the last slash, e.g.
                    // "/storage/emulated/0/Music/a.mp3" gives "a.mp3"; it goes to the cutter with
                    // the full path as "pos".
                    final String name = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
                    // The cutter opens the same way after the ad is closed or after it fails to
                    // load, so a missing ad does not block the flow.
                    AdHelper.showAdmobInterstitial(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Intent intent = new Intent(audio_activity_tab.this, Crop_cutteraudio_activity.class);
                            intent.putExtra("pos", selectedPath);
                            intent.putExtra("name", name);
                            startActivityForResult(intent, 4444);
                        }

                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(audio_activity_tab.this, Crop_cutteraudio_activity.class);
                            intent.putExtra("pos", selectedPath);
                            intent.putExtra("name", name);
                            startActivityForResult(intent, 4444);
                        }
                    });
                }
            }
        });

        adContainer = findViewById(R.id.adView);
        // Ads start with the native format only when a network is available; otherwise the
        // container is left as laid out.
        if (AdHelper.isNetworkAvailable()) {
            loadAds(true, false);
        }
    }

    /**
     * Creates both fragments in its constructor, with this activity as their listener, and getItem
     * returns those same instances; positions other than 0 and 1 give null.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        int pageCount;

        public TabPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            musicFragment = new MusicFragment(audio_activity_tab.this);
            fileFragment = new FileSelectFragment(audio_activity_tab.this);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page request hides the loading bar.
            progressBar.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    return musicFragment;
                case 1:
                    return fileFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    private void resetSelection() {

    }


    @Override
    public void onDestroy() {
        AudioPlayer.getInstance().pause();
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }
}
