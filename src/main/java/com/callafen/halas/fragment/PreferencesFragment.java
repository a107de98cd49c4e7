/*
 * Turns notifications on or off. The checkbox starts from the stored notificationsActive
 * preference, each change writes the new state back, and the description text is shown only while
 * notifications are on.
 */
package com.callafen.halas.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import com.callafen.halas.R;
import com.callafen.halas.util.AppPreferences_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Ustawienia powiadomień.
 */

@EFragment(R.layout.fragment_preferences)
public class PreferencesFragment extends Fragment {

    @ViewById
    CheckBox notificationsActive;

    @ViewById
    View textViewNotificationDesc;

    @Pref
    AppPreferences_ preferences;

    @AfterViews
    void afterViews() {
        // Both the description and the checkbox take the stored value once the views are ready.
        textViewNotificationDesc.setVisibility(preferences.notificationsActive().get() ? View.VISIBLE : View.GONE);
        notificationsActive.setChecked(preferences.notificationsActive().get());
    }

    @CheckedChange(R.id.notificationsActive)
    void notificationsActive() {
        textViewNotificationDesc.setVisibility(notificationsActive.isChecked() ? View.VISIBLE : View.GONE);
        // apply writes the preference asynchronously, so the handler does not block the UI thread.
        preferences.edit().notificationsActive().put(notificationsActive.isChecked()).apply();
    }


}
