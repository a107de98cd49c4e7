/*
 * Lists the user's own measurements below a fixed header at position 0, each row showing its
 * ordinal, its value in dB and a label built from the city and the measurement name. The list
 * position minus one indexes the items array and is also the index a tap reports. A null array
 * shows nothing, while an empty one still shows the header alone, because getItemCount adds one
 * for it.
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
import com.callafen.halas.model.MyMeasurment;
import com.callafen.halas.util.ItemClickListener;

public class MyMeasurmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    MyMeasurment[] items;
    private ItemClickListener itemClickListener;

    int secondColor;

    /**
     * With a null context no field is set, so items stays null and getItemCount returns 0.
     */
    public MyMeasurmentsAdapter(Context context, MyMeasurment[] items, ItemClickListener itemClickListener) {

        if (context == null) {
            return;
        }

        this.context = context;

        this.items = items;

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
                    .inflate(R.layout.adapter_my_measurments_header, parent, false));
        } else {
            // Rows reuse the city measure item layout, which has the number, name and measurement
            // views the holder looks up.
            return new VHItem(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_city_measure_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) != 1) {
            VHItem vhItem = (VHItem) holder;

            MyMeasurment item = items[position - 1];

            // The number is the row's list position, so the first measurement shows 1 and the
            // header is not counted.
            vhItem.textViewNr.setText(position + "");
            vhItem.textViewMeasurment.setText(item.getValue() + " dB");

            // The label is the city, or the no-city string if the city is blank, followed by " - "
            // and the name when a name is set. City X with name Y gives "X - Y", and no city with
            // no name gives the no-city string alone.
            String name = "";
            if (item.getCity() != null && !item.getCity().isEmpty()) {
                name += item.getCity();
            } else {
                name += context.getString(R.string.no_city);
            }
            if (item.getName() != null && !item.getName().isEmpty()) {
                if (!name.isEmpty()) {
                    name += " - ";
                }
                name += item.getName();
            }

            vhItem.textViewName.setText(name);

            // Counting the header, the first measurement at position 1 is transparent and the
            // second gets the list colour.
            if (position % 2 == 0) {
                vhItem.content.setBackgroundColor(secondColor);
            } else {
                vhItem.content.setBackgroundColor(Color.TRANSPARENT);
            }

            vhItem.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClicked(position - 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.length + 1;
    }

    /**
     * The header has no changing content, so this holder only keeps its root view.
     */
    class VHHeader extends RecyclerView.ViewHolder {

        public View content;

        public VHHeader(View v) {
            super(v);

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
