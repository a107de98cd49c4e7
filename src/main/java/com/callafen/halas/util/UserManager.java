package com.callafen.halas.util;

import com.callafen.halas.model.Authorize;
import com.google.gson.Gson;

/**
 * Keeps the logged-in user as JSON in the preferences.
 */
public class UserManager {

    public static void logoutUser(AppPreferences_ preferences) {
        preferences.user().remove();
    }

    /**
     * Returns null when nobody is logged in.
     */
    public static Authorize getUser(AppPreferences_ preferences, Gson gson) {
        String json = preferences.user().getOr(null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        return gson.fromJson(json, Authorize.class);
    }

    public static void setUser(AppPreferences_ preferences, Gson gson, Authorize authorize) {
        preferences.user().put(gson.toJson(authorize));
    }
}
