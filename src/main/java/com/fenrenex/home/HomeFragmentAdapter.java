package com.fenrenex.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenrenex.base.BaseFragment;

import java.util.ArrayList;

/**
 * Pages a fixed list of fragments; the titles (may be null) are the page titles a TabLayout takes.
 */
public class HomeFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseFragment> fragments;
    private String[] titles;

    /**
     * When titles is given it needs at least as many entries as fragments, or getPageTitle throws.
     */
    public HomeFragmentAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instances every time. The list must not change while the adapter is
        // used.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? null : titles[position];
    }
}
