/*
 * Sets up two app-wide clients once, when the process starts. The Universal Image Loader gets
 * default display options that every image request inherits. The Simple Facebook client gets the
 * app id and namespace from string resources and asks only for the email permission. The image
 * loader must be initialised here, before any screen calls ImageLoader.getInstance() to show an
 * image.
 */
package com.callafen.halas;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.utils.Utils;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Permission[] permissions = new Permission[] {
                Permission.EMAIL,
        };

        // Every image shows the same loading drawable while it loads, when loading fails and when
        // its URI is empty. RGB_565 stores two bytes per pixel instead of four.
        DisplayImageOptions.Builder display = new DisplayImageOptions.Builder();
        display.cacheInMemory(true);
        display.cacheOnDisc(true);
        display.showImageOnFail(R.drawable.bg_loading);
        display.showImageForEmptyUri(R.drawable.bg_loading);
        display.showImageOnLoading(R.drawable.bg_loading);
        display.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        display.bitmapConfig(Bitmap.Config.RGB_565);

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this.getApplicationContext());
        builder.defaultDisplayImageOptions(display.build());
        // Keeps only one decoded size of each image in memory. The weak cache lets the garbage
        // collector reclaim bitmaps when memory runs low.
        builder.denyCacheImageMultipleSizesInMemory();
        // Loader threads run two steps below normal priority (5 - 2 = 3), four at a time. LIFO
        // fetches the most recently requested image first.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        builder.threadPoolSize(4);
        builder.memoryCache(new WeakMemoryCache());
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(builder.build());

        // Set your Facebook App Id
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.facebook_app_id))
                .setNamespace(getString(R.string.facebook_app_namespace))
                .setPermissions(permissions)
                .build();

        SimpleFacebook.setConfiguration(configuration);
        // Writes the library's hash key for this context to the debug log under the "facebook"
        // tag.
        Log.d("facebook", "fb: " + Utils.getHashKey(this));
    }
}
