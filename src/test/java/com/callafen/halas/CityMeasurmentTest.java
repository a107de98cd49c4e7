/*
 * Robolectric tests of the city list and its filter, a city's stats screen, and the measurement
 * activity. The measurement tests cover its questions, city choice, microphone permission,
 * countdown and sending, and the finish screen with sharing. A shadowed AudioRecord source feeds a
 * constant level and counts reads, so tests can wait for recording to run. A shadowed Geocoder
 * returns one address in a chosen locality. Helpers join view texts with '|' to compare whole
 * screens, click views by their text, answer dialogs and advance the main looper second by second.
 * Before each test the tutorial is off, the data is loaded and ola is logged in with one
 * measurement.
 */
package com.callafen.halas;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callafen.halas.fragment.CitiesFragment_;
import com.callafen.halas.model.Authorize;
import com.callafen.halas.util.AppPreferences_;
import com.callafen.halas.util.GaugeView;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cities, city stats, the measurement and its finish screen, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityMeasurmentTest.OneAddressGeocoder.class)
public class CityMeasurmentTest {
    @Rule
    public Server server = new Server();

    /**
     * Written by the test thread and read on the recording thread, so it must be volatile for the
     * new level to be seen.
     */
    static volatile short level;
    /**
     * Counts source reads; measure() waits for it to rise as evidence that frames with the current
     * level have been processed.
     */
    static final AtomicInteger reads = new AtomicInteger();
    static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
    static final String NEXT = "Dalej";
    /**
     * Kept so that tests can record further measurements as this user, as the stats test does.
     */
    Authorize ola;
    /**
     * Set by start(). tearDown pauses the last activity started, unless a test has already
     * destroyed it and set this field to null.
     */
    ActivityController<MeasurmentActivity_> controller;
    MeasurmentActivity_ a;

