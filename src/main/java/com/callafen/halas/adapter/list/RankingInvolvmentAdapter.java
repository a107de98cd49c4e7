/*
 * Shows the involvement ranking: a header at position 0 filled from the first entry, then one row
 * per city with its rank, involvement value and name. It uses the same header layout as the city
 * ranking but also fills a third button line and two header captions from string resources. A
 * row's position minus one indexes the array and is the index passed to the listener on tap, so
 * cities[0] shows in both the header and the first row.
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
import com.callafen.halas.model.RankCitiesInvolve;
import com.callafen.halas.util.BigButton;
import com.callafen.halas.util.ItemClickListener;

public class RankingInvolvmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Array order sets row order; the rank shown in each row comes from the entry itself.
     */
    RankCitiesInvolve[] cities;
    private ItemClickListener itemClickListener;

    int secondColor;

    /**
     * A null context leaves cities null, so getItemCount returns 0 and no views are created.
     */
    public RankingInvolvmentAdapter(Context context, RankCitiesInvolve[] cities,
                                    ItemClickListener itemClickListener) {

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
            return new VHItem(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_city_measure_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) != 1) {
            RankCitiesInvolve city = cities[position - 1];

            VHItem vhItem = (VHItem) holder;

            vhItem.textViewNr.setText(city.getPosition() + "");
            // The value goes to setText as returned, while the rank is first turned into text by
            // concatenation.
            vhItem.textViewMeasurment.setText(city.getValue());
            vhItem.textViewName.setText(city.getName());

            // With the header at position 0, the first city at position 1 is transparent and the
            // second is coloured.
            if (position % 2 == 0) {
                vhItem.content.setBackgroundColor(secondColor);
            } else {
                vhItem.content.setBackgroundColor(Color.TRANSPARENT);
            }

            vhItem.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 1 reports 0, the tapped city's index in the array.
                    itemClickListener.onItemClicked(position - 1);
                }
            });
        } else {
            // The header shows the first city; getItemCount shows no header without one.
            RankCitiesInvolve city = cities[0];

            VHHeader vhHeader = (VHHeader) holder;

            // The big button gets a title, the first city's value and a description, while the two
            // extra captions take fixed strings by resource id.
            vhHeader.bigButton.setImageResource(R.drawable.measurment_last_2);
            vhHeader.bigButton.setText1(context.getString(R.string.involvment_rank));
            vhHeader.bigButton.setText2(city.getValue());
            vhHeader.bigButton.setText3(context.getString(R.string.involvment_desc));

            vhHeader.textView.setText(city.getName());

            vhHeader.textViewHeaderValue.setText(R.string.involvment_rank_break);
            vhHeader.textViewTop.setText(R.string.top_involment);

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
     * Besides the big button and name view used by the city ranking header, this holder also looks
     * up the top caption and header value views in the same layout.
     */
    class VHHeader extends RecyclerView.ViewHolder {

        public BigButton bigButton;
        public TextView textView;
        public TextView textViewTop;
        public TextView textViewHeaderValue;

        public View content;

        public VHHeader(View v) {
            super(v);

            bigButton = (BigButton) v.findViewById(R.id.bigButton);
            textView = (TextView) v.findViewById(R.id.textView);
            textViewTop = (TextView) v.findViewById(R.id.textViewTop);
            textViewHeaderValue = (TextView) v.findViewById(R.id.textViewHeaderValue);

            content = v;
        }
    }

    /**
     * Row holder that looks up the rank, name and value views of the city measure item layout.
     */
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
