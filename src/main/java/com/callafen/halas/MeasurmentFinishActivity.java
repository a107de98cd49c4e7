/*
 * Shows the result of one measurement: the value extra turns the gauge, fills the "last score"
 * text and, with city, place and source, forms the share text. The three tiles get an image and
 * label in afterViews, and a click on any of them opens the same acknowledgement dialog.
 * sendBroadcast builds a LOAD_MENU broadcast for MainActivity's receiver asking for the rankings
 * screen with a tab number.
 */
package com.callafen.halas;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.callafen.halas.util.Broadcast;
import com.callafen.halas.util.GaugeView;
import com.callafen.halas.util.SquareImageButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_measurment_finish)
public class MeasurmentFinishActivity extends AppCompatActivity {
    @ViewById
    Toolbar toolbar;
    @ViewById
    GaugeView gauge;
    @ViewById
    SquareImageButton squareButton1;
    @ViewById
    SquareImageButton squareButton2;
    @ViewById
    SquareImageButton squareButton3;
    /**
     * Measured score; as an int it is 0 until an extra sets it.
     */
    @Extra
    int value;
    /**
     * city, place and source start as empty strings and fill the share text.
     */
    @Extra
    String city = "";
    @Extra
    String place = "";
    @Extra
    String source = "";
    @ViewById
    TextView textViewLastScoreWas;

    @AfterViews
    void afterViews() {
        //toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        squareButton1.setImageResource(R.drawable.measurment_last_1);
        squareButton1.setTextResource(R.string.measurments_last_number);
        squareButton2.setImageResource(R.drawable.measurment_last_2);
        squareButton2.setTextResource(R.string.measurment_last_user_involment);
        squareButton3.setImageResource(R.drawable.measurment_last_3);
        squareButton3.setTextResource(R.string.measurment_last_most_active_user);

        // The score is formatted into the string resource's placeholder.
        textViewLastScoreWas.setText(getString(R.string.measurment_last_score_was, value));

        // The gauge is given the raw score.
        gauge.rotate(value);
    }

    /**
     * All three tiles open the same dialog.
     */
    @Click
    void squareButton1() {
        showDialog();
    }

    @Click
    void squareButton2() {
        showDialog();
    }

    @Click
    void squareButton3() {
        showDialog();
    }

    @Click
    void buttonShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Arguments follow the placeholders of share_desc in order: value, city, place, source.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_desc, value, city, place, source));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * The "menu" extra is always the rankings title; the parameter goes only into "tab". In
     * MainActivity.loadMenu, rankings shows a dialog and replaces no fragment.
     */
    void sendBroadcast(int menu) {
        Intent intent = new Intent(Broadcast.LOAD_MENU);
        intent.putExtra("menu", getString(R.string.rankings));
        intent.putExtra("tab", menu);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Any menu item, the home arrow included, finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posted to the main thread, so it can be called from any thread.
     */
    @UiThread
    void showDialog() {
        new AlertDialog.Builder(this).setTitle(
                getResources().getString(R.string.app_name)).setMessage(
                getResources().getString(R.string.action_completed)).setNeutralButton(
                "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
