/*
 * Loads the city ranking from the server and lists it. afterViews sets up the list and calls load
 * on a background thread. load sends a rankCities JSON-RPC request with language, company and
 * session parameters and decodes the result into a RankCities array. It then calls afterLoad, or
 * calls error on any failure. preLoad, afterLoad and error run on the UI thread and each leaves
 * exactly one of the list, the progress bar and the error view visible.
 */
package com.callafen.halas.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.j256.ormlite.dao.Dao;
import com.callafen.halas.R;
import com.callafen.halas.adapter.list.RankingCityAdapter;
import com.callafen.halas.database.DatabaseHelper;
import com.callafen.halas.model.City;
import com.callafen.halas.model.JsonRpcRequest;
import com.callafen.halas.model.JsonRpcResponse;
import com.callafen.halas.model.RankCities;
import com.callafen.halas.rest.RequestUtil;
import com.callafen.halas.rest.RestClient;
import com.callafen.halas.util.AppPreferences_;
import com.callafen.halas.util.DividerItemDecoration;
import com.callafen.halas.util.ItemClickListener;
import com.callafen.halas.util.UserManager;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Ranking miast.
 */

@EFragment(R.layout.fragment_my_measurments)
public class RankingCityFragment extends Fragment implements ItemClickListener {


    @Pref
    AppPreferences_ preferences;

    @RestService
    RestClient restClient;

    @OrmLiteDao(helper = DatabaseHelper.class, model = City.class)
    Dao<City, Long> mCityDao;

    @ViewById
    View progressBar, error;

    @ViewById
    RecyclerView recyclerView;

    /**
     * Set by load off the UI thread and read by afterLoad, which is posted only after the array is
     * checked as non-null and non-empty.
     */
    RankCities[] items;

    @AfterViews
    void afterViews() {
        // Tells RecyclerView that adapter changes do not change the list's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_cities), false));


        load();
    }

    @Background
    void load() {
        preLoad();
        try {
            JsonRpcRequest jsonRpcRequest = new JsonRpcRequest("rankCities");

            // Call parameters; the session comes from the user that UserManager reads from
            // preferences.
            Map<String, Object> params = new LinkedHashTreeMap<>();
            params.put("lang", getString(R.string.lang_code));
            params.put("company", getString(R.string.companyid));
            params.put("session",
                    UserManager.getUser(preferences, new Gson()).getSession());

            jsonRpcRequest.setParams(params);

            JsonRpcResponse response = RequestUtil.makeRequest(getActivity(), jsonRpcRequest, restClient,
                    new Gson());

            // A null response, an error field or a non-200 status all become one exception, so
            // each ends in the error view.
            if (response == null || response.hasError() || !response.isStatus200()) {
                throw new Exception();
            }

            // The response is decoded into a RankCities array with a new Gson instance.
            items = RequestUtil.typedResponse(response, RankCities[].class, new Gson());

            // An empty ranking is shown as an error rather than as an empty list.
            if (items == null || items.length == 0) {
                throw new Exception();
            }

            afterLoad();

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
        // Each successful load builds a new adapter around the fetched array.
        recyclerView.setAdapter(new RankingCityAdapter(getActivity(), items, this));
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
    }
}
