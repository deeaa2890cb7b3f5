/*
 * Shows one card per game result, with the game name, time and two result fields. Each card gets a
 * colour from a seven-colour cycle chosen by its position. Every position has its own view type,
 * so a holder is only ever bound to the same position.
 */
package com.online.galiking.Adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.online.galiking.Models.GameResultsModel;
import com.online.galiking.R;

import java.util.List;

public class GameResultsAdapter extends RecyclerView.Adapter<GameResultsAdapter.MyViewHolder> {
    List<GameResultsModel> results;
    Context context;
    Gson gson = new Gson();

    public GameResultsAdapter(List<GameResultsModel> results, Context context) {
        this.results = results;
        this.context = context;
    }


    @Override
    public GameResultsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gameresults, parent, false);
        return new GameResultsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GameResultsAdapter.MyViewHolder holder, int position) {
        holder.name.setText(results.get(position).getGamename());
        holder.time.setText(results.get(position).getTime());
        holder.result1.setText(results.get(position).getResult2());
        holder.result2.setText(results.get(position).getResult());

        // The colour is picked by position modulo 7: position 9 gives 9 % 7 = 2, which is
        // "CB4335". The banner gets "#CB4335". The bottom gets "#20CB4335", where the leading 20
        // is the alpha byte of Color.parseColor's #AARRGGBB form, about 12% opacity.
        String[] colors = {"D4AC0D", "CA6F1E", "CB4335", "FE417E", "FC8817", "023772", "AF7AC5"};
        holder.itemView.findViewById(R.id.banner).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#" + colors[position % 7])));
        holder.itemView.findViewById(R.id.bottom).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#20" + colors[position % 7])));

    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView does not reuse
        // a holder from one position for another.
        return position;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView time, result1, result2, name;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            result1 = itemView.findViewById(R.id.result1);
            result2 = itemView.findViewById(R.id.result2);
        }
    }
}
