/*
 * Shows one image from a list of URLs, picked by the page argument. The image appears either as a
 * cropped preview that opens the full gallery when tapped, or as a zoomable full view. afterViews
 * reads images, isPreview and page from the arguments, picks and adjusts the URL, then passes it
 * to the shared ImageLoader. In full mode the loading listener switches between the progress bar
 * and the image, and attaches a PhotoViewAttacher once the bitmap has loaded.
 */
package com.callafen.halas.gallery;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.callafen.halas.gallery.photoview.PhotoViewAttacher;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_gallery")
public class MediaFragment extends Fragment {

    /**
     * Size tokens that appear inside image URLs; full view rewrites the thumbnail and normal
     * tokens to the big one.
     */
    public static String THUMB_SIZE = "350x0xor_";
    public static String NORMAL_SIZE = "512x0xor_";
    public static String BIG_SIZE = "1000x0xor_";

    @ViewById
    ImageView imageView;

    @ViewById
    View progressBar;

    PhotoViewAttacher attacher;

    ArrayList<String> images;

    ImageLoader imageLoader = ImageLoader.getInstance();

    int page = 0;

    boolean isPreview;

    @AfterViews
    void afterViews() {

        // Without an arguments bundle the defaults stay: images null, isPreview false and page 0.
        try {
            if (getArguments() != null) {
                if (getArguments().containsKey("images")) {
                    images = getArguments().getStringArrayList("images");
                }

                if (getArguments().containsKey("isPreview")) {
                    isPreview = getArguments().getBoolean("isPreview");
                }

                if (getArguments().containsKey("page")) {
                    page = getArguments().getInt("page");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String image;

        try {
            // A null list or an out-of-range page throws here and leaves image null, which later
            // leads to the empty display in the final catch.
            image = images.get(page);
            if (!isPreview) {
                // In full mode a URL holding either smaller size token is rewritten in place; for
                // example, a URL containing NORMAL_SIZE comes out with BIG_SIZE at that spot.
                image = image.replaceAll(NORMAL_SIZE, BIG_SIZE);
                image = image.replaceAll(THUMB_SIZE, BIG_SIZE);
            }
        } catch (Exception e) {
            image = null;
        }

        if (isPreview) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if(image != null) {
                // Tapping a preview starts MediaActivity with the whole list; that activity sets
                // no starting page, so the gallery opens on its first image.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaActivity_.intent(getActivity()).images(images).start();
                    }
                });
            }
        }

        try {
            if(image == null) {
                throw new Exception();
            }

            // In preview mode every callback returns without acting, so the cropped view just
            // shows what the loader draws into it.
            imageLoader.displayImage(image, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (!isPreview) {
                        progressBar.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (!isPreview) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (!isPreview) {
                        // The attacher is created only after the bitmap is in the view, which
                        // gives the full view pinch zoom on the loaded image.
                        attacher = new PhotoViewAttacher((ImageView) view);
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (!isPreview) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            // With no usable URL, a null URI is passed so the loader treats the view as having an
            // empty image source.
            imageLoader.displayImage(null, imageView);
        }
    }
}
