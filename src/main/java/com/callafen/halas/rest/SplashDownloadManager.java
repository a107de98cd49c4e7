/*
 * Runs the startup download behind the splash screen. start, on the main thread, launches one
 * background pass that ensures four local tables exist, asks the API for the current data version,
 * and then either goes straight to login or clears the tables and reloads each one from its getAll
 * call. Progress goes to the activity in fixed steps from 0 to 100. A network failure falls back
 * to the stored rows when a saved data version exists, and otherwise shows a no-network dialog.
 * Other failures show a blocking error dialog whose only button closes the app.
 */
package com.callafen.halas.rest;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.callafen.halas.R;
import com.callafen.halas.SplashActivity;
import com.callafen.halas.database.DatabaseHelper;
import com.callafen.halas.model.Article;
import com.callafen.halas.model.City;
import com.callafen.halas.model.DictionaryPlace;
import com.callafen.halas.model.DictionarySource;
import com.callafen.halas.model.JsonRpcRequest;
import com.callafen.halas.model.JsonRpcResponse;
import com.callafen.halas.model.Version;
import com.callafen.halas.util.AppPreferences_;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.springframework.web.client.RestClientException;

@EBean
public class SplashDownloadManager {
    @RootContext
    SplashActivity mActivity;

    @RestService
    RestClient mRestClient;

