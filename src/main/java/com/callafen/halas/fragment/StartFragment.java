/*
 * Shows a start screen with three summary buttons filled from a rankSummary JSON-RPC call, plus a
 * start button that opens the measurement activity. afterViews wires the summary buttons and calls
 * getRankSummary. getRankSummary runs in the background and posts preGetRankSummary, then either
 * showSummary or error, to the UI thread. Those three methods switch between the content
 * container, a progress bar and an error text. Tapping a summary button only shows a confirmation
 * dialog.
 */
package com.callafen.halas.fragment;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.callafen.halas.MeasurmentActivity_;
import com.callafen.halas.R;
import com.callafen.halas.model.JsonRpcRequest;
import com.callafen.halas.model.JsonRpcResponse;
import com.callafen.halas.model.RankSummary;
import com.callafen.halas.rest.RequestUtil;
import com.callafen.halas.rest.RestClient;
import com.callafen.halas.util.AppPreferences_;
import com.callafen.halas.util.BigButton;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_start)
public class StartFragment extends Fragment implements View.OnClickListener {
    @ViewById
    View normalContainer;

    @ViewById
    View progressBar;

    @ViewById
    TextView error;

    @ViewById
    BigButton bigButton1;

    @ViewById
    BigButton bigButton2;

    @ViewById
    BigButton bigButton3;

    @RestService
    RestClient restClient;

    @Pref
    AppPreferences_ preferences;

    @AfterViews
    void afterViews() {
        // Made visible here, but preGetRankSummary, posted by getRankSummary right after, hides it
        // again until the summary arrives or the call fails.
        normalContainer.setVisibility(View.VISIBLE);
        // All three summary buttons share this fragment's onClick, so each behaves the same
        // whichever one is tapped.
        bigButton1.setOnClickListener(this);
        bigButton2.setOnClickListener(this);
        bigButton3.setOnClickListener(this);
        getRankSummary();
    }

    @UiThread
    void preGetRankSummary() {
        normalContainer.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Background
    void getRankSummary() {
        preGetRankSummary();
        try {
            // Only the language code is sent as a parameter; no session goes with this call.
            JsonRpcRequest rankSummaryRequest = new JsonRpcRequest("rankSummary");
            Map<String, Object> params = new LinkedHashTreeMap<String, Object>();
            Gson gson = new Gson();
            params.put("lang", getString(R.string.lang_code));
            rankSummaryRequest.setParams(params);

            JsonRpcResponse response = RequestUtil.makeRequest(getActivity(), rankSummaryRequest, restClient, gson);

            // A null response, an RPC error and a non-200 status all become one exception, so the
            // catch below shows the error view.
            if (response == null || response.hasError() || !response.isStatus200()) {
                throw new Exception();
            }

            RankSummary rankSummary = RequestUtil.typedResponse(response, RankSummary.class, gson);

            // Only a null summary is rejected; a summary with null parts is accepted, and
            // showSummary hides the button for each missing part.
            if (rankSummary == null) {
                throw new Exception();
            }

            showSummary(rankSummary);

        } catch (Exception e) {
            e.printStackTrace();
            error();
        }
    }

    @UiThread
    void error() {
        normalContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
    }

    @UiThread
    void showSummary(RankSummary rankSummary) {

        // Each button is shown only when its part of the summary exists. A summary with no city,
        // involvement or user entry still makes the container visible, but with no summary buttons
        // in it.
        if (rankSummary.getCity() != null) {
            bigButton1.setImageResource(R.drawable.measurment_last_1);
            bigButton1.setText1(getString(R.string.top_measurment_city));
            bigButton1.setText2(rankSummary.getCity().getName());
            bigButton1.setVisibility(View.VISIBLE);
        } else {
            bigButton1.setVisibility(View.GONE);
        }

        if (rankSummary.getInvolve() != null) {
            bigButton2.setImageResource(R.drawable.measurment_last_2);
            bigButton2.setText1(getString(R.string.top_involment));
            bigButton2.setText2(rankSummary.getInvolve().getName());
            bigButton2.setVisibility(View.VISIBLE);
        } else {
            bigButton2.setVisibility(View.GONE);
        }
        if (rankSummary.getUser() != null) {
            bigButton3.setImageResource(R.drawable.measurment_last_3);
            bigButton3.setText1(getString(R.string.top_most_active));
            bigButton3.setText2(rankSummary.getUser().getName());
            bigButton3.setVisibility(View.VISIBLE);
        } else {
            bigButton3.setVisibility(View.GONE);
        }

        normalContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
    }

    /**
     * AndroidAnnotations binds this to the view with id buttonStart, which is separate from the
     * three summary buttons wired to onClick.
     */
    @Click
    void buttonStart() {
        MeasurmentActivity_.intent(this).start();
    }

    @Override
    public void onClick(View view) {
        // Confirms the tap with a dialog titled with the app name; its single neutral button only
        // dismisses it, and nothing else happens on a summary button click.
        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.action_completed))
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

}
