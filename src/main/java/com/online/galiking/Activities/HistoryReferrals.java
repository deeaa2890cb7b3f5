/*
 * Lists the people who joined through the user's referral, one row each with date, name and
 * commission, loaded from the Referrals endpoint keyed by the user's phone. The share action
 * copies the phone number as the referral code, then shares the stored share text plus the
 * referral link. Rows are inflated into a LinearLayout container instead of a RecyclerView.
 */
package com.online.galiking.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

public class HistoryReferrals extends Activity_Helper
{
    @Override
    protected void onCreate(Bundle savedIns)
    {
        super.onCreate(savedIns);
        setContentView(R.layout.activity_drawer_menu);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.light_dark));

        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_history_referrals);
        viewStub.inflate();
        setup_sidemenu();

        findViewById(R.id.nav_shareapp).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            // The phone number doubles as the referral code; "XX" is copied when no phone is
            // stored.
            ClipData clip = ClipData.newPlainText("label", getShared(USER_PHONE, "XX"));
            clipboard.setPrimaryClip(clip);

            sendToast(getString(R.string.Referral_Code_Copied_Succesfully));
            shareText(getShared("sharetext") + "\n\n" + PLAY_REFER_LINK);
        });

        Volley_Referrals();
    }

    /**
     * Fetches on every open with no caching. The loading view is hidden before parsing, so it
     * disappears even if parsing fails.
     */
    void Volley_Referrals()
    {
        String url = getShared(SECURED_HOST)+"Referrals.php?a="+getShared(USER_PHONE);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try
            {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final LinearLayout layout = findViewById(R.id.ntcontainer);
                findViewById(R.id.loading1).setVisibility(View.GONE);

                JsonArray info_array = new JsonParser().parse(response).getAsJsonArray();

                // An empty array reveals the empty-state content view instead of the scroller.
                if (info_array.isEmpty()) {
                    findViewById(R.id.content).setVisibility(View.VISIBLE);
                }
                else
                {
                    for (int i=0; i<info_array.size(); i++)
                    {
                        JsonObject curr_obj = info_array.get(i).getAsJsonObject();
                        // Each entry gets its own row layout, and the fourth column is hidden
                        // because only three values are shown.
                        View inflatedLayout = vi.inflate(R.layout.row_linear, null);

                        TextView t1 = inflatedLayout.findViewById(R.id.cnt1);
                        TextView t2 = inflatedLayout.findViewById(R.id.cnt2);
                        TextView t3 = inflatedLayout.findViewById(R.id.cnt3);
                        TextView t4 = inflatedLayout.findViewById(R.id.cnt4);
                        t4.setVisibility(View.GONE);

                        t1.setText(indate(curr_obj.get("date").getAsString()));
                        t2.setText(curr_obj.get("name").getAsString());
                        t3.setText(""+curr_obj.get("commission").getAsString());
                        layout.addView(inflatedLayout);

                        // The scroller becomes visible only once at least one row has been added.
                        findViewById(R.id.scroller).setVisibility(View.VISIBLE);
                    }
                }

            }
            catch (Exception ignored) { }

        }, error -> {
            findViewById(R.id.loading1).setVisibility(View.GONE);
            sendToast(getString(R.string.Network_Error));
        }) ;

        mRequestQueue.add(stringRequest);
    } // Volley_Referrals


    /**
     * Back returns to the refer-and-earn screen.
     */
    @Override
    public void onBackPressed() {
        startActivityFade(Info_ReferEarn.class);
    }
}
