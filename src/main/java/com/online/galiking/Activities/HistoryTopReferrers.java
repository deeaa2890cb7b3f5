/*
 * Shows the top referrers from the ReferralWinners endpoint, which takes no user parameter. A
 * first pass copies each field, uppercased, into the inherited lists obj1 to obj5. A second pass
 * inflates one three-column row per entry: the name passed through enc_txt with a month line, the
 * referral value, and the commission.
 */
package com.online.galiking.Activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.R;

public class HistoryTopReferrers extends Activity_Helper
{
    @Override
    protected void onCreate(Bundle savedIns)
    {
        super.onCreate(savedIns);
        setContentView(R.layout.activity_drawer_menu);

        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_history_refwinners);
        viewStub.inflate();
        setup_sidemenu();
        setBottomBar(0);

        Volley_History();
    }

    void Volley_History()
    {
        // Shows the loading view and hides the status text before the request starts.
        findViewById(R.id.loading1).setVisibility(View.VISIBLE);
        findViewById(R.id.loading2).setVisibility(View.GONE);

        String url = getShared(SECURED_HOST)+"ReferralWinners.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try
            {
                JsonArray result = new JsonParser().parse(response).getAsJsonArray();

                if (result.isEmpty()) {
                    findViewById(R.id.loading1).setVisibility(View.GONE);
                    vtv(R.id.loading2).setText(getString(R.string.No_Winners));
                }

                // Fields go into obj1 to obj5 at the same index, so one index describes one
                // referrer. obj1 holds the phone, which sets the row count and is never displayed.
                for (int i=0; i<result.size(); i++) {
                    JsonObject curr_obj = result.get(i).getAsJsonObject();
                    obj1.add(curr_obj.get("phone").getAsString().toUpperCase());
                    obj2.add(curr_obj.get("date").getAsString().toUpperCase());
                    obj3.add(curr_obj.get("name").getAsString().toUpperCase());
                    obj4.add(curr_obj.get("referral").getAsString().toUpperCase());
                    obj5.add(curr_obj.get("commission").getAsString().toUpperCase());
                }

                Typeface tf = Typeface.createFromAsset(getAssets(), "font1.ttf");
                LayoutInflater vi= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final LinearLayout layout= findViewById(R.id.ntcontainer);

                for (int i=0; i<obj1.size(); i++) {
                    View inflatedLayout= vi.inflate(R.layout.row_linear, null);

                    TextView t1 = inflatedLayout.findViewById(R.id.cnt1);
                    t1.setTypeface(tf);
                    TextView t2 = inflatedLayout.findViewById(R.id.cnt2);
                    t2.setTypeface(tf);
                    TextView t3 = inflatedLayout.findViewById(R.id.cnt3);
                    t3.setTypeface(tf);
                    TextView t4 = inflatedLayout.findViewById(R.id.cnt4);
                    t4.setVisibility(View.GONE);

                    // For a yyyy-MM-dd date, substring(5, 7) takes the two month digits, which go
                    // to in_month for the second line under the name.
                    String nameString = enc_txt(obj3.get(i))+"\n"+in_month(obj2.get(i).substring(5, 7));
                    t1.setText(nameString);
                    t2.setText(obj4.get(i));
                    t3.setText(obj5.get(i));
                    layout.addView(inflatedLayout);

                    // The loading views are hidden only inside the loop, so they stay as set above
                    // when the response has no rows.
                    findViewById(R.id.loading1).setVisibility(View.GONE);
                    findViewById(R.id.loading2).setVisibility(View.GONE);
                }

            }
            catch (Exception ignored) { }

        }, error -> {
            findViewById(R.id.loading1).setVisibility(View.GONE);
            sendToast(getString(R.string.Network_Error));
        }) ;

        mRequestQueue.add(stringRequest);
    } // Volley_History


    /**
     * Runs the default back handling and then also starts the home activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivityFade(Activity_Home.class);
    }
}
