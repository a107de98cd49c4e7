/*
 * Guides the user through a sound-level measurement. Once microphone access is granted, it asks
 * three survey questions: the building type from the place dictionary, where the sound comes from,
 * and the noise sources filtered by that answer. It then shows a live gauge fed by microphone
 * frames and a five-second averaging countdown. The field page drives the sequence: each form's
 * Next handler checks its answer, stores it in place, type or source, and calls next, which builds
 * the following screen. The gauge screen also needs a city, picked by hand from the local city
 * table or found from a location fix through the geocoder. When the countdown ends, the average
 * level is rated against 60 and sent as a JSON-RPC userMeasureAdd request on a background thread,
 * and the reply leads to the finish screen.
 */
package com.callafen.halas;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.j256.ormlite.dao.Dao;
import com.callafen.halas.adapter.list.CitiesAdapter;
import com.callafen.halas.database.DatabaseHelper;
import com.callafen.halas.model.City;
import com.callafen.halas.model.DictionaryPlace;
import com.callafen.halas.model.DictionarySource;
import com.callafen.halas.model.JsonRpcRequest;
import com.callafen.halas.model.JsonRpcResponse;
import com.callafen.halas.model.UserMeasureAdd;
import com.callafen.halas.rest.RequestUtil;
import com.callafen.halas.rest.RestClient;
import com.callafen.halas.util.AppPreferences_;
import com.callafen.halas.util.GaugeView;
import com.callafen.halas.util.ItemClickListener;
import com.callafen.halas.util.MicrophoneInput;
import com.callafen.halas.util.MicrophoneInputListener;
import com.callafen.halas.util.UserManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_measurment)
public class MeasurmentActivity extends AppCompatActivity {

    /**
     * Local city table, read for the picker's suggestion list, the typed name filter and matching
     * a geocoded place name.
     */
    @OrmLiteDao(helper = DatabaseHelper.class, model = City.class)
    Dao<City, Long> mCityDao;
    /**
     * Answers for the first question; an empty table makes load close the activity.
     */
    @OrmLiteDao(helper = DatabaseHelper.class, model = DictionaryPlace.class)
    Dao<DictionaryPlace, Long> mDictionaryPlaceDao;
    /**
     * Noise source answers, each tied to a type; next offers only the rows whose type equals the
     * answer picked on the second page.
     */
    @OrmLiteDao(helper = DatabaseHelper.class, model = DictionarySource.class)
    Dao<DictionarySource, Long> mDictionarySourceDao;
    /**
     * Host for the current page; every loader removes its children before adding its own layout,
     * so only one page is shown at a time.
     */
    @ViewById
    FrameLayout content;
    @ViewById
    View progressBar;
    @RestService
    RestClient mRestClient;

    @SystemService
    LocationManager locationManager;
    @SystemService
    InputMethodManager inputMethodManager;
    @Pref
    AppPreferences_ preferences;

    @ViewById
    Toolbar toolbar;

    /**
     * Names in the same order as cities, filled by loadGauge and given to the picker's
     * autocomplete adapter.
     */
    final List<String> citiesNames = new ArrayList<>();
    final List<City> cities = new ArrayList<>();
    /**
     * Gauge page views kept as fields so setFoundCity and the location callbacks can switch
     * between the city picker panel and the found-city panel.
     */
    ScrollView scrollView;
    TextView textViewFoundCity;
    /**
     * Created in load on the UI thread; it carries the one-second countdown ticks posted by the
     * measure button.
     */
    Handler handler;
    Runnable runnable;
    /**
     * Survey step: 0 place, 1 sound origin, 2 sources, 3 gauge; only next increments it, and
     * loadForm's Next handler reads it to know which answer it is saving.
     */
    int page = 0;
    /**
     * Countdown seconds; updateTime shows the number and sets progress to 5 minus it, so 5 gives
     * an empty bar of 5 and 0 gives a full one.
     */
    int secondsLeft = 5;
    AlertDialog pickCityDialog;
    /**
     * Source rows of the checkbox page, kept so the result dialog can turn the ticked ids back
     * into names.
     */
    List<DictionarySource> answers;
    ProgressDialog requestDialog;
    /**
     * Exponentially smoothed RMS of the microphone frames; it starts at 0, so the first readings
     * come out low until the average builds up.
     */
    double mRmsSmoothed;
    MicrophoneInput micInput;
    // calibration used to convert the smoothed RMS into decibels
    double mGain = 2500.0 / Math.pow(10.0, 4.5);
    /**
     * Smoothing weight: each frame keeps 90% of the previous average and adds 10% of the new RMS,
     * so 1000 followed by a frame of 2000 gives 1100. With mGain about 0.0791, a smoothed RMS near
     * 1265 gives 20*log10(100) = 40 dB, which is shown as 60.
     */
    double mAlpha = 0.9;
    View cityContainer;
    View cityFoundContainer;

