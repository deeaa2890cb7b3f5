/*
 * Renders a passbook of wallet transactions. Each row shows an icon chosen by the transaction's
 * information field, its statement, time, amount and running balance. The row tint and amount
 * colour come from Activity_Helper.tr_color, based on status and amount. A date header appears
 * only on rows that have a new-date value. The holder stores no views, so each bind looks them up
 * again.
 */
package com.online.galiking.Adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.online.galiking.Activities.Activity_Helper;
import com.online.galiking.Models.PassbookModel;
import com.online.galiking.R;

import java.util.List;

public class PassbookAdapter extends RecyclerView.Adapter<PassbookAdapter.MyViewHolder> {


    List<PassbookModel> data_array;
    Context context;

    public PassbookAdapter(List<PassbookModel> data_array, Context context) {
        this.data_array = data_array;
        this.context = context;
    }

    @Override
    public PassbookAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowitem = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pass_book, parent, false);
        return new MyViewHolder(rowitem);
    }

    @Override
    public void onBindViewHolder(final PassbookAdapter.MyViewHolder holder, final int position) {
        // MyViewHolder caches no views, so each bind finds them again by id.
        final TextView date = holder.itemView.findViewById(R.id.date);
        final TextView cnt1 = holder.itemView.findViewById(R.id.cnt1);
        final TextView cnt2 = holder.itemView.findViewById(R.id.cnt2);
        final TextView cnt3 = holder.itemView.findViewById(R.id.cnt3);
        final TextView cnt4 = holder.itemView.findViewById(R.id.cnt4);
        final ImageView icon = holder.itemView.findViewById(R.id.icon);

        // The drawable is found by the lowercased information text: "Deposit" looks up a drawable
        // named deposit. getIdentifier returns 0 when no drawable has that name.
        int imagecode = context.getResources().getIdentifier(data_array.get(position).getInformation().toLowerCase(), "drawable", context.getPackageName());
        icon.setImageResource(imagecode);
        // Integer.parseInt requires the amount to be a whole-number string; a value such as "10.5"
        // throws NumberFormatException. The "#40" prefix is the alpha byte, 0x40 = 64 of 255, so
        // the background tint is about 25% opaque.
        icon.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#40" + Activity_Helper.tr_color(data_array.get(position).getStatus(), Integer.parseInt(data_array.get(position).getAmount())))));
        // The header is shown when getNewdate is not null, but the text it shows comes from
        // getDate. Because each position has its own view type, a header made visible here stays
        // on the row for that same position.
        if (data_array.get(position).getNewdate() != null) {
            date.setVisibility(View.VISIBLE);
            date.setText(data_array.get(position).getDate());
        }
        cnt1.setText(data_array.get(position).getStatement());
        cnt2.setText(data_array.get(position).getTime());
        // The amount text is shown exactly as stored, after the rupee sign. The colour on the next
        // line uses the same tr_color call as the icon tint, but with no alpha prefix.
        cnt3.setText("₹" + data_array.get(position).getAmount());
        cnt3.setTextColor(Color.parseColor("#" + Activity_Helper.tr_color(data_array.get(position).getStatus(), Integer.parseInt(data_array.get(position).getAmount()))));
        cnt4.setText("Balance : ₹" + data_array.get(position).getBalance());


    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets a unique view type, so holders are never reused across positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return data_array.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
