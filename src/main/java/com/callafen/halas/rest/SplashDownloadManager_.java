/*
 * Subclass of SplashDownloadManager that fills its injected fields and sends its annotated methods
 * to the right thread. The constructor calls init_, which builds the preferences, a RestClient_,
 * the database helper and four DAOs, and keeps the context as the activity only when it is a
 * SplashActivity. Each @UiThread method is re-posted to a main-looper Handler and each @Background
 * method handed to BackgroundExecutor, both then calling the superclass body. Methods without
 * those annotations, such as downloadComplete and getDataFromAPI, run on whatever thread calls
 * them.
 */
package com.callafen.halas.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.callafen.halas.SplashActivity;
import com.callafen.halas.database.DatabaseHelper;
import com.callafen.halas.model.Article;
import com.callafen.halas.model.City;
import com.callafen.halas.model.DictionaryPlace;
import com.callafen.halas.model.DictionarySource;
import com.callafen.halas.model.Version;
import com.callafen.halas.util.AppPreferences_;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;

public final class SplashDownloadManager_
    extends SplashDownloadManager
{

    private Context context_;
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread in the order they were
     * posted. They run later rather than inline, even when the caller is already on that thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private DatabaseHelper databaseHelper_;

    private SplashDownloadManager_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on each call, so state such as mStarted belongs to each instance.
     */
    public static SplashDownloadManager_ getInstance_(Context context) {
        return new SplashDownloadManager_(context);
    }

    private void init_() {
        mPreferences = new AppPreferences_(context_);
        mRestClient = new RestClient_(context_);
        // Each getDao is tried on its own. A failure is logged and leaves only that DAO field
        // null.
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            mArticleDao = databaseHelper_.getDao(Article.class);
        } catch (SQLException e) {
            Log.e("SplashDownloadManager_", "Could not create DAO mArticleDao", e);
        }
        try {
            mDictionaryPlaceDao = databaseHelper_.getDao(DictionaryPlace.class);
        } catch (SQLException e) {
            Log.e("SplashDownloadManager_", "Could not create DAO mDictionaryPlaceDao", e);
        }
        try {
            mDictionarySourceDao = databaseHelper_.getDao(DictionarySource.class);
        } catch (SQLException e) {
            Log.e("SplashDownloadManager_", "Could not create DAO mDictionarySourceDao", e);
        }
        try {
            mCityDao = databaseHelper_.getDao(City.class);
        } catch (SQLException e) {
            Log.e("SplashDownloadManager_", "Could not create DAO mCityDao", e);
        }
        // Any other context leaves mActivity unset, so the superclass has no activity to report
        // to.
        if (context_ instanceof SplashActivity) {
            mActivity = ((SplashActivity) context_);
        } else {
            Log.w("SplashDownloadManager_", (("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext SplashActivity won't be populated"));
        }
    }

    /**
     * Re-runs init_ with the new context, replacing the preferences, client, helper, DAOs and, for
     * a SplashActivity, mActivity. mStarted, mGson and the cached dialog keep their values.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void error() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SplashDownloadManager_.super.error();
            }

        }
        );
    }

    @Override
    public void start() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SplashDownloadManager_.super.start();
            }

        }
        );
    }

    @Override
    public void otherError(final String error) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SplashDownloadManager_.super.otherError(error);
            }

        }
        );
    }

    @Override
    public void showNoNetworkDialog() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SplashDownloadManager_.super.showNoNetworkDialog();
            }

        }
        );
    }

    /**
     * The arguments are final so the posted Runnable can capture them. The preference writes
     * happen after this method returns.
     */
    @Override
    public void saveCurrentSettings(final Version version, final String appVersion) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SplashDownloadManager_.super.saveCurrentSettings(version, appVersion);
            }

        }
        );
    }

    @Override
    public void update(final int mProgress) {
        // Posting means backgroundTask does not wait for the progress to be drawn.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SplashDownloadManager_.super.update(mProgress);
            }

        }
        );
    }

    @Override
    public void backgroundTask() {
        // Runs the superclass pass on BackgroundExecutor. Anything thrown out of it, beyond the
        // pass's own catch blocks, goes to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    SplashDownloadManager_.super.backgroundTask();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    public void otherError() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                SplashDownloadManager_.super.otherError();
            }

        }
        );
    }

}