    /**
     * Request codes that onRequestPermissionsResult uses to tell the microphone prompt from the
     * location prompt.
     */
    final int PERMISSION_MICROPHONE = 1;
    final int PERMISSION_LOCATION = 2;
    /**
     * True from the measure click until the countdown ends or is stopped; only during that span do
     * frames add to sum and measurments.
     */
    boolean measureStarted = false;
    int measurments = 0;
    double sum = 0;
    /**
     * -1 means no coordinates, and these keep that value when the city is picked by hand instead
     * of from a location fix.
     */
    double lat = -1;
    double lng = -1;
    /**
     * Optional starting city from the launching intent; a null cityName means none was passed, and
     * afterViews then falls back to the last saved city.
     */
    @Extra
    int cityId = -1;

    /**
     * Chosen place id; 0 marks the free-text answer held in place_other, and placeName keeps the
     * label for the finish screen.
     */
    int place = -1;
    String placeName = "";
    String place_other = null;

    /**
     * Tag of the answer chosen on the second page, used both to filter the source rows and as the
     * type that is sent.
     */
    int type = -1;
    /**
     * Ids of the ticked source rows, rebuilt on every Next click; the free-text row adds id 0 and
     * puts its text in source_other.
     */
    List<Integer> source = new ArrayList<>();
    String source_other = null;
    @Extra
    String cityName = null;

    /**
     * Kept in a field so the cancel buttons, onDestroy and the callback itself all stop the same
     * registration.
     */
    LocationListener locationListener = null;

