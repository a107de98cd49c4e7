/*
 * Opening screen: unless remember-me is set it logs the user out, then sets up Gson and
 * DeviceUuidFactory and starts SplashDownloadManager. update shows progress as a bar and a
 * percentage, and startLoginActivity opens the main screen when a stored user exists, otherwise
 * login, then closes the splash.
 */
package com.callafen.halas;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callafen.halas.rest.RestClient;
import com.callafen.halas.rest.SplashDownloadManager;
import com.callafen.halas.util.AppPreferences_;
import com.callafen.halas.util.DeviceUuidFactory;
import com.callafen.halas.util.UserManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends AppCompatActivity {
    @ViewById
    ProgressBar progressBar;
    @ViewById
    TextView textViewProgress;
    @Pref
    AppPreferences_ preferences;
    Gson gson;
    @RestService
    RestClient restClient;
    @Bean
    @NonConfigurationInstance
    SplashDownloadManager mDownloadManager;

    @AfterViews
    void afterViews() {
        // getOr(false) treats a missing setting as false, so the user is logged out.
        if(!preferences.rememberMe().getOr(false)) {
            UserManager.logoutUser(preferences);
        }

        gson = new Gson();
        // The instance is not kept.
        new DeviceUuidFactory(this);

        progressBar.setMax(100);
        mDownloadManager.start();
        Log.d("lang", "lang: " + getString(R.string.lang_code));
    }

    public void startLoginActivity() {
        // Needs gson, which afterViews sets; finish keeps Back from returning to the splash.
        if(UserManager.getUser(preferences, gson) != null) {
            MainActivity_.intent(this).start();
        } else {
            LoginActivity_.intent(this).start();
        }
        finish();
    }

    /**
     * Progress is on the 0 to 100 scale set in afterViews; 42 shows a bar at 42 and the text
     * "42%".
     */
    public void update(int progress) {
        progressBar.setProgress(progress);
        textViewProgress.setText(progress + "%");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDownloadManager.onDestroy();
    }
}