    /**
     * Every Geocoder finds one address, in the locality named here.
     */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Static because the shadow instance is created by Robolectric; a test sets it before
         * triggering the lookup.
         */
        static String locality;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(java.util.Locale.getDefault());
            address.setLocality(locality);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The microphone hears a steady tone of the current level, about a thousand frames a second.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every sample has the same value, so a frame's loudness depends only on level.
                Arrays.fill(data, offset, offset + size, level);
                reads.incrementAndGet();
                // Parking keeps the recording thread's loop from spinning on the CPU between
                // reads.
                LockSupport.parkNanos(1000000);
                // Returning the full size means the recorder never gets a short frame.
                return size;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MICROPHONE[0],
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Turns the tutorial off, so starting the main screen opens nothing extra.
        new AppPreferences_(Server.context()).edit().showTutorial().put(false).apply();
        server.loadData();
        // The app's user has measured today already.
        Server.measure(ola = server.logIn("ola"), 1, "50", 1, null);
        // Drops intents started during setup, so each test sees only its own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // Null when a test has already taken the activity through destroy itself.
        if (controller != null) {
            controller.pause();
        }
    }

    static String s(int id) {
        return Server.context().getString(id);
    }

    static String texts(View view) {
        String texts = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = texts(((ViewGroup) view).getChildAt(i));
            // Empty texts add no separator: a group with children "A", "" and "B" gives "A|B". A
            // TextView's own text comes before its children's.
            texts += texts.isEmpty() || t.isEmpty() ? t : "|" + t;
        }
        return texts;
    }

    /**
     * Waits until the texts of the view and its children, joined with "|", are the expected ones.
     */
    static void shows(String expected, View view) throws Exception {
        try {
            Wait.until(() -> expected.equals(texts(view)));
        } catch (AssertionError e) {
            // On timeout the bare AssertionError is replaced by assertEquals, whose message shows
            // both the expected and the actual texts.
            assertEquals(expected, texts(view));
        }
    }

    static View find(View view, String text) {
        // Depth-first search where the first match wins; the loop condition stops as soon as a
        // child subtree has found the text.
        View found = view instanceof TextView && ((TextView) view).getText().toString().equals(text) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    static Activity stats() throws Exception {
        // City 2 is the one the tests expect to be Kraków.
        Activity activity = Robolectric.buildActivity(CityMeasureActivity_.class,
                CityMeasureActivity_.intent(Server.context()).cityId(2).get()).setup().get();
        // The stats load asynchronously; a hidden progress bar marks the end of loading, whether
        // it succeeded or failed.
        Wait.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    static View cities(MainActivity_ main) throws Exception {
        // Opens the cities screen through the same menu-label route the drawer uses.
        main.loadMenu(s(R.string.cities), null);
        Wait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CitiesFragment_);
        return main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
    }

    @Test
    public void citiesAreFilteredAsTypedAndOpenTheirStats() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View cities = cities(main);
        RecyclerView list = cities.findViewById(R.id.recyclerView);
        EditText editText = cities.findViewById(R.id.editText);
        // The list, its first rows and the autocomplete adapter all fill asynchronously, so typing
        // waits for all three.
        Wait.until(() -> list.getAdapter().getItemCount() == 10 && texts(list).startsWith("Bydgoszcz|kujawsko-pomorskie|Gdańsk")
                && ((android.widget.AutoCompleteTextView) editText).getAdapter().getCount() == 10);

        editText.setText("zzz");
        shows(s(R.string.no_cities), list);
        // Upper-case "SZCZ" matches inside "Bydgoszcz" and at the start of "Szczecin", so the
        // filter ignores case and matches any part of a name.
        editText.setText("SZCZ");
        shows("Bydgoszcz|kujawsko-pomorskie|Szczecin|zachodniopomorskie", list);
        list.getChildAt(1).performClick();
        // The second filtered row, Szczecin, carries cityId 7.
        assertEquals(7, shadowOf(main).getNextStartedActivity().getIntExtra("cityId", -1));
    }

    @Test
    public void citiesScrolledWhileAFilterQueryIsDoneShowTheFilteredRows() throws Exception {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        View cities = cities(main);
        RecyclerView list = cities.findViewById(R.id.recyclerView);
        Wait.until(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 2);
        // The typed filter's query runs to its end at once; its rows wait for the main looper.
        BackgroundExecutor.setExecutor(Runnable::run);
        try {
            ((EditText) cities.findViewById(R.id.editText)).setText("in");
        } finally {
            // Restored in finally, so a failure cannot leave the inline executor in place for
            // other tests.
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        list.scrollBy(0, 200);
        shows("Lublin|lubelskie|Szczecin|zachodniopomorskie", list);
    }

    @Test
    public void cityStatsShowFiguresUsersOrTheEmptyRowAndOpenTheMeasurment() throws Exception {
        Authorize ala = server.logIn("ala");
        Activity activity = stats();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The fixed part of the stats header after the measurement count: residents' engagement,
        // population, and the start button.
        String tail = "|Zaangażowanie mieszkańców|761 873|Liczba mieszkańców|" + s(R.string.measurment_start);
        // With no measurements the figures are zero and the list ends with the no_measurments row.
        shows("Kraków|0|Liczba pomiarów|0" + tail + "|" + s(R.string.no_measurments), list);
        list.getChildAt(0).findViewById(R.id.buttonMeasure).performClick();
        Intent measure = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeasurmentActivity_.class.getName(), measure.getComponent().getClassName());
        // The intent carries both the city id and its name, which the measurement screen shows.
        assertEquals("2 Kraków", measure.getIntExtra("cityId", -1) + " " + measure.getStringExtra("cityName"));

        Server.measure(ola, 2, "40", 1, null);
        Server.measure(ala, 2, "60", 1, null);
        Server.measure(ala, 2, "70", 1, null);
        // ala's 60 and 70 average to 65 dB and rank first, ahead of ola's 40. A fresh stats() call
        // is needed to load the new data.
        shows("Kraków|3|Liczba pomiarów|0,00000394" + tail + "|1|ala|65 dB|2|ola|40 dB",
                stats().findViewById(R.id.recyclerView));

        // Refusing the summary call makes the next stats screen show its error view instead of the
        // list.
        server.server.refuse("rankSummaryCity");
        activity = stats();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }

    void start(String city) {
        controller = Robolectric.buildActivity(MeasurmentActivity_.class,
                MeasurmentActivity_.intent(Server.context()).cityId(2).cityName(city).get()).setup();
        a = controller.get();
    }

    /**
     * Clicks the views with these texts; "=text" types the text into the page's text field.
     */
    void answer(String... texts) {
        for (String text : texts) {
            // A leading "=" types the rest into the page's text field instead of clicking a view.
            if (text.startsWith("=")) {
                ((EditText) a.content.findViewById(R.id.editText)).setText(text.substring(1));
            } else {
                find(a.content, text).performClick();
            }
        }
    }

    void toGauge() throws Exception {
        // Fixed answers for the three question pages. The gauge page then shows the given city, or
        // an empty text when there is none.
        answer("dom", NEXT, "z tego samego pomieszczenia", NEXT, "sąsiedzi", NEXT);
        shows(a.cityName == null ? "" : a.cityName, a.textViewFoundCity);
    }

    static void rejected(int message) {
        // Clears the toast after checking it, so a later call cannot pass on a stale one.
        assertEquals(s(message), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    static Dialog shown(String text) throws Exception {
        // Waits for a showing dialog that contains the text, since dialogs open from work posted
        // to the main looper.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    static void press(String text, int button) throws Exception {
        ((AlertDialog) shown(text)).getButton(button).performClick();
        // Runs the work the click posts, such as opening the next dialog or starting an activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void seconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // One-second steps let each countdown tick run at its own time instead of all at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Lets the smoothed level settle on the tone, then measures it for the 5 seconds.
     */
    void measure(int amplitude) throws Exception {
        // The cast keeps the amplitude within short range; 10000 and 300 both fit.
        level = (short) amplitude;
        for (int settle = 0; settle < 2; settle++) {
            int now = reads.get();
            // The first pass waits 100 reads of the new level before pressing start, and the
            // second waits 100 more, so the smoothing has caught up before the countdown ends.
            Wait.until(() -> reads.get() > now + 100);
            if (settle == 0) {
                answer(s(R.string.measurment_start));
            }
        }
        // Five seconds is the countdown's full length, as the countdown test's 3 s left after 2 s
        // shows, so the result dialog follows.
        seconds(5);
    }

    static float gauge(View gauge) throws Exception {
        // The gauge keeps its value in a private field, so it is read by reflection; renaming the
        // field breaks these asserts.
        java.lang.reflect.Field value = GaugeView.class.getDeclaredField("value");
        value.setAccessible(true);
        return value.getFloat(gauge);
    }

    @Test
    public void microphonePermissionDeniedExplainedOrGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MICROPHONE);
        start("Kraków");
        // Without the permission, the screen requests it with code 1 as soon as it starts.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(1, MICROPHONE, new int[]{PERMISSION_DENIED});
        rejected(R.string.error_permission_microphone_denied);
        assertTrue(a.isFinishing());

        // With the rationale flag set, start shows an explanation dialog before any request.
        shadowOf(Server.context().getPackageManager()).setShouldShowRequestPermissionRationale(MICROPHONE[0], true);
        start("Kraków");
        press(s(R.string.permission_microphone_desc), BUTTON_NEGATIVE);
        rejected(R.string.error_permission_microphone_denied);
        assertTrue(a.isFinishing());

        start("Kraków");
        press(s(R.string.permission_microphone_desc), BUTTON_POSITIVE);
        assertEquals(MICROPHONE[0], shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(1, MICROPHONE, new int[]{PERMISSION_GRANTED});
        // Once the permission is granted, the first question page appears.
        shows("OPISZ SYTUACJĘ, W KTÓREJ DOKONUJESZ POMIARU|1. W jakim budynku się znajdujesz?|dom|ulica|"
                + "praca|szkoła|środek transportu|park|Inne:|Dalej", a.content);
    }

    @Test
    public void firstMeasurmentOfTheDayIsSentAndOpensTheFinishScreen() throws Exception {
        server.logIn("ala");
        start("Kraków");
        toGauge();
        measure(10000);
        assertEquals(78, Math.round(gauge(a.content.findViewById(R.id.gauge))));

        // The first dialog reports the result and the second confirms the send, and each is closed
        // with its negative button.
        press(s(R.string.measurment_result_bad), BUTTON_NEGATIVE);
        press("Pomiar został wysłany", BUTTON_NEGATIVE);
        Intent finish = shadowOf(a).getNextStartedActivity();
        assertEquals(MeasurmentFinishActivity_.class.getName(), finish.getComponent().getClassName());
        // A day's first measurement opens the finish screen with the value and no source extra.
        assertEquals("77 false", finish.getIntExtra("value", 0) + " " + finish.hasExtra("source"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void laterMeasurmentPassesTheAnswersToTheFinishScreenWhichSharesThem() throws Exception {
        start("Kraków");
        // Choosing "Inne:" and typing "balkon" gives a free-text place, and two noise sources are
        // chosen.
        answer("Inne:", "=balkon", NEXT, "spoza budynku", NEXT, "ruch uliczny", "budowa", NEXT);
        measure(300);
        press(s(R.string.measurment_result_ok), BUTTON_NEGATIVE);
        press("Pomiar został wysłany", BUTTON_NEGATIVE);
        // Not the day's first measurement, so the finish screen starts only after the
        // measurment_notfirst dialog is answered.
        assertNull(shadowOf(a).getNextStartedActivity());
        press(s(R.string.measurment_notfirst), BUTTON_NEGATIVE);

        Activity finish = Robolectric.buildActivity(MeasurmentFinishActivity_.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // A steady tone of 300 ends as 47 dB, both in the text and on the gauge.
        shows("Twój wynik: 47 dB", finish.findViewById(R.id.textViewLastScoreWas));
        assertEquals(47f, gauge(finish.findViewById(R.id.gauge)), 0);
        finish.findViewById(R.id.squareButton2).performClick();
        shown(s(R.string.action_completed));
        finish.findViewById(R.id.buttonShare).performClick();
        Intent share = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text joins the city, the typed place and both sources.
        assertEquals("Zmierzyłem hałas: 47 dB. Miasto: Kraków, miejsce: balkon, źródło: ruch uliczny, budowa.",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void formChecksKeepTheUserOnTheQuestionAndBackAsks() throws Exception {
        start(null);
        answer(NEXT);
        rejected(R.string.error_radio_select);
        answer("Inne:", NEXT);
        rejected(R.string.error_measurment_other_field_empty);
        // "praca" passes page one; the second NEXT on page two, with nothing chosen, is rejected.
        answer("praca", NEXT, NEXT);
        rejected(R.string.error_radio_select);
        answer("spoza budynku", NEXT, NEXT);
        rejected(R.string.error_radio_select);
        answer("Inne:", NEXT);
        rejected(R.string.error_measurment_other_field_empty_2);
        // The typed reason passes the last page. Starting without a city is refused.
        answer("=pies", NEXT, s(R.string.measurment_start));
        rejected(R.string.error_measure_no_city);
        assertEquals("3 2", a.place + " " + a.type);

        a.onBackPressed();
        // Back asks for confirmation first, and only the positive button leaves.
        press(s(R.string.confirm_exit_desc), BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void cityFromTheListOrGpsAndItsClearControl() throws Exception {
        start(null);
        toGauge();
        answer(s(R.string.select_city));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) picker.findViewById(R.id.editText)).setText("kra");
        // Typing "kra" filters the picker down to Kraków.
        shows("kra|Kraków|małopolskie|Anuluj", picker);
        ((RecyclerView) picker.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        shows("Kraków", a.textViewFoundCity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Picking a city also stores its id as the last one used.
        assertEquals(2, (int) new AppPreferences_(a).lastUsedCityId().get());

        // Clearing the city while the countdown runs discards the run.
        answer(s(R.string.measurment_start), s(R.string.clear));
        // The run is started and its city cleared in one call; five seconds then end the countdown
        // with no city.
        seconds(5);
        rejected(R.string.error_measure_no_city);
        assertEquals(View.VISIBLE, a.cityContainer.getVisibility());

        ShadowLocationManager gps = shadowOf(a.locationManager);
        // The provider must be enabled before the position button is pressed.
        gps.setProviderEnabled(GPS_PROVIDER, true);
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(50.06);
        location.setLongitude(19.94);
        OneAddressGeocoder.locality = "Kraków";
        answer(s(R.string.gps_position));
        gps.simulateLocation(location);
        shows("Kraków", a.textViewFoundCity);
        // The activity keeps the fix's coordinates alongside the geocoded city.
        assertEquals("50.06,19.94", a.lat + "," + a.lng);

        answer(s(R.string.clear));
        OneAddressGeocoder.locality = "szcz";
        // A locality that is not a full city name opens the picker filled with it, listing the
        // partial matches.
        answer(s(R.string.gps_position));
        gps.simulateLocation(location);
        shown("szcz");
        shows("szcz|Bydgoszcz|kujawsko-pomorskie|Szczecin|zachodniopomorskie|Anuluj",
                ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void countdownStopsOrEndsInTheResultAndAFailedSendOffersRetry() throws Exception {
        // Refusing the add call makes every send fail, which leads to the retry dialog.
        server.server.refuse("userMeasureAdd");
        start("Kraków");
        toGauge();
        TextView wait = a.content.findViewById(R.id.textViewWait);
        answer(s(R.string.measurment_start));
        seconds(2);
        // After 2 of the 5 seconds, 3 remain.
        shows("Pozostało 3 s", wait);
        answer(s(R.string.measurment_stop));
        seconds(5);
        // Stopping resets the countdown to 5, and no result dialog appears.
        shows("Pozostało 5 s", wait);
        assertNull(ShadowDialog.getLatestDialog());

        measure(300);
        press(s(R.string.measurment_result_ok), BUTTON_NEGATIVE);
        press("Nie udało się wysłać pomiaru", BUTTON_POSITIVE);
        // The positive button retries and fails again; the negative one gives up and finishes
        // without a finish screen.
        press("Nie udało się wysłać pomiaru", BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Leaving through the exit dialog during the countdown ends the countdown too.
        start("Kraków");
        toGauge();
        answer(s(R.string.measurment_start));
        a.onBackPressed();
        press(s(R.string.confirm_exit_desc), BUTTON_POSITIVE);
        // Destroying the activity after the exit must end its countdown, so five more seconds open
        // no dialog.
        controller.pause().stop().destroy();
        controller = null;
        // After the reset, any dialog from the ended run would be the latest one, and the assert
        // below would catch it.
        ShadowDialog.reset();
        seconds(5);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
