/*
 * Supplies the pager with prebuilt fragments and their tab titles from two lists paired by index.
 * getCount follows the fragments list, so titles needs at least as many entries, and getItem
 * returns the stored instance rather than creating a new fragment.
 */
package dravotix.photo.animation.effect.photoeditor.appdata.CreationTab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList();
    private ArrayList<String> titles = new ArrayList();

    public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }
}
