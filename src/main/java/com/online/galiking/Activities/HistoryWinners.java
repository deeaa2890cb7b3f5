/*
 * Shows recent winners from a response already stored under WinnersResponse, so this screen makes
 * no network request. Each entry's name, translated game name and time go into obj1 to obj3 and
 * are then inflated as three-column rows. Every cell goes through Html.fromHtml, so markup in the
 * values shows as formatted text.
 */
package com.online.galiking.Activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.R;

public class HistoryWinners extends Activity_Helper
{
    @Override
    protected void onCreate(Bundle savedIns)
    {
        super.onCreate(savedIns);
        setContentView(R.layout.activity_drawer_menu);

        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_history_winners);
        viewStub.inflate();
        setup_sidemenu();
        setBottomBar(4);

        Winners_Filler();
    }

    void Winners_Filler()
    {
        try {
            findViewById(R.id.loading1).setVisibility(View.VISIBLE);
            findViewById(R.id.loading2).setVisibility(View.GONE);

            // The stored response is parsed directly; a malformed value throws and lands in the
            // catch, which shows a server error.
            JsonArray result = new JsonParser().parse(getShared("WinnersResponse")).getAsJsonArray();

            if (result.isEmpty()) {
                findViewById(R.id.loading1).setVisibility(View.GONE);
                vtv(R.id.loading2).setText(getString(R.string.No_Winners));
            }

            // Name, game and time share one index across obj1 to obj3; the name is uppercased and
            // the game name translated before storage.
            for (int i=0; i<result.size(); i++) {
                JsonObject curr_obj = result.get(i).getAsJsonObject();
                obj1.add(curr_obj.get("name").getAsString().toUpperCase());
                obj2.add(GameTranslator(curr_obj.get("GameName").getAsString()));
                obj3.add(curr_obj.get("time").getAsString());
            }

            Typeface tf = Typeface.createFromAsset(getAssets(), "font1.ttf");
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout layout = findViewById(R.id.ntcontainer);

            for (int i=0; i<obj1.size(); i++)
            {
                View inflatedLayout= vi.inflate(R.layout.row_linear, null);

                TextView t1 = inflatedLayout.findViewById(R.id.cnt1);
                t1.setTypeface(tf);
                TextView t2 = inflatedLayout.findViewById(R.id.cnt2);
                t2.setTypeface(tf);
                TextView t3 = inflatedLayout.findViewById(R.id.cnt3);
                t3.setTypeface(tf);
                TextView t4 = inflatedLayout.findViewById(R.id.cnt4);
                t4.setVisibility(View.GONE);

                t2.setText(Html.fromHtml(obj2.get(i)));
                // The name passes through enc_txt and the time through intime before display.
                t1.setText(Html.fromHtml(enc_txt(obj1.get(i))));
                t3.setText(Html.fromHtml(intime(obj3.get(i))));
                layout.addView(inflatedLayout);

                // The loading views are hidden only inside the loop, so an empty response keeps
                // the no-winners text set above.
                findViewById(R.id.loading1).setVisibility(View.GONE);
                findViewById(R.id.loading2).setVisibility(View.GONE);
            }
        } catch (Exception e){
            findViewById(R.id.loading1).setVisibility(View.GONE);
            sendToast(getString(R.string.Server_Error));
        }
    } // Winners_Filler


    /**
     * Back always goes to the home activity.
     */
    @Override
    public void onBackPressed() { startActivityFade(Activity_Home.class); }
}
