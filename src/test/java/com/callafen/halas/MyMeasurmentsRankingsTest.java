/*
 * Robolectric tests for the user's own measurement list and the three-tab rankings screen, run
 * against the stub server that the Server rule starts for each test. setUp loads the reference
 * data through the splash, gives "ola" one measurement in city 2, and registers "ala" last, so ala
 * is the logged-in user the screens ask for. Each screen is opened through the app, and loaded
 * blocks via Wait.until until its list exists and the progress bar is gone. row then scrolls to a
 * position and returns that holder's view, so text and line can read it.
 */
package com.callafen.halas;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.callafen.halas.adapter.list.RankingCityAdapter;
import com.callafen.halas.adapter.list.RankingInvolvmentAdapter;
import com.callafen.halas.fragment.RankingCityFragment_;
import com.callafen.halas.fragment.RankingInvolvmentFragment_;
import com.callafen.halas.fragment.RankingUserFragment_;
import com.callafen.halas.fragment.RankingsFragment_;
import com.callafen.halas.model.Authorize;
import com.callafen.halas.model.RankCities;
import com.callafen.halas.model.RankCitiesInvolve;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyMeasurmentsRankingsTest {
    /**
     * Starts a fresh stub server before each test and stops it after, so users and measurements
     * never carry over between tests.
     */
    @Rule
    public Server server = new Server();

    /**
     * The logged-in user whose session the tests use to add measurements; set by the last logIn in
     * setUp.
     */
    Authorize ala;

    @Before
    public void setUp() throws Exception {
        server.loadData();
        Authorize ola = server.logIn("ola");
        // ola's single measurement in city 2 is what puts Kraków at 1 and ola at 1 in the rankings
        // test. ala's own list must leave it out.
        Server.measure(ola, 2, "40", 2, "");
        ala = server.logIn("ala");
    }

    /**
     * setup() drives the activity through create, start and resume, so its views exist on return.
     */
    static MainActivity_ main() {
        return Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    /**
     * Opens my measurements from the drawer entry and waits for the list or the error text.
     */
    static View myMeasurments() throws Exception {
        MainActivity_ main = main();
        RecyclerView menu = main.findViewById(R.id.menu);
        // The drawer's holders exist only once the RecyclerView has been laid out, so clicking
        // before this wait would hit null.
        Wait.until(() -> menu.findViewHolderForAdapterPosition(5) != null);
        menu.findViewHolderForAdapterPosition(5).itemView.performClick();
        return loaded(main.findViewById(R.id.content));
    }

    /**
     * Both conditions are needed. The list view must exist, and the progress bar must be gone, so
     * the load has finished. An error result also passes, because the list is only hidden, not
     * removed.
     */
    static View loaded(View root) throws Exception {
        Wait.until(() -> root.findViewById(R.id.recyclerView) != null
                && root.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return root;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asserts the list is visible first, so using it on an error screen fails here and not with a
     * null holder. scrollToPosition alone does not bind the row, hence the wait for its holder.
     */
    static View row(View root, int position) throws Exception {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.scrollToPosition(position);
        Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The row's number, name and value.
     */
    static String line(View row) {
        return text(row, R.id.textViewNr) + "|" + text(row, R.id.textViewName) + "|"
                + text(row, R.id.textViewMeasurment);
    }

    /**
     * The error state is the error text shown and the list hidden, with the exact message
     * compared.
     */
    static void assertError(View root, String message) {
        assertEquals(View.VISIBLE, root.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(message, text(root, R.id.error));
    }

    @Test
    public void myMeasurmentsListNumbersTheUsersOwnMeasurments() throws Exception {
        // City 2, place 1 gives "Kraków - dom". City -1 matches no city, so the server sends no
        // city name and the app shows "Bez miasta". Place 0 takes its name from place_other,
        // "balkon".
        Server.measure(ala, 2, "58", 1, "");
        Server.measure(ala, -1, "71", 0, "balkon");
        View content = myMeasurments();

        RecyclerView list = content.findViewById(R.id.recyclerView);
        // Row 0 is a header, plus ala's two measurements; ola's measurement is not counted.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(Server.context().getString(R.string.my_measurements),
                ((TextView) row(content, 0)).getText().toString());
        // The server lists newest first, so the 71 dB measurement added last is numbered 1.
        assertEquals("1|Bez miasta - balkon|71 dB", line(row(content, 1)));
        assertEquals("2|Kraków - dom|58 dB", line(row(content, 2)));
    }

    @Test
    public void myMeasurmentsWithoutMeasurmentsOrWhenRefused() throws Exception {
        // At first ala has no measurements, so the empty list shows this text. After one is added,
        // a refused request must show the same text.
        String none = Server.context().getString(R.string.no_measurments);
        assertError(myMeasurments(), none);

        Server.measure(ala, 2, "58", 1, "");
        server.server.refuse("userMeasureGetAll");
        assertError(myMeasurments(), none);
    }

    /**
     * Replaces the content with a fresh RankingsFragment and waits until all three page fragments
     * are attached. Null arguments leave the choice of tab to the fragment.
     */
    static Fragment rankings(Bundle arguments) throws Exception {
        Fragment rankings = new RankingsFragment_();
        rankings.setArguments(arguments);
        main().getSupportFragmentManager().beginTransaction().replace(R.id.content, rankings).commitNow();
        Wait.until(() -> rankings.getChildFragmentManager().getFragments().size() == 3);
        return rankings;
    }

    /**
     * Returns the loaded view of the page fragment of the given class. It fails with that class
     * name when no page matches.
     */
    static View tab(Fragment rankings, Class<?> page) throws Exception {
        for (Fragment f : rankings.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return loaded(f.getView());
            }
        }
        throw new AssertionError(page.getName());
    }

    @Test
    public void rankingsShowThreeTabsFromTheChosenOne() throws Exception {
        Server.measure(ala, 1, "58", 1, "");
        Server.measure(ala, 1, "62", 1, "");
        Bundle arguments = new Bundle();
        // Starting on tab 2 means both the pager and the tab strip must show the users page.
        arguments.putInt("tab", 2);
        Fragment rankings = rankings(arguments);

        TabLayout tabs = rankings.getView().findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Miasta|Zaangażowanie|Użytkownicy", tabs.getTabAt(0).getText() + "|"
                + tabs.getTabAt(1).getText() + "|" + tabs.getTabAt(2).getText());
        assertEquals(2, ((ViewPager) rankings.getView().findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(2, tabs.getSelectedTabPosition());

        View cities = tab(rankings, RankingCityFragment_.class);
        View header = row(cities, 0);
        assertEquals("Warszawa", text(header, R.id.textView));
        assertEquals("2", text(header, R.id.textView2));
        assertEquals("1|Warszawa|2", line(row(cities, 1)));
        assertEquals("2|Kraków|1", line(row(cities, 2)));
        // A header row plus one row for each of the 10 cities. Cities with no measurements still
        // get a row with a score of 0.
        assertEquals(11, ((RecyclerView) cities.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        View involve = tab(rankings, RankingInvolvmentFragment_.class);
        header = row(involve, 0);
        assertEquals("Kraków", text(header, R.id.textView));
        assertEquals(Server.context().getString(R.string.top_involment), text(header, R.id.textViewTop));
        // Measurements per resident: 1 of 761873 in Kraków, 2 of 1744351 in Warsaw.
        assertEquals("0,00000131", text(header, R.id.textView2));
        // The server writes the score with a Polish decimal comma and at most eight decimals.
        assertEquals("1|Kraków|0,00000131", line(row(involve, 1)));
        assertEquals("2|Warszawa|0,00000115", line(row(involve, 2)));

        View users = tab(rankings, RankingUserFragment_.class);
        header = row(users, 0);
        assertEquals("1|ala|2", text(header, R.id.textView3) + "|" + text(header, R.id.textView2)
                + "|" + text(header, R.id.textView1));
        // ala has 2 measurements this week and ola 1, so ala ranks first even though ola
        // registered first.
        assertEquals("1|ala|2", line(row(users, 1)));
        assertEquals("2|ola|1", line(row(users, 2)));
    }

    /**
     * Given empty arrays, the adapters must create no rows, not even a header.
     */
    @Test
    public void rankingAdaptersGivenNoCitiesShowNoRows() {
        MainActivity_ main = main();
        for (RecyclerView.Adapter<?> adapter : new RecyclerView.Adapter<?>[]{
                new RankingCityAdapter(main, new RankCities[0], null),
                new RankingInvolvmentAdapter(main, new RankCitiesInvolve[0], null)}) {
            RecyclerView list = new RecyclerView(main);
            list.setLayoutManager(new LinearLayoutManager(main));
            list.setAdapter(adapter);
            // A RecyclerView creates child views only during layout, so it is given an exact
            // 480×800 size and laid out before its children are counted.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            assertEquals(0, list.getChildCount());
        }
    }

    @Test
    public void rankingsShowTheErrorViewWhenRefused() throws Exception {
        server.server.refuse("rankCities");
        server.server.refuse("rankCitiesInvolve");
        server.server.refuse("rankUsersWeekly");
        Fragment rankings = rankings(null);

        // With no arguments, the pager opens on the first tab.
        assertEquals(0, ((ViewPager) rankings.getView().findViewById(R.id.viewPager)).getCurrentItem());
        String error = Server.context().getString(R.string.error_loading_data);
        assertError(tab(rankings, RankingCityFragment_.class), error);
        assertError(tab(rankings, RankingInvolvmentFragment_.class), error);
        assertError(tab(rankings, RankingUserFragment_.class), error);
    }
}
