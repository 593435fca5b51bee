/*
 * Hosts the creations screen: a tab strip over a ViewPager whose only page is a
 * CreationVideoFragment titled "Slideshow Videos". The page shown first comes from the "index"
 * intent extra, 0 by default, and back navigation finishes this screen and opens the dashboard.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.CreationTab;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dravotix.photo.animation.effect.photoeditor.appdata.Activity.DashboardActivity;

import java.util.ArrayList;

import photoslideshowwithmusic.musiceffect.videomaker.musicphotoeffect.photoslideshow.particle.ly.videostatusmaker.photovideomaker.R;

public class My_Creation_Activity extends AppCompatActivity {
    TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList();
    private int startIndex;
    private ArrayList<String> titles = new ArrayList();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my__creation);

        this.startIndex = getIntent().getIntExtra("index", 0);
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);

        this.fragments.add(new CreationVideoFragment());
        this.titles.add("Slideshow Videos");
        // The fragment and title lists are handed over by reference and paired by index, so every
        // fragment added needs a title at the same position.
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this.fragments, this.titles);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter must
        // be set before this call.
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.viewPager.setCurrentItem(this.startIndex);
    }

}
