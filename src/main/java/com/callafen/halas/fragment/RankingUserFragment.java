/*
 * Loads the weekly user ranking through a JSON-RPC call and shows it in a list, with only one of
 * three views visible at a time: the list, a progress bar or an error view. Once the views are
 * bound, afterViews sets up the RecyclerView and starts load. load runs off the UI thread and
 * posts each view change back through preLoad, afterLoad or error. The parsed result goes into the
 * item field, which load sets on the background thread before it posts afterLoad to build the
 * adapter from it.
 */
package com.callafen.halas.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.callafen.halas.R;
import com.callafen.halas.adapter.list.RankingUserAdapter;
import com.callafen.halas.model.JsonRpcRequest;
import com.callafen.halas.model.JsonRpcResponse;
import com.callafen.halas.model.RankUsersWeekly;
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

@EFragment(R.layout.fragment_my_measurments)
public class RankingUserFragment extends Fragment implements ItemClickListener {

    @ViewById
    RecyclerView recyclerView;

    @RestService
    RestClient restClient;

    @Pref
    AppPreferences_ preferences;

    @ViewById
    View error;

    @ViewById
    View progressBar;

    /**
     * Set by load just before afterLoad is posted, and handed to the adapter there.
     */
    RankUsersWeekly item;

    @AfterViews
    void afterViews() {
        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_cities), false));
        load();
    }

    /**
     * Runs on a background thread, so every view change is routed through the UI-thread methods
     * below rather than done here.
     */
    @Background
    void load() {
        preLoad();
        try {
            JsonRpcRequest jsonRpcRequest = new JsonRpcRequest("rankUsersWeekly");
            Map<String, Object> params = new LinkedHashTreeMap<String, Object>();
            params.put("lang", getString(R.string.lang_code));
            params.put("company", getString(R.string.companyid));
            // The session comes from the stored user, so this call needs a logged-in user saved in
            // preferences.
            params.put("session", UserManager.getUser(preferences, new Gson()).getSession());
            jsonRpcRequest.setParams(params);

            JsonRpcResponse response = RequestUtil.makeRequest(getActivity(), jsonRpcRequest, restClient, new Gson());

            // A missing response, an RPC error and a non-200 status are all turned into one thrown
            // exception, so a single catch shows the error view.
            if (response == null || response.hasError() || !response.isStatus200()) {
                throw new Exception();
            }

            item = RequestUtil.typedResponse(response, RankUsersWeekly.class, new Gson());

            // A result with no users also counts as a failure, so the user sees the error view
            // instead of an empty list.
            if (item == null || item.getUsers() == null || item.getUsers().length == 0) {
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
        recyclerView.setAdapter(new RankingUserAdapter(getActivity(), item, this));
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

    /**
     * Clicks on ranking rows reach this listener, but it takes no action.
     */
    @Override
    public void onItemClicked(int position) {
    }
}
