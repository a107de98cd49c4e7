/*
 * Shows a list of cities, one row each with name and province, striping rows by position and
 * reporting taps through the listener. When the list is null or empty, getItemCount reports one
 * item and getItemViewType marks it type 1. onCreateViewHolder then inflates the empty layout, and
 * onBindViewHolder leaves that item unbound.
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
import com.callafen.halas.model.City;
import com.callafen.halas.util.ItemClickListener;

import java.util.List;

public class CitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    List<City> citiesList;

    private ItemClickListener itemClickListener;

    int secondColor;

    /**
     * With a null context the constructor returns before storing anything, so every field stays
     * null or zero; the list is kept by reference, so later changes to it show in the adapter.
     */
    public CitiesAdapter(Context context, List<City> citiesList, ItemClickListener itemClickListener) {

        if (context == null) {
            return;
        }

        this.context = context;

        this.citiesList = citiesList;

        // Read once here so each bind only applies a stored int to the striped rows.
        secondColor = context.getResources().getColor(R.color.colorListSecond);

        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (citiesList == null || citiesList.size() == 0) {
            return 1;
        }
        // The default type 0 selects the normal row layout.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new VHItem(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_cities_empty, parent, false));
        } else {
            return new VHItem(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_cities_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The empty placeholder has no data to bind; every other position indexes the list
        // directly, since there is no header offset.
        if (getItemViewType(position) != 1) {
            VHItem vhItem = (VHItem) holder;

            City city = citiesList.get(position);

            vhItem.textViewName.setText(city.getName());
            vhItem.textViewProvince.setText(city.getProvince());

            // Even positions get the list colour and odd ones stay transparent: position 0 is
            // coloured, 1 plain, 2 coloured.
            if (position % 2 == 0) {
                vhItem.content.setBackgroundColor(secondColor);
            } else {
                vhItem.content.setBackgroundColor(Color.TRANSPARENT);
            }

            vhItem.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound, which is also the
                    // index into the list.
                    itemClickListener.onItemClicked(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (citiesList == null || citiesList.size() == 0) {
            return 1;
        }
        return citiesList.size();
    }

    /**
     * Holds the two text views and the row root; the empty layout is wrapped in the same holder
     * type but is never bound.
     */
    class VHItem extends RecyclerView.ViewHolder {
        public TextView textViewProvince;
        public TextView textViewName;

        public View content;

        public VHItem(View v) {
            super(v);

            textViewProvince = (TextView) v.findViewById(R.id.textViewProvince);
            textViewName = (TextView) v.findViewById(R.id.textViewName);

            content = v;
        }
    }
}
