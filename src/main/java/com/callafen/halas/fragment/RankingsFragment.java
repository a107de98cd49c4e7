/*
 * Hosts the ranking pages in a ViewPager with a TabLayout bound to it, and opens on the tab index
 * passed in the "tab" argument when one is given.
 */
package com.callafen.halas.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.callafen.halas.R;
import com.callafen.halas.adapter.pager.RankingViewPagerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_rankings)
public class RankingsFragment extends Fragment {

    @ViewById
    ViewPager viewPager;

    @ViewById
    TabLayout tabLayout;

    @AfterViews
    void afterViews() {
        viewPager.setAdapter(new RankingViewPagerAdapter(getActivity(), getChildFragmentManager()));
        // Keeps up to four pages on each side of the current one alive, so their views are kept
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);

        if(getArguments() != null && getArguments().containsKey("tab")) {
            viewPager.setCurrentItem(getArguments().getInt("tab"));
        }
    }
}
