/*
 * Lists number and amount pairs, each row with a delete icon. Tapping the icon removes that entry
 * from the shared list, updates the RecyclerView, and saves the remaining list as JSON in the
 * ntonitems setting, so the stored copy always matches what is shown. Each row has its own view
 * type because the view type is its position.
 */
package com.online.galiking.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.online.galiking.Activities.Activity_Helper;
import com.online.galiking.Models.NtoNModel;
import com.online.galiking.R;

import java.util.List;

public class NtoNAdapter extends RecyclerView.Adapter<NtoNAdapter.MyViewHolder> {
    List<NtoNModel> items;
    Context context;
    Gson gson = new Gson();

    public NtoNAdapter(List<NtoNModel> items, Context context) {
        this.items = items;
        this.context = context;
    }
    @Override
    public NtoNAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nton_item, parent, false);
        return new NtoNAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NtoNAdapter.MyViewHolder holder, int position) {
        holder.cnt1.setText(items.get(position).getNumber());
        holder.cnt2.setText(items.get(position).getAmount());
        // The listener is replaced on every bind. It reads the holder's current position when
        // tapped instead of the captured position, which goes stale once earlier rows have been
        // removed.
        holder.l3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's position now, pending removals counted: none once its own removal
                // is pending, so a second tap on it removes nothing. The shortened list is then
                // saved as JSON under "ntonitems".
                int at = holder.getAdapterPosition();
                if (at == RecyclerView.NO_POSITION) return;
                items.remove(at);
                notifyItemRemoved(at);
                // Rebinds the rows after the removed one, so their listeners and content match
                // their new positions.
                notifyItemRangeChanged(at, items.size());
                Activity_Helper.putShared("ntonitems",gson.toJson(items));
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView cnt1, cnt2;
        ImageView l3;

        public MyViewHolder(View itemView) {
            super(itemView);
            cnt1 = itemView.findViewById(R.id.cnt1);
            cnt2 = itemView.findViewById(R.id.cnt2);
            l3 = itemView.findViewById(R.id.l3);
        }
    }
}
