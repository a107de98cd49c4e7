/*
 * Supplies the three ranking pages to a ViewPager. TITLES fixes both the page count and each tab's
 * title, while getItem maps the same positions to new fragments, so the two must stay in the same
 * order.
 */
package com.callafen.halas.adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.callafen.halas.R;
import com.callafen.halas.fragment.RankingCityFragment_;
import com.callafen.halas.fragment.RankingInvolvmentFragment_;
import com.callafen.halas.fragment.RankingUserFragment_;

/**
 * Ranking tabs: cities, involvement, users.
 */
public class RankingViewPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.ranking_cities, R.string.ranking_involve,
            R.string.ranking_users};

    private final Context context;

    public RankingViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
        // Position 2, and any other value, falls to the default user page.
        switch (position) {
            case 0:
                return new RankingCityFragment_();
            case 1:
                return new RankingInvolvmentFragment_();
            default:
                return new RankingUserFragment_();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes TITLES directly, so a position outside 0..2 throws.
        return context.getString(TITLES[position]);
    }
}