    @AfterViews
    void afterViews() {
        // Without a city from the intent, the last city saved by a location match or a manual pick
        // is reused together with its id, which defaults to -1.
        if (cityName == null) {
            cityName = preferences.lastUsedCity().getOr(null);
            cityId = preferences.lastUsedCityId().getOr(-1);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The loading state stays until load shows the first form, so while a permission prompt is
        // pending only the progress bar is visible.
        showProgress();

        // Nothing starts before microphone access. If it is missing, the user sees an explanation
        // first or gets the system prompt directly, and the answer arrives in
        // onRequestPermissionsResult, which calls load on a grant.
        if (ContextCompat.checkSelfPermission(MeasurmentActivity.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MeasurmentActivity.this, android.Manifest.permission.RECORD_AUDIO)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MeasurmentActivity.this);
                builder.setTitle(getString(R.string.permission_required));
                builder.setMessage(getString(R.string.permission_microphone_desc));
                builder.setNegativeButton(getString(R.string.deny), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the explanation closes the screen, because the measurement
                        // cannot run without the microphone.
                        Toast.makeText(MeasurmentActivity.this, R.string.error_permission_microphone_denied, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                builder.setPositiveButton(getString(R.string.request_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MeasurmentActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, PERMISSION_MICROPHONE);
                    }
                });
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(MeasurmentActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, PERMISSION_MICROPHONE);
            }

        } else load();
    }

    /**
     * Every menu item, including the toolbar's up arrow, first opens the exit confirmation; the
     * item is then passed on to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        closeDialog();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The default back handling is never called, so only the Close button of the confirmation
     * dialog finishes the activity from here.
     */
    @Override
    public void onBackPressed() {
        closeDialog();
    }

    /**
     * Cancel only dismisses the dialog and keeps all survey and measurement state.
     */
    void closeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.confirm_exit));
        builder.setMessage(getString(R.string.confirm_exit_desc));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Starts the survey at page 0 with the place answers from the local database; an empty table
     * or a failed query closes the activity with a toast, since the first question would have no
     * answers.
     */
    void load() {
        showProgress();
        // The handler binds to the calling thread, which is the UI thread from both afterViews and
        // the permission callback, so countdown ticks later run there.
        handler = new Handler();
        List<DictionaryPlace> items = null;
        try {
            items = mDictionaryPlaceDao.queryForAll();
            if (items == null || items.size() == 0) throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            Toast.makeText(this, R.string.error_no_questions, Toast.LENGTH_LONG).show();
            return;
        }
        // Page 0 is the place question; its Next handler fills place, placeName and, for the
        // free-text answer, place_other.
        loadForm("OPISZ SYTUACJĘ, W KTÓREJ DOKONUJESZ POMIARU", "1. W jakim budynku się znajdujesz?", items);
        showContent();
    }

    void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    void showContent() {
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a single-choice page with one radio per answer, tagged with its DictionaryPlace id
     * or, for plain strings, with a number taken from its position. Page 0 adds a free-text row,
     * and Next checks and stores the answer before calling next.
     */
    void loadForm(String title, String question, List<?> answers) {
        content.removeAllViews();
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_measurment_form, content, false);
        TextView textViewTitle = (TextView) layout.findViewById(R.id.textViewTitle);
        TextView textViewQuestion = (TextView) layout.findViewById(R.id.textViewQuestion);
        final RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup);
        Button buttonNext = (Button) layout.findViewById(R.id.buttonNext);
        int i = 0;
        for (Object answer : answers) {
            RadioButton button = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_measurment, radioGroup, false);

            if (answer instanceof DictionaryPlace) {
                DictionaryPlace dictionaryPlace = (DictionaryPlace) answer;
                button.setText(dictionaryPlace.getName());
                button.setTag(dictionaryPlace.getId());
            } else if (answer instanceof String) {
                button.setText((String) answer);
                button.setTag(i == 0 ? 1 : i);
            }
            radioGroup.addView(button);
            i++;
        }
        // The free-text row wraps its radio button in a LinearLayout, so the RadioGroup does not
        // manage that button; the listeners below keep it exclusive with the group by hand.
        if (page == 0) {
            LinearLayout button = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.radio_measurment_other, radioGroup, false);
            final RadioButton radioButton = (RadioButton) button.findViewById(R.id.radioButton);
            final EditText editText = (EditText) button.findViewById(R.id.editText);
            editText.setCursorVisible(false);
            // Tapping into the text field selects the free-text answer.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    editText.setCursorVisible(hasFocus);
                    if (hasFocus) {
                        radioButton.setChecked(true);
                    }
                }
            });
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Clearing the group unticks any ordinary answer; the group listener then
                        // sees -1 and leaves the free-text radio ticked.
                        radioGroup.clearCheck();
                        editText.setCursorVisible(false);
                        editText.requestFocus();
                        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
            button.setTag(0);
            radioGroup.addView(button);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Checking an ordinary answer unticks the free-text radio, while a cleared
                    // group (-1) ticks it. This is why a checked id of -1 on Next means the
                    // free-text choice.
                    radioButton.setChecked(checkedId == -1);
                }
            });
        }


        textViewTitle.setText(title);
        textViewQuestion.setText(question);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when nothing in the group is checked, which includes the case where the
                // free-text answer is chosen.
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                if (page == 0) {
                    if (radioGroup.getCheckedRadioButtonId() == -1) {
                        // Only on page 0 is the last child the free-text row; the instanceof check
                        // guards the cast.
                        if (radioGroup.getChildAt(radioGroup.getChildCount() - 1) instanceof LinearLayout) {
                            LinearLayout ll = (LinearLayout) radioGroup.getChildAt(radioGroup.getChildCount() - 1);
                            RadioButton otherRadioButton = (RadioButton) ll.findViewById(R.id.radioButton);
                            EditText editText = (EditText) ll.findViewById(R.id.editText);
                            if (!otherRadioButton.isChecked()) {
                                Toast.makeText(MeasurmentActivity.this, R.string.error_radio_select, Toast.LENGTH_SHORT).show();
                                return;
                            } else if (editText.getText() == null || editText.getText().toString().isEmpty()) {
                                Toast.makeText(MeasurmentActivity.this, R.string.error_measurment_other_field_empty, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Place 0 tells the server that place_other carries the answer.
                            place = 0;
                            place_other = editText.getText().toString();
                            placeName = place_other;
                        }
                    } else {
                        placeName = radioButton.getText().toString();
                        place = (int) radioButton.getTag();
                    }

                } else {
                    // Page 1 has no free-text row, so an empty selection is simply rejected.
                    if (radioButton == null) {
                        Toast.makeText(MeasurmentActivity.this, R.string.error_radio_select, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    type = (int) radioButton.getTag();
                }

                next();

            }
        });

        content.addView(layout);
    }

    /**
     * Builds the multiple-choice page for noise sources: one checkbox per row with a collapsible
     * hint taken from getInfo, plus a free-text row tagged 0. Next collects the ticked ids into
     * source and requires at least one.
     */
    void loadCheckboxForm(String title, String question, List<DictionarySource> answers) {
        this.answers = answers;
        content.removeAllViews();
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_measurment_form_checkbox, content, false);
        TextView textViewTitle = (TextView) layout.findViewById(R.id.textViewTitle);
        TextView textViewQuestion = (TextView) layout.findViewById(R.id.textViewQuestion);
        final LinearLayout checkboxGroup = (LinearLayout) layout.findViewById(R.id.checkboxGroup);
        Button buttonNext = (Button) layout.findViewById(R.id.buttonNext);


        for (DictionarySource answer : answers) {
            View view = LayoutInflater.from(this).inflate(R.layout.checkbox_measurment, checkboxGroup, false);
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            final TextView textViewHint = (TextView) view.findViewById(R.id.textViewHint);
            final ImageView imageViewAction = (ImageView) view.findViewById(R.id.imageViewAction);
            checkbox.setText(answer.getName());
            checkbox.setTag(answer.getId());
            textViewHint.setText(answer.getInfo());
            imageViewAction.setImageResource(R.drawable.ic_info);
            textViewHint.setVisibility(View.GONE);
            // The info icon toggles the hint and shows the arrow icon while the hint is open.
            imageViewAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    if (textViewHint.getVisibility() == View.GONE) {
                        imageViewAction.setImageResource(R.drawable.ic_arrow_2);
                        textViewHint.setVisibility(View.VISIBLE);
                    } else {
                        imageViewAction.setImageResource(R.drawable.ic_info);
                        textViewHint.setVisibility(View.GONE);
                    }
                }
            });
            checkboxGroup.addView(view);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.checkbox_measurment_other, checkboxGroup, false);
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        final EditText editText = (EditText) view.findViewById(R.id.editText);

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the free-text box moves focus and the keyboard to its field; the text is
                // read only while the box is ticked.
                if (isChecked) {
                    editText.requestFocus();
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });


        checkbox.setTag(0);
        checkboxGroup.addView(view);

        textViewTitle.setText(title);
        textViewQuestion.setText(question);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that pressing Next again after a failed check does not add ids
                // twice.
                source.clear();
                for (int i = 0; i < checkboxGroup.getChildCount(); i++) {
                    View view = checkboxGroup.getChildAt(i);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                    EditText editText = (EditText) view.findViewById(R.id.editText);

                    if (checkBox.isChecked()) {
                        source.add((int) checkBox.getTag());

                        // Only the free-text row has an edit field; once its box is ticked the
                        // text is required, and the loop returns at an empty one without calling
                        // next.
                        if (editText != null) {
                            if (editText.getText().toString().isEmpty()) {
                                Toast.makeText(MeasurmentActivity.this, R.string.error_measurment_other_field_empty_2, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            source_other = editText.getText().toString();

                        }
                    }
                }

                // Nothing ticked, including an unticked free-text row, blocks moving on.
                if (source.size() == 0) {
                    Toast.makeText(MeasurmentActivity.this, R.string.error_radio_select, Toast.LENGTH_SHORT).show();
                } else {
                    next();

                }
            }
        });
        content.addView(layout);
    }

    /**
     * Builds the final page. It loads the city list for the picker, wires the city panels, the
     * five-second measure button and the location button, and starts microphone input whose frames
     * drive the gauge and, while measuring, the running sum.
     */
    void loadGauge() {
        try {
            cities.clear();
            citiesNames.clear();


            // Only id, name and province are read, sorted by name; a failure is only logged and
            // leaves the picker with no suggestions.
            cities.addAll(mCityDao.queryBuilder().orderBy("name", true).selectColumns("id", "name", "province").query());
            for (City city : cities)
                citiesNames.add(city.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        content.removeAllViews();
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_measurment_gauge, content, false);
        final TextView textViewWait = (TextView) layout.findViewById(R.id.textViewWait);
        final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        final Button buttonMeasure = (Button) layout.findViewById(R.id.buttonMeasure);
        Button buttonGpsPositon = (Button) layout.findViewById(R.id.buttonGpsPositon);
        Button buttonSelectCity = (Button) layout.findViewById(R.id.buttonSelectCity);
        final GaugeView gauge = (GaugeView) layout.findViewById(R.id.gauge);
        scrollView = (ScrollView) layout.findViewById(R.id.scrollView);
        cityContainer = layout.findViewById(R.id.cityContainer);
        cityFoundContainer = layout.findViewById(R.id.cityFoundContainer);
        textViewFoundCity = (TextView) layout.findViewById(R.id.textViewFoundCity);
        View imageViewCityClear = layout.findViewById(R.id.imageViewCityClear);
        // Shows the city carried over from the intent or preferences, or the empty picker panel
        // when cityName is null.
        setFoundCity(cityName, cityId, lat, lng);

        buttonSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectCityDialog(null);

            }
        });

        imageViewCityClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the found-city text, which is the value the measure button
                // checks before it starts.
                cityFoundContainer.setVisibility(View.GONE);
                cityContainer.setVisibility(View.VISIBLE);
                setFoundCity(null, -1, -1, -1);
            }
        });

        buttonMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!measureStarted) {
                    // The found-city text is the gate: when it is empty no city is set, so
                    // measuring cannot start.
                    if (textViewFoundCity.getText().length() == 0) {
                        Toast.makeText(MeasurmentActivity.this, getString(R.string.error_measure_no_city), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each tick runs one second after the previous one on the handler; after five
                    // ticks secondsLeft reaches 0 and the average is judged.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            secondsLeft--;
                            updateTime(textViewWait, progressBar);
                            if (secondsLeft == 0) {
                                measureStarted = false;

                                // The city can be cleared during the countdown, so it is checked
                                // again; without one the run is discarded and the counters are
                                // reset.
                                if (textViewFoundCity.getText().length() == 0) {
                                    Toast.makeText(MeasurmentActivity.this, getString(R.string.error_measure_no_city), Toast.LENGTH_SHORT).show();
                                    buttonMeasure.setText(R.string.measurment_start);
                                    secondsLeft = 5;
                                    updateTime(textViewWait, progressBar);
                                    progressBar.setProgress(0);
                                    measurments = 0;
                                    sum = 0;
                                } else {
                                    // Inflated without a parent because it only becomes the
                                    // content of the result dialog.
                                    View layout = LayoutInflater.from(MeasurmentActivity.this).inflate(R.layout.activity_measurment_dialog, null);
                                    ImageView imageViewStatus = (ImageView) layout.findViewById(R.id.imageViewStatus);
                                    TextView textViewStatus = (TextView) layout.findViewById(R.id.textViewStatus);


                                    // The mean of all readings collected while measuring is
                                    // compared with 60; for example, a sum of 3180 over 50 frames
                                    // gives 63.6, which is rated bad.
                                    if (sum / measurments > 60) {
                                        imageViewStatus.setImageResource(R.drawable.measurment_bad);
                                        textViewStatus.setText(R.string.measurment_result_bad);
                                    } else {
                                        imageViewStatus.setImageResource(R.drawable.measurment_ok);
                                        textViewStatus.setText(R.string.measurment_result_ok);
                                    }


                                    AlertDialog.Builder builder = new AlertDialog.Builder(MeasurmentActivity.this);
                                    // The dialog cannot be cancelled, so Close, which sends the
                                    // result, is the only way out.
                                    builder.setCancelable(false);
                                    builder.setView(layout);
                                    builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendMeasureRequest();

                                        }
                                    });
                                    builder.create().show();
                                }
                            } else {
                                handler.postDelayed(this, 1000);
                            }

                        }
                    };

                    // The first tick is delayed too, so five full seconds of frames feed the
                    // average.
                    handler.postDelayed(runnable, 1000);

                    buttonMeasure.setText(R.string.measurment_stop);
                } else {
                    // Stopping removes the pending tick and resets the countdown, the bar and the
                    // accumulators, so the next start begins from zero.
                    if (runnable != null)
                        handler.removeCallbacks(runnable);
                    buttonMeasure.setText(R.string.measurment_start);
                    secondsLeft = 5;
                    updateTime(textViewWait, progressBar);
                    progressBar.setProgress(0);
                    measurments = 0;
                    sum = 0;
                }


                // This runs after both branches: a start leaves measureStarted true and a stop
                // leaves it false. When the countdown ends by itself, the runnable has already set
                // it to false.
                measureStarted = !measureStarted;
            }
        });

        buttonGpsPositon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationAction(cityContainer);
            }
        });

        // Frame handler: takes the RMS of the 16-bit samples, smooths it, converts it to decibels
        // with mGain and adds 20 for the gauge scale.
        micInput = new MicrophoneInput(new MicrophoneInputListener() {
            @Override
            public void processAudioFrame(short[] audioFrame) {
                double rms = 0;
                for (int i = 0; i < audioFrame.length; i++)
                    rms += audioFrame[i] * audioFrame[i];
                rms = Math.sqrt(rms / audioFrame.length);
                // With mAlpha at 0.9 the smoothed value follows the level over many frames instead
                // of jumping with each frame.
                mRmsSmoothed = (mRmsSmoothed * mAlpha) + (1 - mAlpha) * rms;
                double rmsdB = 20.0 * Math.log10(mGain * mRmsSmoothed);

                // Example: if mGain times the smoothed RMS equals 1, that is 0 dB and a reading of
                // 20; if it equals 100, that is 40 dB and a reading of 60, the threshold for a bad
                // result.
                float measurment = (float) (20 + rmsdB);

                if (measureStarted) {
                    // Only the value that goes into the average is raised to at least 20; the
                    // gauge still gets the unclamped reading.
                    if (measurment < 20) measurment = 20;
                    sum += measurment;
                    measurments++;
                }

                gauge.rotate(measurment);
            }
        });
        // Input starts as soon as the gauge page is built; onPause and onResume stop and restart
        // it afterwards.
        micInput.start();

        progressBar.setMax(5);
        updateTime(textViewWait, progressBar);

        content.addView(layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // micInput exists only after the gauge page has been built, so the earlier pages skip
        // this.
        if (micInput != null)
            micInput.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (micInput != null)
            micInput.start();
    }

    void updateTime(TextView textViewWait, ProgressBar progressBar) {
        textViewWait.setText(getString(R.string.measurment_wait_seconds, secondsLeft));
        progressBar.setProgress(5 - secondsLeft);
    }

    /**
     * Advances page and builds the next screen. It is called only from a form's Next handler after
     * that handler has stored its answer; page 3, the gauge, is the last case in the switch.
     */
    void next() {
        page++;
        switch (page) {
            case 1:
                // These three answers have no database rows; loadForm tags them by position, and
                // the chosen tag becomes type.
                List<String> answers = new ArrayList<>();
                answers.add("z tego samego pomieszczenia");
                answers.add("z sąsiedniego pomieszczenia");
                answers.add("spoza budynku");
                loadForm("OPISZ SYTUACJĘ, W KTÓREJ DOKONUJESZ POMIARU", "2. Dźwięk/hałas pochodzi:", answers);
                showContent();
                break;
            case 2:
                List<DictionarySource> answers2 = null;
                try {
                    // Only sources whose type column equals the second answer are offered; if none
                    // are found the activity closes, as it does for an empty place table in load.
                    answers2 = mDictionarySourceDao.queryBuilder().where().eq("type", type).query();
                    if (answers2 == null || answers2.size() == 0) throw new Exception();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                    Toast.makeText(this, R.string.error_no_questions, Toast.LENGTH_LONG).show();
                    return;
                }
                loadCheckboxForm("OPISZ SYTUACJĘ, W KTÓREJ DOKONUJESZ POMIARU", "Źródło hałasu/dźwięku to:", answers2);
                showContent();
                break;
            case 3:
                loadGauge();
                showContent();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty grantResults, as when the prompt is interrupted, counts as a denial. A
        // microphone denial ends the activity, while a location denial only shows a toast and
        // keeps the gauge page.
        switch (requestCode) {
            case PERMISSION_MICROPHONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    load();
                } else {

                    Toast.makeText(MeasurmentActivity.this, R.string.error_permission_microphone_denied, Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case PERMISSION_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationService();
                } else {
                    Toast.makeText(MeasurmentActivity.this, R.string.error_permission_location_denied, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Follows the same permission pattern as the microphone check in afterViews, but for fine
     * location; a grant continues in locationService, either directly or through
     * onRequestPermissionsResult.
     */
    void locationAction(final View cityContainer) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_required));
                builder.setMessage(getString(R.string.permission_location_desc));
                builder.setNegativeButton(getString(R.string.deny), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(MeasurmentActivity.this, R.string.error_permission_location_denied, Toast.LENGTH_LONG).show();
                    }
                });
                builder.setPositiveButton(getString(R.string.request_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MeasurmentActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
                    }
                });
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(MeasurmentActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);

            }

        } else
            locationService();
    }


    /**
     * Shows a waiting dialog and asks the best enabled provider for fixes; the first fix is
     * reverse-geocoded and matched to the city table, and then updates stop. Cancel, the dialog's
     * own city button and a disabled provider each remove the listener, and so does every outcome
     * of handling a fix.
     */
    void locationService() throws SecurityException {


        if (locationManager == null) {
            Toast.makeText(this, R.string.error_no_gps, Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(MeasurmentActivity.this);
        View layout = LayoutInflater.from(MeasurmentActivity.this).inflate(R.layout.activity_measurment_dialog_location, null);
        final View textViewTooLong = layout.findViewById(R.id.textViewTooLong);
        final View buttonSelectCity = layout.findViewById(R.id.buttonSelectCity);
        // After 30 seconds the dialog shows a note and a button for picking the city by hand.
        textViewTooLong.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (textViewTooLong != null) {
                    textViewTooLong.setVisibility(View.VISIBLE);
                    buttonSelectCity.setVisibility(View.VISIBLE);
                }
            }
        }, 30000);
        progressDialogBuilder.setView(layout);
        progressDialogBuilder.setCancelable(true);
        progressDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (locationListener != null)
                    locationManager.removeUpdates(locationListener);
            }
        });
        progressDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (locationListener != null)
                    locationManager.removeUpdates(locationListener);
            }
        });
        final AlertDialog progressDialog = progressDialogBuilder.create();
        progressDialog.show();
        buttonSelectCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
                if (locationListener != null)
                    locationManager.removeUpdates(locationListener);
                showSelectCityDialog(null);
            }
        });


        // With both the GPS and the network provider off no fix can arrive, so the dialog closes
        // at once.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            progressDialog.dismiss();
            Toast.makeText(MeasurmentActivity.this, R.string.error_no_gps, Toast.LENGTH_LONG).show();
        } else {
            Criteria criteria = new Criteria();
            criteria.setSpeedAccuracy(Criteria.ACCURACY_MEDIUM);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            // Fine accuracy is preferred, but any enabled provider is accepted; null means no
            // enabled provider is available.
            String provider = locationManager.getBestProvider(criteria, true);
            if (provider == null) {
                progressDialog.dismiss();
                Toast.makeText(MeasurmentActivity.this, R.string.error_no_gps, Toast.LENGTH_LONG).show();
                return;
            }


            progressDialog.show();
            // Updates come at most once per second and per 100 metres; the listener is stored in
            // the field as it is registered so the other paths can remove it.
            locationManager.requestLocationUpdates(provider, 1000, 100,
                    locationListener = new LocationListener() {
                        public void onLocationChanged(Location location) {
                            Log.d("setFoundCity", "onLocationChanged id " + cityId);
                            try {
                                Geocoder gcd = new Geocoder(MeasurmentActivity.this, Locale.getDefault());
                                // Only the closest address is requested; its locality is used, or
                                // the sub-admin area when the locality is missing.
                                List<Address> addresses = gcd.getFromLocation(location.getLatitude(),
                                        location.getLongitude(), 1);

                                if (addresses == null || addresses.size() == 0) throw new Exception();
                                String city = addresses.get(0).getLocality();
                                if (city == null)
                                    city = addresses.get(0).getSubAdminArea();

                                if (city == null) {
                                    locationManager.removeUpdates(this);
                                    progressDialog.dismiss();
                                    showToast(R.string.error_gps_geocoding, Toast.LENGTH_LONG);
                                } else {
                                    try {
                                        // The geocoded name is matched as a substring of city
                                        // names, and only a single hit is taken automatically; if
                                        // the name appears in two table entries, for example, the
                                        // picker opens prefilled with it instead.
                                        if (mCityDao.queryBuilder().orderBy("name", true).selectColumns("id", "name", "province").where().like("name", "%" + city + "%").countOf() == 1) {
                                            City item = mCityDao.queryBuilder().orderBy("name", true).selectColumns("id", "name", "province").where().like("name", "%" + city + "%").queryForFirst();
                                            setFoundCity(item.getName(), item.getId(), location.getLatitude(), location.getLongitude());
                                            // The match is saved as the default city for the next
                                            // measurement, which afterViews reads back.
                                            preferences.edit().lastUsedCity().put(item.getName()).apply();
                                            preferences.edit().lastUsedCityId().put(item.getId()).apply();
                                        } else {
                                            showSelectCityDialog(city);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showSelectCityDialog(city);

                                    }

                                    // Updates stop after the first fix is handled, whether the
                                    // city was set or the picker was opened.
                                    locationManager.removeUpdates(this);
                                    progressDialog.dismiss();
                                }

                            } catch (Exception e) {
                                // A geocoder failure or an empty address list ends the search with
                                // a toast.
                                e.printStackTrace();
                                locationManager.removeUpdates(this);
                                progressDialog.dismiss();
                                showToast(R.string.error_gps_geocoding, Toast.LENGTH_LONG);
                            }


                        }

                        public void onStatusChanged(String provider, int status, Bundle extras) {
                            Log.d("citylocation", "onStatusChanged");
                        }

                        public void onProviderEnabled(String provider) {
                            Log.d("citylocation", "onProviderEnabled");
                        }

                        // Turning the provider off mid-search ends the search with the same
                        // message as having no GPS.
                        public void onProviderDisabled(String provider) {
                            Log.d("citylocation", "onProviderDisabled");
                            locationManager.removeUpdates(this);
                            progressDialog.dismiss();
                            showToast(R.string.error_no_gps, Toast.LENGTH_LONG);

                        }
                    });
        }
    }

    @UiThread
    void showToast(int text, int lenght) {
        Toast.makeText(MeasurmentActivity.this, text, lenght).show();
    }


    /**
     * Switches the gauge page between the picker panel and the found-city panel and stores the
     * city. A null name only clears cityName and the text, while cityId and the coordinates keep
     * their last values.
     */
    @UiThread
    void setFoundCity(String city, int id, double lat, double lng) {
        if (city == null) {
            cityName = null;
            textViewFoundCity.setText("");
            cityFoundContainer.setVisibility(View.GONE);
            cityContainer.setVisibility(View.VISIBLE);
        } else {
            cityName = city;
            this.lat = lat;
            this.lng = lng;
            cityId = id;
            Log.d("setFoundCity", "city id " + cityId);
            textViewFoundCity.setText(city);
            cityContainer.setVisibility(View.GONE);
            cityFoundContainer.setVisibility(View.VISIBLE);

            // The short delay gives the panel change time to lay out before the view scrolls to
            // the bottom.
            if (scrollView != null)
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, scrollView.getBottom());
                    }
                }, 200);
        }

    }

    @UiThread
    void showRequestDialog() {
        requestDialog = new ProgressDialog(this);
        requestDialog.setCancelable(false);
        requestDialog.setMessage("Trwa wysyłanie pomiaru");
        requestDialog.show();
    }

    /**
     * Replaces the sending dialog with the outcome. Close after a failure finishes the screen.
     * After a success it opens the finish screen, first showing a summary of place, city and
     * sources when the server reports this is not the first vote today.
     */
    @UiThread
    void hideRequestDialog(boolean success, final int value, final UserMeasureAdd measureAdd) {
        if (requestDialog != null && requestDialog.isShowing())
            requestDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(MeasurmentActivity.this);
        builder.setCancelable(false);
        builder.setMessage(success ? "Pomiar został wysłany" : "Nie udało się wysłać pomiaru");
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // no result when sending failed; closing just leaves the screen
                if (measureAdd == null) {
                    finish();
                    return;
                }
                // A first vote of the day skips the summary, and the finish screen gets only the
                // value.
                if (!measureAdd.isFirstVoteToday()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MeasurmentActivity.this);

                    builder.setView(R.layout.activity_measurment_dialog_notfirst);
                    builder.setCancelable(false);
                    builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds a comma-separated list of the names of the ticked source ids,
                            // so two matched rows give their two names joined by a comma; ids
                            // without a matching row add nothing, and an empty result becomes a
                            // dash.
                            String sources = "";
                            if (source.size() == 0) {
                                sources = source_other;
                            }
                            else
                            for (int src : source) {
                                for (DictionarySource answer : answers) {
                                    if (answer.getId() == src) {
                                        if (sources.length() > 0)
                                            sources += ", ";
                                        sources += answer.getName();
                                    }
                                }
                            }
                            if(sources.length() == 0)
                                sources = "-";
                            MeasurmentFinishActivity_.intent(MeasurmentActivity.this).value(value).place(placeName).city(cityName == null ? "-" : cityName).source(sources).start();
                            finish();
                        }
                    });

                    builder.create().show();
                } else {
                    MeasurmentFinishActivity_.intent(MeasurmentActivity.this).value(value).start();
                    finish();
                }
            }
        });

        // Retry sends the same answers and average again; the new attempt shows its own sending
        // and outcome dialogs.
        if (!success)
            builder.setPositiveButton("Spróbuj ponownie", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendMeasureRequest();
                }
            });
        builder.create().show();
    }

    @Background
    void sendMeasureRequest() {
        showRequestDialog();
        try {
            JsonRpcRequest jsonRpcRequest = new JsonRpcRequest("userMeasureAdd");
            // Insertion-ordered maps keep the parameters in the order they are put.
            Map<String, Object> params = new LinkedHashTreeMap<>();
            Map<String, Object> measure = new LinkedHashTreeMap<>();
            params.put("lang", getString(R.string.lang_code));
            params.put("company", getString(R.string.companyid));
            // The session comes from the user stored in preferences; any failure here falls into
            // the catch and is reported as a failed send.
            params.put("session", UserManager.getUser(preferences, new Gson()).getSession());

            // The pattern formats the mean with no decimals, rounding half to even by default, so
            // 63.6 becomes 64.
            DecimalFormat df = new DecimalFormat("##");
            Log.d("df", "df: " + df.format(sum / measurments));

            // lat and lng stay -1 when the city was picked by hand.
            measure.put("lat", lat);
            measure.put("lng", lng);
            measure.put("city", cityId);
            measure.put("value", df.format(sum / measurments));
            measure.put("place", place);
            measure.put("place_other", place_other);
            measure.put("type", type);
            measure.put("source", source);
            measure.put("source_other", source_other);
            params.put("measure", measure);

            jsonRpcRequest.setParams(params);
            JsonRpcResponse response = RequestUtil.makeRequest(MeasurmentActivity.this, jsonRpcRequest, mRestClient, new Gson());
            // A missing response or a missing typed result is turned into an exception, so both
            // lead to the failure dialog.
            if (response == null) throw new Exception();
            UserMeasureAdd measureAdd = RequestUtil.typedResponse(response, UserMeasureAdd.class, new Gson());
            if (measureAdd == null) throw new Exception();
            hideRequestDialog(true, (int) sum / measurments, measureAdd);
        } catch (Exception e) {
            e.printStackTrace();
            hideRequestDialog(false, -1, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A location search still running when the screen closes is stopped, so its callback
        // cannot reach dismissed dialogs.
        if(locationManager != null && locationListener != null)
            locationManager.removeUpdates(locationListener);
        // The countdown's pending tick goes too, so it cannot show its result on a closed screen.
        if (runnable != null)
            handler.removeCallbacks(runnable);
    }

    /**
     * Opens a picker with an autocomplete field over all city names and a list that is filtered
     * from the database on each change; choosing an entry sets the city and closes the dialog. A
     * non-null startingFilterText, such as a geocoded name, is put into the field once the dialog
     * is shown.
     */
    void showSelectCityDialog(final String startingFilterText) {
        Log.d("showSelectCityDialog","showSelectCityDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.activity_measurment_dialog_selectcity, null);
        final AutoCompleteTextView editText = (AutoCompleteTextView) layout.findViewById(R.id.editText);
        final RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        recyclerView.setHasFixedSize(true);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                filterRecyclerView(recyclerView, s.toString());
            }
        });


        // Suggestions appear from the first typed character.
        editText.setThreshold(1);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, citiesNames.toArray(new String[citiesNames.size()]));

        editText.setAdapter(adapter);
        // The list starts with a null city list and fills only after text is typed.
        setRecyclerView(recyclerView, null);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(layout);
        pickCityDialog = builder.create();
        pickCityDialog.show();
        // Posted so the text and keyboard are applied after the dialog's views are attached;
        // setting the text also runs the filter through the watcher.
        editText.post(new Runnable() {
            @Override
            public void run() {
                if (startingFilterText != null) {
                    editText.setText(startingFilterText);
                    editText.setSelection(editText.getText().length());
                }
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Background
    void filterRecyclerView(RecyclerView recyclerView, String filter) {
        List<City> items = null;
        try {
            if (filter.isEmpty())
                setRecyclerView(recyclerView, null);
            else {
                items = mCityDao.queryBuilder().orderBy("name", true).selectColumns("id", "name", "province").where().like("name", "%" + filter + "%").query();
                setRecyclerView(recyclerView, items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A fresh adapter is set for each filter result, and its click handler reads the list it was
     * built with, so positions match the rows shown. A picked city has no coordinates (-1), is
     * saved as the default city, and closes the picker.
     */
    @UiThread
    void setRecyclerView(final RecyclerView recyclerView, final List<City> cities) {
        if (recyclerView != null) {
            recyclerView.setAdapter(new CitiesAdapter(this, cities, new ItemClickListener() {
                @Override
                public void onItemClicked(int position) {
                    City city = cities.get(position);
                    setFoundCity(city.getName(), city.getId(),-1,-1);
                    preferences.edit().lastUsedCity().put(city.getName()).apply();
                    preferences.edit().lastUsedCityId().put(city.getId()).apply();
                    if (pickCityDialog != null && pickCityDialog.isShowing()) {
                        pickCityDialog.dismiss();
                        pickCityDialog = null;
                    }
                }
            }));
        }
    }

}
