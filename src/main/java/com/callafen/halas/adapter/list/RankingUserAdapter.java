/*
 * Lists a weekly user ranking with a header row at position 0, built from the summary fields of
 * the RankUsersWeekly item. Each later position shows one entry of its users array, shifted down
 * by one. getItemViewType, onCreateViewHolder and onBindViewHolder all rely on the header sitting
 * at position 0, and clicks on user rows report the array index rather than the adapter position.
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
import com.callafen.halas.model.RankSummary;
import com.callafen.halas.model.RankUsersWeekly;
import com.callafen.halas.util.ItemClickListener;

/**
 * Ranking userów.
 */
public class RankingUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ItemClickListener itemClickListener;
    RankUsersWeekly item;
    int secondColor;

    public RankingUserAdapter(Context context, RankUsersWeekly item, ItemClickListener itemClickListener) {
        // With a null context nothing is stored, so item stays null and getItemCount reports no
        // rows.
        if (context != null) {
            this.context = context;
            this.item = item;
            // The stripe colour is resolved once here and reused for every even-positioned user
            // row.
            secondColor = context.getResources().getColor(R.color.colorListSecond);
            this.itemClickListener = itemClickListener;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the header; any other position is type 0, a user row.
        return position == 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new VHHeader(LayoutInflater.from(context).inflate(R.layout.adapter_ranking_user_header, parent, false));
        } else {
            return new VHItem(LayoutInflater.from(context).inflate(R.layout.adapter_city_measure_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) != 1) {
            // The adapter position minus one is the users index, e.g. position 3 binds users[2].
            RankSummary.RankSummaryUser user = item.getUsers()[position - 1];
            VHItem vhItem = (VHItem) holder;

            vhItem.textViewNr.setText(user.getPosition() + "");
            vhItem.textViewMeasurment.setText(user.getValue() + "");
            vhItem.textViewName.setText(user.getName());

            // Rows alternate by adapter position: 2, 4, ... get the second colour and 1, 3, ...
            // are transparent.
            if (position % 2 == 0) {
                vhItem.content.setBackgroundColor(secondColor);
            } else {
                vhItem.content.setBackgroundColor(Color.TRANSPARENT);
            }

            // The listener is replaced on each bind because recycled holders must report the
            // position they are bound to now.
            vhItem.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClicked(position - 1);
                }
            });
        } else {
            VHHeader vhHeader = (VHHeader) holder;

            vhHeader.textView1.setText(item.getValue() + "");
            vhHeader.textView2.setText(item.getName());
            vhHeader.textView3.setText(item.getRank() + "");
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header; with no item or no users array the list is empty, header
        // included.
        return item == null || item.getUsers() == null ? 0 : item.getUsers().length + 1;
    }

    class VHHeader extends RecyclerView.ViewHolder {
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
        public View content;

        public VHHeader(View v) {
            super(v);
            textView1 = (TextView) v.findViewById(R.id.textView1);
            textView2 = (TextView) v.findViewById(R.id.textView2);
            textView3 = (TextView) v.findViewById(R.id.textView3);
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
