/*
 * Robolectric test of a cold start. It checks the application class and resolves the launcher
 * activity from the package's launch intent, then starts that activity. It then waits for the
 * dialog the splash shows when it cannot reach a server and compares the dialog's message with the
 * no-network string.
 */
package com.callafen.halas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensSplashAndShowsNoNetworkDialogWithoutServer() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.callafen.halas");
        // Taking the class from the launch intent tests the manifest's launcher entry instead of
        // assuming which activity it names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        assertEquals(SplashActivity_.class, launcher);

        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // The dialog appears only after the splash's asynchronous work, so the test polls for it
        // instead of reading it straight after setup.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.error_no_network_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
