/*
 * Exercises the main screen: the drawer menu, the fragment back stack, logout and close, the
 * one-time city reset and tutorial, the start-screen highlights, the daily reminder alarm and the
 * contact intents. Before each test the server loads its data and "ala" logs in. main() builds a
 * fresh MainActivity_ and idles the main looper so queued work runs. pick() taps a menu row, where
 * row 0 is the header so entry i is row i + 1, and shown() and count() read the fragment in
 * R.id.content and the back stack depth. The drawer's open state settles only through frames(),
 * which draws the window while time advances.
 */
package com.callafen.halas;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.halas.fragment.ArticleFragment_;
import com.callafen.halas.fragment.CitiesFragment_;
import com.callafen.halas.fragment.ContactFragment_;
import com.callafen.halas.fragment.MyMeasurmentsFragment_;
import com.callafen.halas.fragment.PreferencesFragment_;
import com.callafen.halas.fragment.StartFragment_;
import com.callafen.halas.model.Authorize;
import com.callafen.halas.util.AppPreferences_;
import com.callafen.halas.util.Broadcast;
import com.callafen.halas.util.ReminderReceiver;
import com.callafen.halas.util.UserManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets the menu lay out all twelve rows at once; findViewHolderForAdapterPosition
 * returns null for a row that is not laid out, and row() would then throw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MainActivityTest {
    @Rule
    public Server server = new Server();

    AppPreferences_ preferences = new AppPreferences_(Server.context());
    /**
     * The logged-in account from logIn(), used to add measurements as that user.
     */
    Authorize user;

    @Before
    public void logIn() throws Exception {
        // Clearing started activities after login means started() only sees activities started
        // during the test itself.
        server.loadData();
        user = server.logIn("ala");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static void idle() {
        // Runs main-looper tasks due within one second of simulated time, such as fragment
        // transactions and posted callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Draws a second of frames, as the screen would, so the drawer's slide runs to its end.
    static void frames(MainActivity_ main) {
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so this needs a laid-out activity.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms make about 0.96 s of drawing and clock time.
        for (int i = 0; i < 60; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    // Taps the toolbar's home button.
    static void toggleDrawer(MainActivity_ main) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton child of the toolbar; the test expects that to be the home
            // button that toggles the drawer.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames(main);
    }

    static MainActivity_ main() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle();
        return main;
    }

    static View row(MainActivity_ main, int position) {
        // Throws if the row is not laid out; see the screen qualifiers above.
        return ((RecyclerView) main.findViewById(R.id.menu)).findViewHolderForAdapterPosition(position).itemView;
    }

    static void pick(MainActivity_ main, int entry) {
        // Entry indexes skip the header row.
        row(main, entry + 1).performClick();
        idle();
    }

    static int count(MainActivity_ main) {
        return main.getSupportFragmentManager().getBackStackEntryCount();
    }

    static Fragment shown(MainActivity_ main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static String started() {
        // Each call takes the next started activity from the application's queue, so a second call
        // does not see the same start again.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void drawerListsItsEntriesAndEachOpensItsScreen() {
        MainActivity_ main = main();
        // Twelve items: the header plus eleven entries whose titles and icons come from the two
        // arrays, in the same order.
        assertEquals(12, ((RecyclerView) main.findViewById(R.id.menu)).getAdapter().getItemCount());
        assertEquals(main.getString(R.string.app_name), ((TextView) row(main, 0)).getText().toString());
        String[] titles = main.getResources().getStringArray(R.array.menu_items);
        TypedArray icons = main.getResources().obtainTypedArray(R.array.menu_icons);
        for (int i = 0; i < 11; i++) {
            assertEquals(titles[i], ((TextView) row(main, i + 1).findViewById(R.id.textViewTitle)).getText().toString());
            assertEquals(icons.getResourceId(i, 0), shadowOf(((ImageView) row(main, i + 1)
                    .findViewById(R.id.imageViewLeft)).getDrawable()).getCreatedFromResId());
        }

        assertEquals(StartFragment_.class, shown(main).getClass());
        // Indexed by entry: null for entry 3, which opens no screen, and articles gives the
        // article id the article entries pass, 0 for the others.
        Class<?>[] screens = {StartFragment_.class, ArticleFragment_.class, ArticleFragment_.class, null,
                MyMeasurmentsFragment_.class, CitiesFragment_.class, ContactFragment_.class,
                ArticleFragment_.class, PreferencesFragment_.class};
        int[] articles = {0, 2, 3, 0, 0, 0, 0, 5, 0};
        // The order skips entry 3 and ends on 0, so each pick pushes one entry: for k = 0, entry 1
        // gives ArticleFragment_ with article 2, a count of 2 (start plus it) and a back stack
        // entry named titles[1].
        int[] order = {1, 2, 4, 5, 6, 7, 8, 0};
        for (int k = 0; k < order.length; k++) {
            int i = order[k];
            pick(main, i);
            assertEquals(screens[i], shown(main).getClass());
            assertEquals(k + 2, count(main));
            assertEquals(titles[i], main.getSupportFragmentManager().getBackStackEntryAt(k + 1).getName());
            if (articles[i] > 0) {
                assertEquals(articles[i], shown(main).getArguments().getInt(ArticleFragment_.BUNDLE_ARTICLEID));
            }
        }
    }

    @Test
    public void menuBranches() {
        MainActivity_ main = main();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        Fragment start = shown(main);

        // Rankings: the notice, the screen stays, and it can be picked again.
        for (int i = 0; i < 2; i++) {
            // Resetting makes message() read this pick's dialog, not the one from the first pass.
            ShadowDialog.reset();
            pick(main, 3);
            assertEquals(main.getString(R.string.action_completed), message());
            assertEquals(start, shown(main));
            assertEquals(1, count(main));
        }

        // The screen shown: nothing changes; a pick closes the drawer.
        toggleDrawer(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Picking the screen already shown pushes nothing; it only closes the drawer.
        pick(main, 0);
        frames(main);
        assertEquals(start, shown(main));
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // The broadcast switches the screen; one without the extra does nothing.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        // The extra carries a menu title, here the contact title; a broadcast without it is
        // ignored, so the count stays at 2.
        broadcasts.sendBroadcast(new Intent(Broadcast.LOAD_MENU).putExtra("menu", main.getString(R.string.contact)));
        idle();
        assertEquals(ContactFragment_.class, shown(main).getClass());
        broadcasts.sendBroadcast(new Intent(Broadcast.LOAD_MENU));
        idle();
        assertEquals(ContactFragment_.class, shown(main).getClass());
        assertEquals(2, count(main));
    }

    @Test
    public void logoutAndClose() {
        // City fix applied and tutorial off, so neither runs here: the city values and started()
        // then show the effect of logout alone.
        preferences.edit().lastUsedCity().put("Kraków").lastUsedCityId().put(2).notificationsActive().put(true)
                .wasFixForBadCityIdApplied().put(true).showTutorial().put(false).apply();
        MainActivity_ main = main();
        // Entry 9 logs out: it clears the user and city, sets the city id to -1, turns
        // notifications off, starts login and finishes.
        pick(main, 9);
        assertNull(UserManager.getUser(preferences, new Gson()));
        assertNull(preferences.lastUsedCity().getOr(null));
        assertEquals(-1, (int) preferences.lastUsedCityId().get());
        assertFalse(preferences.notificationsActive().get());
        assertEquals(LoginActivity_.class.getName(), started());
        assertTrue(main.isFinishing());

        main = main();
        // Entry 10 finishes the screen without starting another.
        pick(main, 10);
        assertTrue(main.isFinishing());
        assertNull(started());
    }

    @Test
    public void backClosesTheDrawerPopsAndFinishesOnTheLastEntry() {
        MainActivity_ main = main();
        pick(main, 6);
        pick(main, 8);
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        toggleDrawer(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes it and the back stack is left as it was.
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(PreferencesFragment_.class, shown(main).getClass());

        main.onBackPressed();
        idle();
        assertEquals(ContactFragment_.class, shown(main).getClass());
        // `current` follows the pop.
        pick(main, 6);
        assertEquals(2, count(main));
        pick(main, 8);
        main.onBackPressed();
        main.onBackPressed();
        idle();
        assertEquals(StartFragment_.class, shown(main).getClass());
        assertFalse(main.isFinishing());
        // With only the start entry left, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cityResetRunsOnce() {
        preferences.edit().lastUsedCity().put("Kraków").lastUsedCityId().put(2).apply();
        main();
        // The first main screen clears the city and sets its id to -1; the second leaves the same
        // values alone, so the reset runs once.
        assertNull(preferences.lastUsedCity().getOr(null));
        assertEquals(-1, (int) preferences.lastUsedCityId().get());
        preferences.edit().lastUsedCity().put("Kraków").lastUsedCityId().put(2).apply();
        main();
        assertEquals("Kraków", preferences.lastUsedCity().get());
        assertEquals(2, (int) preferences.lastUsedCityId().get());
    }

    @Test
    public void tutorialOnTheFirstMainScreenOnly() {
        main();
        // The first main screen starts the tutorial and later ones do not.
        assertEquals(TutorialActivity_.class.getName(), started());
        main();
        assertNull(started());

        TutorialActivity_ activity = Robolectric.buildActivity(TutorialActivity_.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The tutorial has two pages: next moves to page 1, and finish or the clear icon closes
        // it.
        pager.findViewById(R.id.buttonNext).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        pager.findViewById(R.id.buttonFinish).performClick();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(TutorialActivity_.class).setup().get();
        activity.findViewById(R.id.imageViewClear).performClick();
        assertTrue(activity.isFinishing());
    }

    static void waitForSummary(MainActivity_ main) throws Exception {
        // The progress bar goes away when the summary request ends, whether it succeeded or
        // failed.
        Wait.until(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    // The names on the three highlights, null for a hidden one.
    static String[] highlights(MainActivity_ main) {
        // An index stays null when its highlight button is hidden.
        String[] names = new String[3];
        int[] ids = {R.id.bigButton1, R.id.bigButton2, R.id.bigButton3};
        for (int i = 0; i < 3; i++) {
            View button = main.findViewById(ids[i]);
            if (button.getVisibility() == View.VISIBLE) {
                names[i] = ((TextView) button.findViewById(R.id.textView2)).getText().toString();
            }
        }
        return names;
    }

    @Test
    public void startScreenHighlightsNoticeStartAndError() throws Exception {
        MainActivity_ main = main();
        waitForSummary(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.normalContainer).getVisibility());
        // With no measurements, the normal view shows and all three highlights are hidden.
        assertArrayEquals(new String[3], highlights(main));

        // A measurement in Kraków by the user.
        Server.measure(user, 2, "58", 1, null);

        main = main();
        waitForSummary(main);
        // After one measurement by "ala", the three highlights name the city twice and then the
        // user.
        assertArrayEquals(new String[]{"Kraków", "Kraków", "ala"}, highlights(main));
        main.findViewById(R.id.bigButton2).performClick();
        // The second highlight shows the same notice dialog as the rankings entry.
        assertEquals(main.getString(R.string.action_completed), message());

        main.findViewById(R.id.buttonStart).performClick();
        assertEquals(MeasurmentActivity_.class.getName(), started());

        // A failed request: the error view alone.
        server.server.refuse("rankSummary");
        main = main();
        waitForSummary(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.normalContainer).getVisibility());
    }

    @Test
    public void notificationsSettingAndReminder() throws Exception {
        MainActivity_ main = main();
        pick(main, 8);
        CheckBox box = main.findViewById(R.id.notificationsActive);
        View desc = main.findViewById(R.id.textViewNotificationDesc);
        assertFalse(box.isChecked());
        assertEquals(View.GONE, desc.getVisibility());

        // Opening the screen has already scheduled a daily RTC_WAKEUP alarm aimed at
        // ReminderReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The first trigger is about a day ahead; the one-minute slack covers the time between
        // scheduling and this check.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + AlarmManager.INTERVAL_DAY - 60000);
        assertEquals(ReminderReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        NotificationManager notifications = main.getSystemService(NotificationManager.class);

        // Off: the alarm posts nothing.
        alarm.operation.send();
        idle();
        assertEquals(0, shadowOf(notifications).size());

        box.performClick();
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertTrue(preferences.notificationsActive().get());
        alarm.operation.send();
        idle();
        // Once the setting is on, the alarm posts a notification whose tap opens the splash
        // screen.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        assertEquals(SplashActivity_.class.getName(), started());

        main = main();
        pick(main, 8);
        // A new main screen reads the stored setting, so the box and description are shown again.
        assertTrue(((CheckBox) main.findViewById(R.id.notificationsActive)).isChecked());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textViewNotificationDesc).getVisibility());
    }

    @Test
    public void contactOpensTheWebPageAndTheMailChooser() {
        MainActivity_ main = main();
        pick(main, 6);
        main.findViewById(R.id.bigButtonWeb).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        // The web button starts ACTION_VIEW for the contact page.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.contact-site.example", web.getDataString());

        main.findViewById(R.id.bigButtonMail).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The mail button wraps an ACTION_SENDTO mailto intent in a chooser, so the address is
        // read from the wrapped intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@contact-site.example", mail.getData().getSchemeSpecificPart());
    }
}
