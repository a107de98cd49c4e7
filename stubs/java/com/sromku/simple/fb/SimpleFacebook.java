// Stand-in for the Simple Facebook library (not served here; it wraps a sign-in service). Its
// login fails unless a test handed it an access token first with setAccessToken.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.listeners.OnLoginListener;

import java.util.ArrayList;
import java.util.Arrays;

public class SimpleFacebook {
    private static SimpleFacebookConfiguration configuration;
    private static String accessToken;

    private SimpleFacebook() {
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        SimpleFacebook.configuration = configuration;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook();
    }

    /**
     * Only a test's own call hands a token: there is no sign-in service here.
     */
    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public void login(OnLoginListener listener) {
        if (configuration == null || accessToken == null) {
            listener.onFail("No sign-in service");
        } else {
            listener.onLogin(accessToken, new ArrayList<>(Arrays.asList(configuration.permissions)),
                    new ArrayList<Permission>());
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
