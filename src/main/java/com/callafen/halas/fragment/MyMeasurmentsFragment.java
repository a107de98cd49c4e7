/*
 * Fetches the stored user's measurements from the server and lists them. load runs off the UI
 * thread and builds a userMeasureGetAll JSON-RPC request with language, company and session. It
 * sends the request through RequestUtil and decodes the result into a MyMeasurment array. Any
 * failure, or an empty result, goes to error, which shows the no_measurments message; otherwise
 * afterLoad attaches a new MyMeasurmentsAdapter.
 */
package com.callafen.halas.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.callafen.halas.R;
import com.callafen.halas.adapter.list.MyMeasurmentsAdapter;
import com.callafen.halas.model.JsonRpcRequest;
import com.callafen.halas.model.JsonRpcResponse;
import com.callafen.halas.model.MyMeasurment;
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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Lista moich miar
 */

@EFragment(R.layout.fragment_my_measurments)
public class MyMeasurmentsFragment extends Fragment implements ItemClickListener {

    @Pref
    AppPreferences_ preferences;

    @RestService
    RestClient restClient;

    @ViewById
    View progressBar;

    @ViewById
    TextView error;

    @ViewById
    RecyclerView recyclerView;

    /**
     * Written by load off the UI thread, then read by afterLoad, which is posted only after the
     * array passes the null and empty check.
     */
    MyMeasurment[] items;

    @AfterViews
    void afterViews() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_cities), false));

        load();
    }

    @Background
    void load() {
        preLoad();
        try {
            JsonRpcRequest jsonRpcRequest = new JsonRpcRequest("userMeasureGetAll");

            // Parameters sent with the call.
            Map<String, Object> params = new LinkedHashTreeMap<>();
            params.put("lang", getString(R.string.lang_code));
            params.put("company", getString(R.string.companyid));
            // The session is taken from the user that UserManager reads from preferences.
            params.put("session",
                    UserManager.getUser(preferences, new Gson()).getSession());

            jsonRpcRequest.setParams(params);

            JsonRpcResponse response = RequestUtil.makeRequest(getActivity(), jsonRpcRequest, restClient,
                    new Gson());

            // Null, errored and non-200 responses are all turned into one exception so they share
            // the error screen.
            if (response == null || response.hasError() || !response.isStatus200()) {
                throw new Exception();
            }

            items = RequestUtil.typedResponse(response, MyMeasurment[].class, new Gson());

            // An empty array counts as failure, so one message covers both no data and a failed
            // call.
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
        // The list is hidden while loading so old rows are not shown next to the spinner.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
    }

    @UiThread
    void afterLoad() {
        // Each successful load builds a new adapter instead of updating an existing one.
        recyclerView.setAdapter(new MyMeasurmentsAdapter(getActivity(), items, this));
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @UiThread
    void error() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // Here error is a TextView, so its message is set before it is shown.
        error.setText(R.string.no_measurments);
        error.setVisibility(View.VISIBLE);
    }


    @Override
    public void onItemClicked(int position) {

    }
}
