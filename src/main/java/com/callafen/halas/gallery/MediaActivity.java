/*
 * Full-screen gallery that pages through the image URLs passed in the images extra, one
 * MediaFragment page per URL, in full rather than preview mode.
 */
package com.callafen.halas.gallery;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import com.callafen.halas.util.ViewPagerFix;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_media")
public class MediaActivity extends AppCompatActivity {

    @Extra
    ArrayList<String> images;

    @ViewById
    ViewPagerFix viewpager;

    MediaViewPager adapter;

    @AfterViews
    void afterViews() {

        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }

        adapter = new MediaViewPager(getSupportFragmentManager(), this, images, false);
        viewpager.setAdapter(adapter);
    }
}
