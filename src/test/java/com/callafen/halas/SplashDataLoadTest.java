/*
 * Robolectric tests of the splash screen's data load against the stub server. They cover a full
 * load that fills the four local tables and saves the versions, the switch to the main screen for
 * a remembered user, and the dialogs for refused or unreachable loads. splashUntilDone treats
 * either the splash finishing or any dialog appearing as the end of a run, because the failure
 * paths show a dialog instead of finishing.
 */
package com.callafen.halas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.callafen.halas.database.DatabaseHelper;
import com.callafen.halas.model.Article;
import com.callafen.halas.model.City;
import com.callafen.halas.model.DictionaryPlace;
import com.callafen.halas.model.DictionarySource;
import com.callafen.halas.util.AppPreferences_;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashDataLoadTest {
    @Rule
    public Server server = new Server();

    AppPreferences_ preferences = new AppPreferences_(Server.context());

    /**
     * Waits for either outcome. A load that fails leaves the splash open behind a dialog.
     */
    Activity splashUntilDone() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity_.class).setup().get();
        Wait.until(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return splash;
    }

    /**
     * Gives the class name of the activity the splash started, or null when it started none.
     */
    static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void loadsTheFourTablesSavesVersionsAndOpensLogin() throws Exception {
        Activity splash = splashUntilDone();

        assertEquals(LoginActivity_.class.getName(), nextActivity(splash));
        assertEquals("100%", ((TextView) splash.findViewById(R.id.textViewProgress)).getText().toString());
        DatabaseHelper helper = OpenHelperManager.getHelper(splash, DatabaseHelper.class);
        assertEquals(10, helper.getDao(City.class).countOf());
        assertEquals(3, helper.getDao(Article.class).countOf());
        assertEquals(8, helper.getDao(DictionarySource.class).countOf());
        assertEquals(6, helper.getDao(DictionaryPlace.class).countOf());
        assertEquals("2016.1", preferences.version().get());
        assertEquals("1.0", preferences.inAppVersion().get());
    }

    @Test
    public void rememberedUserGoesToTheMainScreen() throws Exception {
        // Logging in keeps the user with remember-me set, which the splash checks to go straight
        // to the main screen.
        server.logIn("ala");
        assertEquals(MainActivity_.class.getName(), nextActivity(splashUntilDone()));
    }

    @Test
    public void offlineAndRefusedLoads() throws Exception {
        // A table that the server refuses: the loading-error dialog, and no version is saved.
        server.server.refuse("articleGetAll");
        Activity splash = splashUntilDone();
        assertDialogMessage(splash.getString(R.string.error_loading_app));
        assertNull(preferences.version().getOr(null));

        // No server and no saved version: the no-network dialog.
        server.server.stop();
        // Without this reset, the previous run's dialog would still be the latest one, and the
        // wait would end at once.
        ShadowDialog.reset();
        splash = splashUntilDone();
        assertDialogMessage(splash.getString(R.string.error_no_network_desc));

        // No server with a saved version: the app carries on with its data.
        preferences.edit().version().put("2016.1").apply();
        ShadowDialog.reset();
        assertEquals(LoginActivity_.class.getName(), nextActivity(splashUntilDone()));
    }

    @Test
    public void aReloadCutOffByTheNetworkDoesNotCarryOnWithTheClearedTables() throws Exception {
        splashUntilDone();
        // The first run above saved a version. Dropping the article reply cuts off the next load
        // as a lost network would. The test then requires the no-network dialog and no saved
        // version, so the app cannot carry on with half-cleared tables.
        server.server.drop("articleGetAll");
        Activity splash = splashUntilDone();
        assertDialogMessage(splash.getString(R.string.error_no_network_desc));
        assertNull(preferences.version().getOr(null));
    }

    /**
     * Reads the message from the standard android.R.id.message view of the latest dialog, and
     * checks that the dialog is still showing.
     */
    static void assertDialogMessage(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
