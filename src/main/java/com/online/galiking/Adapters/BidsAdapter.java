/*
 * Lists bids in a RecyclerView, one row_bidschart row each, with three two-line columns: date over
 * time, type over subtype, and number over the amount in rupees.
 */
package com.online.galiking.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.online.galiking.Models.BidsModel;
import com.online.galiking.R;

import java.util.List;

public class BidsAdapter extends RecyclerView.Adapter<BidsAdapter.MyViewHolder> {

    List<BidsModel> data_array;
    Context context;
    String from;

    public BidsAdapter(List<BidsModel> data_array, Context context, String from) {
        this.data_array = data_array;
        this.context = context;
        this.from = from;
    }

    /**
     * Holds no view references, so onBindViewHolder looks up the three TextViews on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View view) {
            super(view);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bidschart, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        TextView cnt1 = holder.itemView.findViewById(R.id.cnt1);
        TextView cnt2 = holder.itemView.findViewById(R.id.cnt2);
        TextView cnt3 = holder.itemView.findViewById(R.id.cnt3);
        cnt1.setText(data_array.get(position).getDate() + "\n" + data_array.get(position).getTime());
        cnt2.setText(data_array.get(position).getType() + "\n" + data_array.get(position).getSubtype());
        // For example number "42" and amount "100" show "42" above "₹100".
        cnt3.setText(data_array.get(position).getNumber() + "\n₹" + data_array.get(position).getAmount());
    }

    /**
     * Returning the position makes every row its own view type, so a holder is reused only for the
     * same position and each new position gets a freshly inflated view.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        return data_array.size();
    }
}
