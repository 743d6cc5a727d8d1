package com.velsaria.awestuner.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of pages, one fragment per page in list order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> pages;

    public FragmentAdapter(FragmentManager fragmentManager, ArrayList<Fragment> pages) {
        super(fragmentManager);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
