/*
 * Shows one city's stats: a header at position 0 with three stat buttons, the city name and a
 * measure button, then one ranked row per user, or a single empty-state row when the city has no
 * users. getItemCount and getItemViewType share one rule. With no item there are zero rows, and
 * with no users there are two: the header, then an empty row of type 2. Otherwise there are users
 * plus one. onBindViewHolder shifts the position down by one to index the users array and fills
 * the header from the same item.
 */
package com.callafen.halas.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.callafen.halas.R;
import com.callafen.halas.model.RankSummary;
import com.callafen.halas.model.RankSummaryCityStats;
import com.callafen.halas.util.CityMeasureButton;
import com.callafen.halas.util.ItemClickListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CityMeasureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Source of both the header figures and the user rows; it is kept by reference, not copied.
     */
    RankSummaryCityStats item;
    private ItemClickListener itemClickListener;

    int secondColor;

    /**
     * A null context leaves every field unset, and getItemCount then returns 0 because item is
     * also null.
     */
    public CityMeasureAdapter(Context context, RankSummaryCityStats item, ItemClickListener itemClickListener) {

        if (context == null) {
            return;
        }

        this.context = context;

        this.item = item;

        secondColor = context.getResources().getColor(R.color.colorListSecond);

        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first so it stays the header even when there are no users.
        if (position == 0) {
            return 1;
        }
        // With no users every later position is the empty row; getItemCount limits that to
        // position 1 alone.
        if (item != null && (item.getUsers() == null || item.getUsers().length == 0)) {
            return 2;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new VHHeader(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_city_measure_header, parent, false));

        } else if (viewType == 2) {
            // The empty layout reuses the header holder type; its views are looked up but never
            // bound, because onBindViewHolder skips type 2.
            return new VHHeader(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_city_measure_empty, parent, false));

        } else {
            return new VHItem(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_city_measure_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0) {
            // Position 1 maps to users[0]; the number shown comes from the user's own position
            // field, not from the list position.
            RankSummary.RankSummaryUser data = item.getUsers()[position - 1];

            VHItem vhItem = (VHItem) holder;

            // Concatenating with an empty string yields a String, so setText uses its text
            // overload rather than treating the number as a resource id.
            vhItem.textViewNr.setText(data.getPosition() + "");
            vhItem.textViewMeasurment.setText(data.getValue() + " dB");
            vhItem.textViewName.setText(data.getName());

            // Striping counts the header, so the first user at position 1 stays transparent and
            // the second at position 2 gets the list colour.
            if (position % 2 == 0) {
                vhItem.content.setBackgroundColor(secondColor);
            } else {
                vhItem.content.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if (getItemViewType(position) != 2) {
            VHHeader vhHeader = (VHHeader) holder;

            vhHeader.cityMeasureButton1.setImageResource(R.drawable.city_measure_1);
            vhHeader.cityMeasureButton1.setText1(item.getMeasures() + "");
            vhHeader.cityMeasureButton1.setText2(context.getString(R.string.measurments_last_number));

            vhHeader.cityMeasureButton2.setImageResource(R.drawable.city_measure_2);
            vhHeader.cityMeasureButton2.setText1(item.getInvolve());
            vhHeader.cityMeasureButton2.setText2(context.getString(R.string.measurment_last_user_involment));

            // Starts from the device locale's number format and swaps its grouping separator for a
            // space, so a population of 1234567 shows as 1 234 567 in a locale that groups by
            // thousands.
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
            DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            formatter.setDecimalFormatSymbols(symbols);

            vhHeader.cityMeasureButton3.setImageResource(R.drawable.ic_stat_city_residents);
            vhHeader.cityMeasureButton3.setText1(formatter.format(item.getPopulation()));
            vhHeader.cityMeasureButton3.setText2(context.getString(R.string.number_of_users));
            vhHeader.cityMeasureButton3.makeDark();

            vhHeader.textView.setText(item.getName());

            // The measure button always reports index 0 to the listener; user rows get no click
            // handler.
            vhHeader.buttonMeasure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClicked(0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if(item == null){
            return 0;
        } else if (item.getUsers() == null || item.getUsers().length == 0) {
            return 2;
        }
        return item.getUsers().length + 1;
    }

    class VHHeader extends RecyclerView.ViewHolder {

        public CityMeasureButton cityMeasureButton1;
        public CityMeasureButton cityMeasureButton2;
        public CityMeasureButton cityMeasureButton3;
        public TextView textView;
        public Button buttonMeasure;

        public View content;

        public VHHeader(View v) {
            super(v);

            cityMeasureButton1 = (CityMeasureButton) v.findViewById(R.id.cityMeasureButton1);
            cityMeasureButton2 = (CityMeasureButton) v.findViewById(R.id.cityMeasureButton2);
            cityMeasureButton3 = (CityMeasureButton) v.findViewById(R.id.cityMeasureButton3);
            textView = (TextView) v.findViewById(R.id.textView);
            buttonMeasure = (Button) v.findViewById(R.id.buttonMeasure);

            content = v;
        }
    }

    class VHItem extends RecyclerView.ViewHolder {
        public TextView textViewNr;
        public TextView textViewName;
        public TextView textViewMeasurment;

        public View content;

        public VHItem(View v) {
            super(v);

            textViewNr = (TextView) v.findViewById(R.id.textViewNr);
            textViewName = (TextView) v.findViewById(R.id.textViewName);
            textViewMeasurment = (TextView) v.findViewById(R.id.textViewMeasurment);

            content = v;
        }
    }

}
