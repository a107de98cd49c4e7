/*
 * Gives a ViewPager two pages, each a new TutorialFragment told through its arguments which page
 * it is.
 */
package com.callafen.halas.adapter.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.callafen.halas.fragment.TutorialFragment;

/**
 * The two tutorial pages.
 */
public class TutorialViewPagerAdapter extends FragmentPagerAdapter {

    public TutorialViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        // Arguments survive recreation of the fragment, unlike constructor values; the position
        // here is 0 or 1.
        args.putInt("page", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
