package com.callafen.halas.util;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * App settings; AndroidAnnotations generates AppPreferences_ from it.
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface AppPreferences {
    @DefaultBoolean(false)
    boolean rememberMe();

    String version();

    String inAppVersion();

    @DefaultBoolean(true)
    boolean showTutorial();

    String lastUsedCity();

    @DefaultInt(-1)
    int lastUsedCityId();

    @DefaultBoolean(false)
    boolean notificationsActive();

    @DefaultBoolean(false)
    boolean wasFixForBadCityIdApplied();

    /**
     * The logged-in user (Authorize) as JSON, absent when logged out.
     */
    String user();
}
