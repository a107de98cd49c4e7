/*
 * Shows the tutorial pages in a ViewPager; the close image finishes the activity, and setPage
 * moves to a page with a smooth scroll.
 */
package com.callafen.halas;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.callafen.halas.adapter.pager.TutorialViewPagerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tutorial)
public class TutorialActivity extends AppCompatActivity {
    @ViewById
    ViewPager viewPager;

    @AfterViews
    void afterViews() {
        TutorialViewPagerAdapter adapter = new TutorialViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    @Click
    void imageViewClear() {
        finish();
    }

    public void setPage(int page) {
        viewPager.setCurrentItem(page, true);
    }
}
