/*
 * Robolectric tests of article screens opened from the drawer or by a LOAD_MENU broadcast, their
 * image previews, and the full-screen gallery with pinch zoom and drag. The data comes from the
 * Server rule. Helpers find the current ArticleFragment_ view and wait until pager pages show real
 * images. They read the image loader's memory cache keys to learn which files were requested at
 * which size token. They also build multi-finger MotionEvents on a shared clock. Tests clear the
 * memory cache before each stage, so loaded() sees only that stage's requests.
 */
package com.callafen.halas;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.halas.database.DatabaseHelper;
import com.callafen.halas.fragment.ArticleFragment_;
import com.callafen.halas.gallery.MediaActivity_;
import com.callafen.halas.model.Article;
import com.callafen.halas.util.Broadcast;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleGalleryTest {
    /**
     * Each test gets its own rule instance; mainScreen loads the rule's data and logs a user in
     * before any activity starts.
     */
    @Rule
    public Server server = new Server();

    MainActivity_ main;

    void mainScreen() throws Exception {
        server.loadData();
        server.logIn("ala");
        // getNextStartedActivity pops one intent per call, so the loop below empties the queue and
        // later asserts see only intents the test itself caused.
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Drops the tutorial that the first main screen starts.
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Clears images cached while the main screen loaded, so loaded() lists only what the
        // opened article requests.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /** Clicks a drawer entry, 0 being the first, and waits for the article titled so. */
    View click(int entry, String title) throws Exception {
        ((RecyclerView) main.findViewById(R.id.menu)).findViewHolderForAdapterPosition(entry + 1).itemView.performClick();
        return article(title);
    }

    View article(String title) throws Exception {
        // Waiting on the title as well as the fragment keeps the helper from returning the
        // previous article, which can still be shown just after the click.
        Wait.until(() -> article() != null
                && title.equals(((TextView) article().findViewById(R.id.textViewTitle)).getText().toString()));
        return article();
    }

    View article() {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.content);
        // Null for any other fragment in the content area, so callers can wait until an article
        // fragment replaces it.
        return fragment instanceof ArticleFragment_ ? fragment.getView() : null;
    }

    void broadcast(int menu) {
        // Sends the same local broadcast the app uses to switch screens, with the menu's label
        // text as the extra.
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent(Broadcast.LOAD_MENU).putExtra("menu", main.getString(menu)));
    }

    static ImageView image(ViewPager pager, int page) {
        return pager.getChildAt(page).findViewById(R.id.imageView);
    }

    static boolean placeholder(ImageView image) {
        // Compares the resource the drawable was created from, which tells the loading placeholder
        // apart from a loaded bitmap.
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.bg_loading;
    }

    /** Waits for every page's image and gives the loaded files with their size token. */
    static List<String> loaded(ViewPager pager, int pages) throws Exception {
        Wait.until(() -> {
            for (int i = 0; i < pages; i++) {
                // The child count is checked first so that image(pager, i) never reads a page that
                // is not yet attached.
                if (pager.getChildCount() < pages || image(pager, i).getDrawable() == null || placeholder(image(pager, i))) {
                    return false;
                }
            }
            return true;
        });
        List<String> files = new ArrayList<>();
        // Memory cache keys are the image URI plus "_WxH". The text between the last '/' and the
        // last '_' keeps the file name with its size token, so a key for
        // ".../media/512x0xor_circle.png_WxH" gives "512x0xor_circle.png".
        for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
            files.add(key.substring(key.lastIndexOf('/') + 1, key.lastIndexOf('_')));
        }
        // Sorted so that the result does not depend on the cache's key order.
        Collections.sort(files);
        return files;
    }

    @Test
    public void aboutPrizesAndTermsShowTheirArticlesWithPreviews() throws Exception {
        mainScreen();
        View about = click(1, "O aplikacji");
        Spanned desc = (Spanned) ((TextView) about.findViewById(R.id.textViewDesc)).getText();
        assertEquals("Aplikacja mierzy poziom hałasu mikrofonem telefonu.\n\nKażdy pomiar trafia do "
                + "rankingu miast i pokazuje, gdzie jest najgłośniej.", desc.toString().trim());
        // Only the first style span is checked, and its range must cover exactly that phrase.
        StyleSpan bold = desc.getSpans(0, desc.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("rankingu miast", desc.subSequence(desc.getSpanStart(bold), desc.getSpanEnd(bold)).toString());
        ViewPager pager = about.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Previews are requested at the 512 token, while the gallery test below expects 1000 for
        // the same files.
        assertEquals(Arrays.asList("512x0xor_circle.png", "512x0xor_square.png"), loaded(pager, 2));
        assertEquals(ImageView.ScaleType.CENTER_CROP, image(pager, 0).getScaleType());

        ViewPager prizes = click(2, "Nagrody").findViewById(R.id.viewPager);
        assertEquals(1, prizes.getAdapter().getCount());
        // Uses contains rather than equals because the cache was not cleared after the About
        // images loaded, so they are still listed.
        assertTrue(loaded(prizes, 1).contains("512x0xor_triangle.png"));

        // Terms has no images: one page with the placeholder, which opens nothing.
        broadcast(R.string.terms);
        ViewPager terms = article("Regulamin").findViewById(R.id.viewPager);
        assertEquals(1, terms.getAdapter().getCount());
        Wait.until(() -> image(terms, 0).getDrawable() != null);
        assertTrue(placeholder(image(terms, 0)));
        image(terms, 0).performClick();
        // The placeholder page starts nothing, unlike a real preview, which opens MediaActivity_.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void previewOpensEveryImageBigZoomedByTwoFingersAndDraggedByOne() throws Exception {
        mainScreen();
        ViewPager previews = click(1, "O aplikacji").findViewById(R.id.viewPager);
        // Waits for both previews so the click hits a loaded page. Clearing the cache afterwards
        // leaves only the gallery's own requests for the next loaded().
        loaded(previews, 2);
        ImageLoader.getInstance().clearMemoryCache();
        image(previews, 1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaActivity_.class.getName(), intent.getComponent().getClassName());

        MediaActivity_ media = Robolectric.buildActivity(MediaActivity_.class, intent).setup().get();
        ViewPager pager = media.findViewById(R.id.viewpager);
        assertEquals(Arrays.asList("1000x0xor_circle.png", "1000x0xor_square.png"), loaded(pager, 2));
        ImageView image = image(pager, 0);
        // The matrix stays the identity until the zoomable view has fitted the image, so the
        // fitted scale is read only after it changes.
        Wait.until(() -> !image.getImageMatrix().isIdentity());
        // Later scales are checked as multiples of this fitted scale.
        float fit = matrix(image, Matrix.MSCALE_X);

        View window = media.getWindow().getDecorView();
        // The fingers start 200 apart at 60 and 260 and end 300 apart at 10 and 310, both pairs
        // centred on x 160.
        pinch(window, 60, 260, 10, 310);
        // Zoomed by 300/240 (the span once past the slop) around the centre.
        assertEquals(fit * 1.25f, matrix(image, Matrix.MSCALE_X), 0.001f);
        // Scaling by 1.25 around x 160 gives 160 − 1.25 × 160 = −40, which holds because the
        // fitted image starts at x 0.
        assertEquals(-40, matrix(image, Matrix.MTRANS_X), 0.01f);

        // One finger drags the image, then stops at its left edge.
        touch(window, MotionEvent.ACTION_DOWN, 160, 235);
        // A 20 px move to the right shifts the offset one to one, from −40 to −20.
        touch(window, MotionEvent.ACTION_MOVE, 180, 235);
        assertEquals(-20, matrix(image, Matrix.MTRANS_X), 0.01f);
        // This 120 px move would give +100, but the offset is clamped at 0 so the left edge stays
        // on the view's edge, and the pager keeps page 0.
        touch(window, MotionEvent.ACTION_MOVE, 300, 235);
        touch(window, MotionEvent.ACTION_UP, 300, 235);
        assertEquals(0, matrix(image, Matrix.MTRANS_X), 0.01f);
        assertEquals(0, pager.getCurrentItem());

        // Pinched in, it goes back to the fitted size and no smaller.
        pinch(window, 10, 310, 110, 210);
        // Pinching from 300 apart to 100 apart would scale below the fit, but the scale holds at
        // the fit and the offset returns to 0.
        assertEquals(fit, matrix(image, Matrix.MSCALE_X), 0.001f);
        assertEquals(0, matrix(image, Matrix.MTRANS_X), 0.01f);

        // Zooms back to 1.25 times the fit before dragging towards the right edge.
        pinch(window, 60, 260, 10, 310);
        // Dragged the other way past its right edge, the pager takes over and shows the next image.
        touch(window, MotionEvent.ACTION_DOWN, 300, 235);
        // Fourteen 20 px moves to the left, from 280 down to 20. The image reaches its right edge
        // early and the rest of the drag pages the pager.
        for (int x = 280; x >= 20; x -= 20) {
            touch(window, MotionEvent.ACTION_MOVE, x, 235);
        }
        touch(window, MotionEvent.ACTION_UP, 20, 235);
        // At the right edge, minus the offset equals the scaled width less 320, the view width
        // these coordinates imply.
        assertEquals(fit * 1.25f * image.getDrawable().getIntrinsicWidth() - 320, -matrix(image, Matrix.MTRANS_X), 1f);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void missingArticleShowsTheErrorView() throws Exception {
        mainScreen();
        Dao<Article, Integer> articles = OpenHelperManager.getHelper(main, DatabaseHelper.class).getDao(Article.class);
        // The terms screen is expected to load the article with id 5, so deleting that row leaves
        // it nothing to show.
        articles.deleteById(5);
        broadcast(R.string.terms);
        Wait.until(() -> article() != null && article().findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, article().findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, article().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void galleryAsksThumbsAtBigSizeAndShowsAFailedImage() throws Exception {
        // One URL names a thumb-sized file and the other a file the server is expected not to
        // have.
        String media = Server.context().getString(R.string.domain) + "media/";
        ImageLoader.getInstance().clearMemoryCache();
        MediaActivity_ gallery = Robolectric.buildActivity(MediaActivity_.class, MediaActivity_.intent(Server.context())
                .images(new ArrayList<>(Arrays.asList(media + "350x0xor_triangle.png", media + "missing.png"))).get())
                .setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewpager);
        // The 350 token in the thumb's name is requested at 1000. The failed image adds no cache
        // entry, so only one file is listed.
        assertEquals(Collections.singletonList("1000x0xor_triangle.png"), loaded(pager, 1));

        // The missing one: the placeholder instead of the spinner, and no zoom.
        ImageView failed = image(pager, 1);
        // The failed page becomes visible with the placeholder. Its scale type is checked against
        // MATRIX to show that zoom was not set up for it.
        Wait.until(() -> failed.getVisibility() == View.VISIBLE && failed.getDrawable() != null);
        assertEquals(View.GONE, pager.getChildAt(1).findViewById(R.id.progressBar).getVisibility());
        assertTrue(placeholder(failed));
        assertNotEquals(ImageView.ScaleType.MATRIX, failed.getScaleType());
    }

    static float matrix(ImageView image, int index) {
        // Android matrices have nine values; MSCALE_X and MTRANS_X index the horizontal scale and
        // offset.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[index];
    }

    /** Two fingers on a line, moved from a and b to a2 and b2 in five steps. */
    static void pinch(View window, float a, float b, float a2, float b2) {
        touch(window, MotionEvent.ACTION_DOWN, a, 235);
        // POINTER_DOWN with index 1 in the action's index bits reports that the second finger went
        // down. The event still lists both fingers, as MotionEvent requires.
        touch(window, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a, 235, b, 235);
        for (int i = 1; i <= 5; i++) {
            // Step i moves each finger i/5 of the way to its end point; for 60 to 10, step 1 gives
            // 60 + (−50) × 1/5 = 50.
            touch(window, MotionEvent.ACTION_MOVE, a + (a2 - a) * i / 5, 235, b + (b2 - b) * i / 5, 235);
        }
        touch(window, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a2, 235, b2, 235);
        // The final UP for the first finger leaves no pointer down, so the next gesture starts
        // from a clean state.
        touch(window, MotionEvent.ACTION_UP, a2, 235);
    }

    /**
     * One clock shared by every synthetic event. Because it only grows, event times never go
     * backwards, even across gestures.
     */
    static long time;

    /** A finger event at the given points, one pair a finger, 20 ms after the last. */
    static void touch(View view, int action, float... xy) {
        // Two floats per finger; an odd count would drop the last value, since 3 / 2 is 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow argument order, so the first pair is always pointer 0 in every
            // event of a gesture.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // Down time stays 0 for every event, the event time advances 20 ms per call, and the
        // touchscreen source makes views treat the event as finger input.
        MotionEvent event = MotionEvent.obtain(0, time += 20, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // The event is returned to the pool after dispatch, because obtain() took it from there.
        event.recycle();
    }
}
