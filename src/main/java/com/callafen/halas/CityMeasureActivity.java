/*
 * Shows measurement stats for one city as a list. Once the views are bound, it sets up the toolbar
 * and RecyclerView, then starts load() on a background thread. load() sends a "rankSummaryCity"
 * JSON-RPC request built from the language, the company, the stored user's session and the cityId
 * extra, and keeps the typed result in item. The three @UiThread methods switch the screen between
 * progress, list and error views. Clicking any row opens MeasurmentActivity_ for the same city,
 * taking the city name from item.
 */
package com.callafen.halas;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.callafen.halas.adapter.list.CityMeasureAdapter;
import com.callafen.halas.model.JsonRpcRequest;
import com.callafen.halas.model.JsonRpcResponse;
import com.callafen.halas.model.RankSummaryCityStats;
import com.callafen.halas.rest.RequestUtil;
import com.callafen.halas.rest.RestClient;
import com.callafen.halas.util.AppPreferences_;
import com.callafen.halas.util.DividerItemDecoration;
import com.callafen.halas.util.ItemClickListener;
import com.callafen.halas.util.UserManager;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_city_measure)
public class CityMeasureActivity extends AppCompatActivity implements ItemClickListener {

    @ViewById
    Toolbar toolbar;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    View progressBar;

    @ViewById
    View error;

    @Pref
    AppPreferences_ preferences;

    @RestService
    RestClient mRestClient;

    /**
     * Stays -1 when the launching intent passes no cityId extra, and is then sent to the server
     * unchanged.
     */
    @Extra
    int cityId = -1;

    /**
     * Written by load() on the background thread and read on the UI thread by afterLoad() and
     * onItemClicked(). It stays null until a load succeeds, and rows exist only after that.
     */
    RankSummaryCityStats item;

    @AfterViews
    void afterViews() {
        setSupportActionBar(toolbar);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_cities), true));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Called last, so the toolbar and list are configured before preLoad() changes their
        // visibility.
        load();
    }

    @Background
    void load() {
        // preLoad() is posted to the UI thread, so the request below starts without waiting for it
        // to run.
        preLoad();
        try {

            JsonRpcRequest jsonRpcRequest = new JsonRpcRequest("rankSummaryCity");
            Map<String, Object> params = new LinkedHashTreeMap<String, Object>();
            params.put("lang", getString(R.string.lang_code));
            params.put("company", getString(R.string.companyid));
            // Any exception thrown while the parameters are built is caught below and shows the
            // error view.
            params.put("session", UserManager.getUser(preferences, new Gson()).getSession());
            params.put("city", cityId);
            jsonRpcRequest.setParams(params);

            JsonRpcResponse response = RequestUtil.makeRequest(this, jsonRpcRequest, mRestClient, new Gson());
            // A response counts only when it exists, carries no error and has status 200. A null
            // typed result is also a failure, so every failure path ends in error().
            if(null != response && !response.hasError() && response.isStatus200()) {
                item = RequestUtil.typedResponse(response, RankSummaryCityStats.class, new Gson());
                if(null != item) {
                    afterLoad();
                } else throw new Exception();

            } else throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
            error();

        }
    }

    @UiThread
    void preLoad() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
    }

    @UiThread
    void afterLoad() {
        recyclerView.setAdapter(new CityMeasureAdapter(this, item, this));
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
    }

    @UiThread
    void error() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClicked(int position) {
        MeasurmentActivity_.intent(this).cityId(cityId).cityName(item.getName()).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen, not only home/up.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