    @Pref
    AppPreferences_ mPreferences;
    /**
     * These two are set only after a full reload. downloadComplete passes them to
     * saveCurrentSettings, which skips nulls, so every other path leaves the stored versions
     * unchanged.
     */
    String localAppVersion;
    Version localVersion;
    @OrmLiteDao(helper = DatabaseHelper.class, model = DictionarySource.class)
    Dao<DictionarySource, Long> mDictionarySourceDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = DictionaryPlace.class)
    Dao<DictionaryPlace, Long> mDictionaryPlaceDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = City.class)
    Dao<City, Long> mCityDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = Article.class)
    Dao<Article, Long> mArticleDao;
    /**
     * One day in milliseconds.
     */
    Long updateTime = AlarmManager.INTERVAL_DAY;
    /**
     * Guards start, so repeated calls launch backgroundTask only once per instance.
     */
    private boolean mStarted = false;
    private Gson mGson;
    private ConnectionSource mConnectionSource;
    /**
     * Cached by showNoNetworkDialog, so one dialog object serves every network failure.
     */
    private AlertDialog mNetworkDialog;

    /**
     * Creates the Gson before the pass begins, so RequestUtil and typedResponse always receive a
     * non-null instance.
     */
    @UiThread
    public void start() {
        if (!mStarted) {
            mGson = new Gson();
            mStarted = true;
            backgroundTask();
        }
    }

    /**
     * The order of steps is fixed. Tables are created before any query, the version check comes
     * before any clearing, and each getAll fills one table.
     */
    @Background
    void backgroundTask() {
        update(0);
        createIfNotExists();
        update(10);
        Version version = null;
        try {
            JsonRpcRequest versionRequest = new JsonRpcRequest("versionCheck");
            Map<String, Object> params = new LinkedHashTreeMap<>();
            params.put("lang", mActivity.getString(R.string.lang_code));
            params.put("company", mActivity.getResources().getString(R.string.companyid));
            versionRequest.setParams(params);
            JsonRpcResponse versionResponse = RequestUtil
                    .makeRequest(mActivity, versionRequest, mRestClient, mGson);

            // A non-200 or errored reply is turned into an exception, so it takes the same
            // fallback path as a network failure.
            if (!versionResponse.isStatus200()) {
                throw new Exception();
            } else {
                version = RequestUtil.typedResponse(versionResponse, Version.class, mGson);
                if (version == null || version.getVersion() == null) {
                    throw new Exception("Provided version is empty");
                } else {
                    Log.d("SplashDownloadManager", "API version: " + version.getVersion());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            // A stored data version means an earlier load finished, so the app continues on its
            // cached rows. With no stored version there is nothing to show, so the user is told
            // the network is needed.
            if (mPreferences.version().getOr(null) == null) {
                showNoNetworkDialog();
            } else {
                downloadComplete();
            }
            return;
        }

        if (mPreferences.version().getOr(null) == null && (version == null || version.getVersion() == null)) {
            otherError();
        } else {

            String appVersion = null;
            try {
                PackageManager packageManager = mActivity.getPackageManager();
                PackageInfo pInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                update(20);
                // Compares the installed versionName with the API version string,
                // case-sensitively. For example, app 1.4 against API 1.5 takes the reload branch,
                // while 1.5 against 1.5 goes straight to login at 100 without touching the tables.
                if (!appVersion.equals(version.getVersion())) {
                    Log.d("SplashDownloadManager", "Updating!");
                    // getDataFromAPI only downloads into an empty table, so the tables must be
                    // cleared here for the new data to load.
                    backupAndClearData();
                    update(35);
                    getDataFromAPI("cityGetAll", City[].class, City.class);
                    update(40);
                    getDataFromAPI("articleGetAll", Article[].class, Article.class);
                    update(45);
                    getDataFromAPI("dictionarySourceGetAll", DictionarySource[].class, DictionarySource.class);
                    update(50);
                    getDataFromAPI("dictionaryPlaceGetAll",
                            DictionaryPlace[].class,
                            DictionaryPlace.class);
                    update(60);
                    restoreBackup();

                    //If successful
                    this.localVersion = version;
                    this.localAppVersion = appVersion;
                    downloadComplete();
                } else {
                    update(100);
                    mActivity.startLoginActivity();
                }

            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                otherError();
            } catch (RestClientException ex) {
                ex.printStackTrace();
                if (mPreferences.version().getOr(null) == null) {
                    showNoNetworkDialog();
                } else {
                    downloadComplete();
                }
            } catch (SQLException sqlE) {
                sqlE.printStackTrace();
                otherError();
            } catch (Exception ex) {
                ex.printStackTrace();
                otherError();

            }
        }

    }

    /**
     * Runs on the main thread. Each value is written only when it is present, so a null keeps
     * whatever was stored before.
     */
    @UiThread
    void saveCurrentSettings(Version version, String appVersion) {
        if (version != null && version.getVersion() != null) {
            mPreferences.edit().version().put(version.getVersion()).apply();
        }
        if (appVersion != null) {
            mPreferences.edit().inAppVersion().put(appVersion).apply();
        }

    }

    /**
     * True when the stored app version is missing or differs exactly from appVersion. Otherwise
     * true when the stored data version is missing or differs from version, ignoring case. For
     * example, stored 2.0 and v7 checked against appVersion 2.0 and version V7 gives false.
     */
    boolean shouldUpdate(Version version, String appVersion) {
        boolean shouldUpdate = false;
        Log.d("SplashDownloadManager", "appVersion: " + appVersion + " vs " + mPreferences.inAppVersion().get());
        if (mPreferences.inAppVersion().getOr(null) == null ||
                appVersion != null &&
                        !mPreferences.inAppVersion().get().equals(appVersion)) {
            //update when app version is other
            shouldUpdate = true;
            Log.d("SplashDownloadManager", "reason 1");
        } else {
            if (mPreferences.version().getOr(null) == null ||
                    version != null &&
                            version.getVersion() != null &&
                            mPreferences.version().getOr(null) != null &&
                            !version.getVersion().equalsIgnoreCase(mPreferences.version().get())) {
                shouldUpdate = true;
                Log.d("SplashDownloadManager", "reason 2");
            }
        }
        return shouldUpdate;
    }

    /**
     * Empties all four tables. Errors are only printed, and a table left with rows is skipped by
     * getDataFromAPI. The saved data version goes first, so a load that fails after this no longer
     * counts as stored data.
     */
    void backupAndClearData() {
        Log.d("SplashDownloadManager", "backupAndClearData");

        // The version lookup and check below only feed the log line; the clearing that follows
        // runs whatever they find.
        String appVersion = null;
        try {
            PackageManager packageManager = mActivity.getPackageManager();
            PackageInfo pInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mPreferences.inAppVersion().getOr(null) == null ||
                appVersion != null &&
                        !mPreferences.inAppVersion().get().equals(appVersion)) {
            Log.d("SplashDownloadManager", "recreating database with new models");
        }
        mPreferences.version().remove();
        try {
            TableUtils.clearTable(mDictionaryPlaceDao.getConnectionSource(), DictionaryPlace.class);
            TableUtils.clearTable(mDictionarySourceDao.getConnectionSource(), DictionarySource.class);
            TableUtils.clearTable(mArticleDao.getConnectionSource(), Article.class);
            TableUtils.clearTable(mCityDao.getConnectionSource(), City.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void restoreBackup() {
        Log.d("SplashDownloadManager", "restoreBackup");
    }

    /**
     * Failures are only printed. A table that still does not exist is created again in
     * getDataFromAPI before it is used.
     */
    void createIfNotExists() {
        Log.d("SplashDownloadManager", "createIfNotExists");
        try {
            TableUtils.createTableIfNotExists(mDictionaryPlaceDao.getConnectionSource(),
                    DictionaryPlace.class);
            TableUtils.createTableIfNotExists(mDictionarySourceDao.getConnectionSource(),
                    DictionarySource.class);
            TableUtils.createTableIfNotExists(mArticleDao.getConnectionSource(), Article.class);
            TableUtils.createTableIfNotExists(mCityDao.getConnectionSource(), City.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * model must be the array class of databaseModel, because the parsed result is cast to
     * Object[] and each element to databaseModel. For example, articleGetAll with Article[].class
     * and Article.class inserts every non-null Article. A table that already has rows is left
     * alone with no request sent, and a non-200 reply throws.
     */
    void getDataFromAPI(String method, Class model, Class databaseModel)
            throws SQLException, Exception {
        Log.d("SplashDownloadManager", "getDataFromAPI: " + method);
        // The app's shared connection source is taken once, on first use, and reused for every table.
        if (mConnectionSource == null) {
            mConnectionSource = mCityDao.getConnectionSource();
        }
        // DaoManager builds the DAO from the class passed in, so this one method serves all four
        // tables.
        final Dao connectedDao = DaoManager.createDao(mConnectionSource, databaseModel);
        if (!connectedDao.isTableExists()) {
            TableUtils.createTableIfNotExists(mConnectionSource, databaseModel);
        }

        if (connectedDao.countOf() == 0) {
            JsonRpcRequest jsonRpcRequest = new JsonRpcRequest(method);
            Map<String, Object> params = new LinkedHashTreeMap<>();
            params.put("lang", mActivity.getString(R.string.lang_code));
            params.put("company", mActivity.getResources().getString(R.string.companyid));
            jsonRpcRequest.setParams(params);

            JsonRpcResponse response = RequestUtil
                    .makeRequest(mActivity, jsonRpcRequest, mRestClient, mGson);

            if (response != null && response.isStatus200()) {

                final Object responseObject = RequestUtil.typedResponse(response, model, mGson);

                // The inserts run inside ORMLite's batch call. An exception from a create leaves
                // the loop and reaches backgroundTask's handlers.
                connectedDao.callBatchTasks(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (Object singleObject : (Object[]) responseObject) {
                            if (singleObject != null) {
                                connectedDao.create(databaseModel.cast(singleObject));
                            }
                        }
                        return null;
                    }
                });
            } else {
                throw new Exception("Unable to download data");
            }
        }
    }

    @UiThread
    void showNoNetworkDialog() {
        if (mNetworkDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            // Not cancelable, so the only way out is the button, which finishes the activity.
            builder.setCancelable(false);
            builder.setTitle(mActivity.getString(R.string.no_network));
            builder.setMessage(mActivity.getString(R.string.error_no_network_desc));
            builder.setNegativeButton(R.string.close_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mActivity.finish();
                }
            });
            mNetworkDialog = builder.create();

        }
        // Shown only when it is not already visible, so a second failure does not stack dialogs.
        if (!mNetworkDialog.isShowing()) {
            mNetworkDialog.show();
        }
    }

    @UiThread
    void otherError() {
        otherError(null);
    }

    @UiThread
    void otherError(String error) {
        // Builds a new dialog on every call, unlike the cached network dialog. A null error falls
        // back to the generic loading message.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);
        builder.setMessage(error == null ? mActivity.getString(R.string.error_loading_app) : error);
        builder.setNegativeButton(R.string.close_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mActivity.finish();
            }
        });
        builder.create().show();
    }

    /**
     * Forwards the progress value, from 0 to 100, to the activity on the main thread.
     */
    @UiThread
    void update(int progress) {
        mActivity.update(progress);
    }

    /**
     * saveCurrentSettings and update are queued to the main thread. startLoginActivity is called
     * on the current thread, which is the background thread when called from backgroundTask.
     */
    void downloadComplete() {
        saveCurrentSettings(localVersion, localAppVersion);
        update(100);
        mActivity.startLoginActivity();
    }

    /**
     * Does nothing when there is no activity or it is already finishing. Otherwise it shows a
     * short toast and closes the activity.
     */
    @UiThread
    void error() {
        if (mActivity != null && !mActivity.isFinishing()) {
            Toast.makeText(mActivity, mActivity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }
    }

    public void onDestroy() {

    }
}
