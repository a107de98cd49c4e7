/*
 * Lists cities from the local database, filtered by the text in an autocomplete field. Every text
 * change stores the text in filter and reruns load. load queries names containing the filter,
 * sorted by name, and passes the rows to afterLoad, which refills the shared items list behind
 * CitiesAdapter on the UI thread. A separate background query collects non-empty city names for
 * the dropdown. Tapping a row opens the measurement screen for that city's id.
 */
package com.callafen.halas.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.j256.ormlite.dao.Dao;
import com.callafen.halas.CityMeasureActivity_;
import com.callafen.halas.R;
import com.callafen.halas.adapter.list.CitiesAdapter;
import com.callafen.halas.database.DatabaseHelper;
import com.callafen.halas.model.City;
import com.callafen.halas.util.DividerItemDecoration;
import com.callafen.halas.util.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Wyświetla liste miast.
 */

@EFragment(R.layout.fragment_cities)
public class CitiesFragment extends Fragment implements ItemClickListener, TextWatcher {

    @ViewById
    View header;

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    AutoCompleteTextView editText;

    @OrmLiteDao(helper = DatabaseHelper.class, model = City.class)
    Dao<City, Long> mCityDao;

    /**
     * afterLoad refills this same list in place rather than assigning a new one.
     */
    List<City> items = new ArrayList<>();
    List<String> suggestions = new ArrayList<>();
    CitiesAdapter adapter;
    /**
     * Empty at start, which matches every name because the pattern becomes %%.
     */
    String filter = "";

    @AfterViews
    void afterViews() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_cities), false));

        editText.addTextChangedListener(this);
        // Suggestions appear after one typed character.
        editText.setThreshold(1);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The offset is the total scroll from the top, so the header moves by the absolute
                // distance, e.g. 120 px scrolled shifts it 120 px up along with the content.
                final int scrollY = recyclerView.computeVerticalScrollOffset();
                header.setTranslationY(-scrollY);
            }
        });

        // The adapter reads the same items instance that afterLoad refills.
        recyclerView.setAdapter(adapter = new CitiesAdapter(getActivity(), items, this));
        load();
        loadSuggestions();
    }

    /**
     * Serial, so the queries of quickly typed filters run and post their rows in typing order.
     */
    @Background(serial = "load")
    void load() {
        preLoad();

        try {

            // The filter is wrapped in % for a contains match, e.g. "ow" matches any name with
            // "ow" anywhere in it.
            List<City> result = mCityDao.queryBuilder().orderBy("name", true).where().like("name", "%" + filter + "%").query();
            Log.d("CitiesFragment", "items: " + result.size());
            if (result == null) {
                throw new Exception();
            }

            afterLoad(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void preLoad() {
    }

    @UiThread
    void afterLoad(List<City> result) {
        // Changed only on the UI thread, where the adapter also reads it.
        items.clear();
        items.addAll(result);
        adapter.notifyItemRangeChanged(0, items.size());
        adapter.notifyDataSetChanged();
    }

    @UiThread
    void error() {
    }

    @Override
    public void onItemClicked(int position) {
        // position is taken directly as an index into items.
        City item = items.get(position);
        if (item != null) {
            CityMeasureActivity_.intent(this).cityId(item.getId()).start();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit re-queries, and clearing the field lists all cities again.
        filter = editable.toString();
        load();
    }

    @Background
    void loadSuggestions() {
        try {
            // Cleared first so a repeated call does not append the same names twice.
            suggestions.clear();
            // Only the name column is selected, so these City objects carry just their names.
            List<City> cities = mCityDao.queryBuilder().selectColumns("name").query();
            if (cities == null) {
                throw new Exception();
            }

            for (City c : cities) {
                // Empty names are skipped so they do not appear as blank dropdown entries.
                if (!c.getName().isEmpty()) {
                    suggestions.add(c.getName());
                }
            }

            afterLoadSuggestions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    void afterLoadSuggestions() {
        // The names are copied into an array, so later changes to suggestions do not reach this
        // dropdown.
        String[] array = new String[suggestions.size()];
        array = suggestions.toArray(array);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, array);

        editText.setAdapter(adapter);
    }
}
