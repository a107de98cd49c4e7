/*
 * Pager adapter that turns image URLs into MediaFragment_ pages, giving each page the whole list,
 * its position and the preview flag as arguments. It accepts either ready URL strings or Media
 * objects and converts Media to normal or big URLs depending on preview mode.
 */
package com.callafen.halas.gallery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.callafen.halas.model.Media;

import java.util.ArrayList;

public class MediaViewPager extends FragmentStatePagerAdapter {
    ArrayList<String> images;
    Context context;
    boolean isPreview;

    public MediaViewPager(FragmentManager fm, Context context, ArrayList<String> images, boolean isPreview) {
        super(fm);
        this.images = images;
        this.isPreview = isPreview;
    }

    public MediaViewPager(FragmentManager fm, Context context, Media[] images, boolean isPreview) {
        super(fm);
        // prepareImages reads isPreview, so it must be set first
        this.isPreview = isPreview;
        this.images = prepareImages(images);
    }

    /**
     * Null input gives null, so getCount then reports one page; a Media array maps each item to
     * its normal URL in preview mode and its big URL otherwise.
     */
    ArrayList<String> prepareImages(Object object) {
        if(object == null) {
            return null;
        }

        ArrayList<String> images = new ArrayList<>();
        if(object instanceof ArrayList) {
            images = ((ArrayList<String>)object);
        } else if(object instanceof Media[]) {
            for (Media media : ((Media[]) object)) {
                images.add(isPreview ? media.normal() : media.big());
            }
        }

        return images;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        if (images != null) {
            bundle.putStringArrayList("images", images);
        }
        bundle.putInt("page", position);
        bundle.putBoolean("isPreview", isPreview);
        Fragment fragment = new MediaFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // At least one page is reported, so a null or empty list still yields one fragment, which
        // finds no image and shows the empty display.
        return images != null && images.size() > 0 ? images.size() : 1;
    }
}
