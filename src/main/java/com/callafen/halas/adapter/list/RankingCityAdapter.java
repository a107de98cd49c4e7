/*
 * Shows a city ranking: a header at position 0 built from the first city in the array, then one
 * row per city with its rank, value and name. Each row's position minus one indexes the array and
 * is the index a tap reports to the listener. The header and the rows read the same array, so
 * cities[0] appears both in the header and in the first row.
 */
package com.callafen.halas.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callafen.halas.R;
import com.callafen.halas.model.RankCities;
import com.callafen.halas.util.BigButton;
import com.callafen.halas.util.ItemClickListener;

public class RankingCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Array order sets row order; the rank number shown comes from each entry, not from that
     * order.
     */
    RankCities[] cities;
    private ItemClickListener itemClickListener;

    int secondColor;

    /**
     * A null context leaves cities null, which getItemCount turns into an empty list.
     */
    public RankingCityAdapter(Context context, RankCities[] cities, ItemClickListener itemClickListener) {

        if (context == null) {
            return;
        }

        this.context = context;

        this.cities = cities;

        secondColor = context.getResources().getColor(R.color.colorListSecond);

        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new VHHeader(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_city_rankings_header, parent, false));
        } else {
            // Rows reuse the city measure item layout with its number, name and measurement views.
            return new VHItem(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_city_measure_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) != 1) {
            RankCities city = cities[position - 1];

            VHItem vhItem = (VHItem) holder;

            // Concatenating with an empty string yields a String, so setText uses its text
            // overload rather than treating the number as a resource id.
            vhItem.textViewNr.setText(city.getPosition() + "");
            vhItem.textViewMeasurment.setText(city.getValue() + "");
            vhItem.textViewName.setText(city.getName());

            // The header takes position 0, so the first city at position 1 stays transparent and
            // the second gets the list colour.
            if (position % 2 == 0) {
                vhItem.content.setBackgroundColor(secondColor);
            } else {
                vhItem.content.setBackgroundColor(Color.TRANSPARENT);
            }

            vhItem.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 1 reports 0, the index of the tapped city in the array.
                    itemClickListener.onItemClicked(position - 1);
                }
            });
        } else {
            // The header is filled from the first city; getItemCount shows no header without one.
            RankCities city = cities[0];

            VHHeader vhHeader = (VHHeader) holder;

            vhHeader.bigButton.setImageResource(R.drawable.measurment_last_1);
            // The big button shows the first city's value as its second line and the label from
            // resources as its first.
            vhHeader.bigButton.setText2(city.getValue() + "");
            vhHeader.bigButton.setText1(context.getString(R.string.measurments_last_number));

            vhHeader.textView.setText(city.getName());

        }
    }

    @Override
    public int getItemCount() {
        // A null or empty array shows nothing; otherwise the list is the header plus one row per
        // city.
        if (cities == null || cities.length == 0) {
            return 0;
        }
        return cities.length + 1;
    }

    /**
     * Header holder for the big stat button and the city name; content is its root view.
     */
    class VHHeader extends RecyclerView.ViewHolder {

        public BigButton bigButton;
        public TextView textView;

        public View content;

        public VHHeader(View v) {
            super(v);

            bigButton = (BigButton) v.findViewById(R.id.bigButton);
            textView = (TextView) v.findViewById(R.id.textView);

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
