/*
 * Shows a chart of the user's bids for one date and one game, with a 10×10 grid of two-digit jodi
 * cells and two 11-cell harup rows for Andar and Bahar. onCreate builds the grid, sets the date
 * field and calls Volley_Games. Volley_Games fetches the bids into All_Bids, then fills the game
 * spinner from the "company_games" shared value and calls fill_chart. fill_chart resets every
 * total and cell, then adds up the bids whose game id equals place_to_view. Tapping a count cell
 * calls dialog_bidlist, which lists the matching bids in a bottom sheet; editing the date
 * relaunches the activity with the new date.
 */
package com.online.galiking.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.Adapters.BidsAdapter;
import com.online.galiking.Models.BidsModel;
import com.online.galiking.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartPlay extends Activity_Helper {

    /**
     * Indexed by the jodi's numeric value, so cell "47" sits at index 47; jodihds hold the fixed
     * number labels and jodicnts hold the summed amounts.
     */
    TextView[] jodihds = new TextView[100];
    TextView[] jodicnts = new TextView[100];

    /**
     * Slots 0–9 show the per-digit amounts, and slot 10 shows the total of that row.
     */
    TextView[] harup_a_cnts = new TextView[11];
    TextView[] harup_b_cnts = new TextView[11];

    /**
     * Per-number sums for jodi; jodis_total holds the sum of each row, keyed by the jodi's first
     * digit.
     */
    int jodi_total[] = new int[100];
    int jodis_total[] = new int[10];

    /**
     * Same layout as the harup views: digits 0–9, plus the row total in slot 10.
     */
    int harupa_total[] = new int[11];
    int harupb_total[] = new int[11];


    /**
     * For each grid row, l1 shows the row's first digit and l2 shows that row's jodi total.
     */
    TextView l1[] = new TextView[10];
    TextView l2[] = new TextView[10];

    /**
     * Id of the game currently chosen in the spinner; fill_chart and dialog_bidlist only consider
     * bids with this id.
     */
    String place_to_view = "";

    /**
     * Parallel lists: the spinner position indexes all_place_names, and the same position in
     * all_place_ids gives the game id.
     */
    List<String> all_place_ids = new ArrayList<>();
    List<String> all_place_names = new ArrayList<>();

    /**
     * Every bid returned for the date, across all games; filtering by game happens later, at
     * display time.
     */
    List<BidsModel> All_Bids = new ArrayList<>();

    /**
     * The order matters here: every cell view must be bound before Volley_Games runs, because its
     * callback calls fill_chart, which writes to all 100 jodi cells, all 22 harup cells and all
     * ten row totals.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer layout is the shell, and the chart layout is inflated into its view stub so
        // the side menu and bottom bar stay available.
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_chart_play);
        viewStub.inflate();

        setup_sidemenu();
        setBottomBar(0);

        harup_a_cnts[0] = findViewById(R.id.a0);
        harup_a_cnts[1] = findViewById(R.id.a1);
        harup_a_cnts[2] = findViewById(R.id.a2);
        harup_a_cnts[3] = findViewById(R.id.a3);
        harup_a_cnts[4] = findViewById(R.id.a4);
        harup_a_cnts[5] = findViewById(R.id.a5);
        harup_a_cnts[6] = findViewById(R.id.a6);
        harup_a_cnts[7] = findViewById(R.id.a7);
        harup_a_cnts[8] = findViewById(R.id.a8);
        harup_a_cnts[9] = findViewById(R.id.a9);
        harup_a_cnts[10] = findViewById(R.id.a10);

        harup_b_cnts[0] = findViewById(R.id.b0);
        harup_b_cnts[1] = findViewById(R.id.b1);
        harup_b_cnts[2] = findViewById(R.id.b2);
        harup_b_cnts[3] = findViewById(R.id.b3);
        harup_b_cnts[4] = findViewById(R.id.b4);
        harup_b_cnts[5] = findViewById(R.id.b5);
        harup_b_cnts[6] = findViewById(R.id.b6);
        harup_b_cnts[7] = findViewById(R.id.b7);
        harup_b_cnts[8] = findViewById(R.id.b8);
        harup_b_cnts[9] = findViewById(R.id.b9);
        harup_b_cnts[10] = findViewById(R.id.b10);

        // The bold font is loaded once from assets and shared by every label and cell built below.
        Typeface robotoBold = Typeface.createFromAsset(getAssets(), "font1.ttf");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout jodis_holder = findViewById(R.id.jodiinflator);
        // One row per first digit; each row holds the ten jodi cells for that digit
        for (int i = 0; i < 10; i++) {
            // Each inflated row_bids view contains the label l1, the row total l2, ten header
            // cells h0–h9 and ten count cells c0–c9.
            View row = inflater.inflate(R.layout.row_bids, null);
            final int I = i;

            l1[I] = row.findViewById(R.id.l1);
            l1[I].setTypeface(robotoBold);
            l1[I].setText(I + "");

            l2[I] = row.findViewById(R.id.l2);
            l2[I].setTypeface(robotoBold);

            jodihds[Integer.parseInt(I + "0")] = row.findViewById(R.id.h0);
            jodihds[Integer.parseInt(I + "0")].setTypeface(robotoBold);
            jodihds[Integer.parseInt(I + "0")].setText(I + "0");
            jodihds[Integer.parseInt(I + "1")] = row.findViewById(R.id.h1);
            jodihds[Integer.parseInt(I + "1")].setTypeface(robotoBold);
            jodihds[Integer.parseInt(I + "1")].setText(I + "1");
            jodihds[Integer.parseInt(I + "2")] = row.findViewById(R.id.h2);
            jodihds[Integer.parseInt(I + "2")].setTypeface(robotoBold);
            jodihds[Integer.parseInt(I + "2")].setText(I + "2");
            jodihds[Integer.parseInt(I + "3")] = row.findViewById(R.id.h3);
            jodihds[Integer.parseInt(I + "3")].setTypeface(robotoBold);
            jodihds[Integer.parseInt(I + "3")].setText(I + "3");
            jodihds[Integer.parseInt(I + "4")] = row.findViewById(R.id.h4);
            jodihds[Integer.parseInt(I + "4")].setTypeface(robotoBold);
            jodihds[Integer.parseInt(I + "4")].setText(I + "4");
            jodihds[Integer.parseInt(I + "5")] = row.findViewById(R.id.h5);
            jodihds[Integer.parseInt(I + "5")].setTypeface(robotoBold);
            jodihds[Integer.parseInt(I + "5")].setText(I + "5");
            jodihds[Integer.parseInt(I + "6")] = row.findViewById(R.id.h6);
            jodihds[Integer.parseInt(I + "6")].setTypeface(robotoBold);
            jodihds[Integer.parseInt(I + "6")].setText(I + "6");
            jodihds[Integer.parseInt(I + "7")] = row.findViewById(R.id.h7);
            jodihds[Integer.parseInt(I + "7")].setTypeface(robotoBold);
            jodihds[Integer.parseInt(I + "7")].setText(I + "7");
            jodihds[Integer.parseInt(I + "8")] = row.findViewById(R.id.h8);
            jodihds[Integer.parseInt(I + "8")].setTypeface(robotoBold);
            jodihds[Integer.parseInt(I + "8")].setText(I + "8");
            jodihds[Integer.parseInt(I + "9")] = row.findViewById(R.id.h9);
            jodihds[Integer.parseInt(I + "9")].setTypeface(robotoBold);
            jodihds[Integer.parseInt(I + "9")].setText(I + "9");

            jodicnts[Integer.parseInt(I + "0")] = row.findViewById(R.id.c0);
            jodicnts[Integer.parseInt(I + "0")].setTypeface(robotoBold);
            // A tap passes the two-character text, such as "40" or "05", and dialog_bidlist
            // compares that text exactly against each bid's number.
            jodicnts[Integer.parseInt(I + "0")].setOnClickListener(v -> dialog_bidlist(I + "0", "jodi"));
            jodicnts[Integer.parseInt(I + "1")] = row.findViewById(R.id.c1);
            jodicnts[Integer.parseInt(I + "1")].setTypeface(robotoBold);
            jodicnts[Integer.parseInt(I + "1")].setOnClickListener(v -> dialog_bidlist(I + "1", "jodi"));
            jodicnts[Integer.parseInt(I + "2")] = row.findViewById(R.id.c2);
            jodicnts[Integer.parseInt(I + "2")].setTypeface(robotoBold);
            jodicnts[Integer.parseInt(I + "2")].setOnClickListener(v -> dialog_bidlist(I + "2", "jodi"));
            jodicnts[Integer.parseInt(I + "3")] = row.findViewById(R.id.c3);
            jodicnts[Integer.parseInt(I + "3")].setTypeface(robotoBold);
            jodicnts[Integer.parseInt(I + "3")].setOnClickListener(v -> dialog_bidlist(I + "3", "jodi"));
            jodicnts[Integer.parseInt(I + "4")] = row.findViewById(R.id.c4);
            jodicnts[Integer.parseInt(I + "4")].setTypeface(robotoBold);
            jodicnts[Integer.parseInt(I + "4")].setOnClickListener(v -> dialog_bidlist(I + "4", "jodi"));
            jodicnts[Integer.parseInt(I + "5")] = row.findViewById(R.id.c5);
            jodicnts[Integer.parseInt(I + "5")].setTypeface(robotoBold);
            jodicnts[Integer.parseInt(I + "5")].setOnClickListener(v -> dialog_bidlist(I + "5", "jodi"));
            jodicnts[Integer.parseInt(I + "6")] = row.findViewById(R.id.c6);
            jodicnts[Integer.parseInt(I + "6")].setTypeface(robotoBold);
            jodicnts[Integer.parseInt(I + "6")].setOnClickListener(v -> dialog_bidlist(I + "6", "jodi"));
            jodicnts[Integer.parseInt(I + "7")] = row.findViewById(R.id.c7);
            jodicnts[Integer.parseInt(I + "7")].setTypeface(robotoBold);
            jodicnts[Integer.parseInt(I + "7")].setOnClickListener(v -> dialog_bidlist(I + "7", "jodi"));
            jodicnts[Integer.parseInt(I + "8")] = row.findViewById(R.id.c8);
            jodicnts[Integer.parseInt(I + "8")].setTypeface(robotoBold);
            jodicnts[Integer.parseInt(I + "8")].setOnClickListener(v -> dialog_bidlist(I + "8", "jodi"));
            jodicnts[Integer.parseInt(I + "9")] = row.findViewById(R.id.c9);
            jodicnts[Integer.parseInt(I + "9")].setTypeface(robotoBold);
            jodicnts[Integer.parseInt(I + "9")].setOnClickListener(v -> dialog_bidlist(I + "9", "jodi"));


            jodis_holder.addView(row);
        }

        // Only slots 0–9 get listeners, so the total cell in slot 10 is not clickable.
        for (int I = 0; I < 10; I++) {
            int finalI1 = I;
            // Andar cells pass the bare digit, for example "3".
            harup_a_cnts[I].setOnClickListener(v -> dialog_bidlist("" + finalI1, "harup"));
            int finalI = I;
            // Bahar cells pass the digit with a leading zero, for example "03", so dialog_bidlist
            // matches only Bahar bids whose number text is exactly that.
            harup_b_cnts[I].setOnClickListener(v -> dialog_bidlist(0 + "" + finalI, "harup"));
        }

        // The picker writes its result back into this same field, and that write fires the
        // TextWatcher added below.
        edt(R.id.from).setOnClickListener(v -> date_dialog(edt(R.id.from), "dd/MM/yyyy"));


        // The "from" extra holds the date chosen before a relaunch. Without any extras, today's
        // date in display form is used.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            edt(R.id.from).setText(extras.getString("from"));
        } else {
            edt(R.id.from).setText(genDate("dd/MM/yyyy"));
        }

        // The watcher is attached only after the initial setText above, so filling the field at
        // startup does not trigger a relaunch.
        edt(R.id.from).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The new instance receives the edited text as its "from" extra, so it reloads
                    // the bids for that date. Any exception here is ignored.
                    startActivityFade(new Intent(getApplicationContext(), ChartPlay.class).putExtra("from", s.toString()));
                } catch (Exception ee) {
                }
            }
        });


        Volley_Games();

        // Opens the link stored in shared preferences under "How_PlayHistory".
        findViewById(R.id.howto).setOnClickListener(v -> {
            gotoUrl(getShared("How_PlayHistory"));
        });
    }


    void Volley_Games() {
        // The date is typed as dd/MM/yyyy and converted by outdate before it goes into the query
        // parameter b; parameter a carries the stored user phone.
        String url = getShared(SECURED_HOST) + "PlayChart.php?a=" + getShared(USER_PHONE) + "&b=" + outdate(edt(R.id.from).getText().toString());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JsonParser parser = new JsonParser();
                // The response must be a JSON array. If any element lacks a field or fails to
                // parse, the loop stops there, but the bids already added stay in All_Bids.
                JsonArray data = parser.parse(response).getAsJsonArray();
                for (int i = 0; i < data.size(); i++) {
                    JsonObject jo = data.get(i).getAsJsonObject();
                    BidsModel bidsModel = new BidsModel();
                    bidsModel.setId(jo.get("gameid").getAsString());
                    bidsModel.setType(jo.get("type").getAsString());
                    bidsModel.setSubtype(jo.get("subtype").getAsString());
                    bidsModel.setNumber(jo.get("number").getAsString());
                    bidsModel.setAmount(jo.get("amount").getAsString());
                    // The date and time are converted by indate and intime into display form
                    // before they are stored on the model.
                    bidsModel.setDate(indate(jo.get("date").getAsString()));
                    bidsModel.setTime(intime(jo.get("time").getAsString()));
                    All_Bids.add(bidsModel);
                }
            } catch (Exception e) {
            }
            // This block runs even if bid parsing failed, so the spinner and the chart still
            // appear, possibly with no bids.
            try {
                JsonParser parser = new JsonParser();
                // The game list comes from a cached shared value, not from this response; each
                // entry supplies a gameid and a name passed through GameTranslator.
                JsonArray array = parser.parse(getShared("company_games")).getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    JsonObject jo = array.get(i).getAsJsonObject();
                    all_place_ids.add(jo.get("gameid").getAsString());
                    all_place_names.add(GameTranslator(jo.get("GameName").getAsString()));
                }

                // The first game becomes the default selection. If the list is empty, get(0)
                // throws, and the catch skips the spinner setup and the chart fill.
                place_to_view = all_place_ids.get(0);

                ArrayAdapter<String> cl_adapter = new ArrayAdapter<>(this, R.layout.spinner_item_center, all_place_names);
                cl_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp(R.id.placename).setAdapter(cl_adapter);


                sp(R.id.placename).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The position maps straight into the parallel id list, and the chart is
                        // then rebuilt for that game from the bids already fetched; no new request
                        // is made.
                        place_to_view = all_place_ids.get(position);
                        tv(R.id.total_place).setText(getString(R.string.Total));
                        fill_chart();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Draws the chart for the default game right away, without waiting for a selection
                // event.
                fill_chart();

            } catch (Exception e) {
            }
        }, error -> sendToast(getString(R.string.Network_Error)));
        // The request is only queued here; both try blocks run later in the response callback, and
        // a failed request only shows a toast.
        mRequestQueue.add(stringRequest);
    }


    /**
     * Recomputes every cell from All_Bids for the game in place_to_view; it does no fetching, so
     * switching games only repeats this pass.
     */
    void fill_chart() {


        // fill_chart runs again on each spinner change, so all sums and cells go back to zero
        // first; without this, amounts from the previous game would add up with the new one.
        Arrays.fill(jodi_total, 0);
        Arrays.fill(jodis_total, 0);
        Arrays.fill(harupa_total, 0);
        Arrays.fill(harupb_total, 0);
        for (int ii = 0; ii < 100; ii++) {
            jodicnts[ii].setText("0");
        }
        for (int ii = 0; ii < 11; ii++) {
            harup_a_cnts[ii].setText("0");
            harup_b_cnts[ii].setText("0");
        }
        for (int ii = 0; ii < 10; ii++) {
            l2[ii].setText("0");
        }


        // Grand totals for the selected game, split by type and shown in the tj, th and tp views.
        int jodi = 0, harup = 0;
        for (int i = 0; i < All_Bids.size(); i++) {
            String type = All_Bids.get(i).getType();
            String subtype = All_Bids.get(i).getSubtype();
            String id = All_Bids.get(i).getId();
            String number = All_Bids.get(i).getNumber();
            String amount = All_Bids.get(i).getAmount();

            if (place_to_view.equals(id)) {
                if (type.equals("jodi")) {
                    try {
                        // A bid with number "47" and amount "20" adds 20 to jodi_total[47] and
                        // paints that cell red. A non-numeric or out-of-range number or amount
                        // throws before the assignment, so the cell is skipped.
                        jodi_total[Integer.parseInt(number)] = jodi_total[Integer.parseInt(number)] + Integer.parseInt(amount);
                        jodi = jodi + Integer.parseInt(amount);
                        jodicnts[Integer.parseInt(number)].setText(Html.fromHtml("<b><font color=#ff1100>" + jodi_total[Integer.parseInt(number)]));
                    } catch (Exception e) {
                    }
                    // Row total for the jodi's first digit
                    for (int a = 0; a < 10; a++) {
                        try {
                            if (number.startsWith(a + "")) {
                                jodis_total[a] = jodis_total[a] + Integer.parseInt(amount);
                                l2[a].setText(Html.fromHtml("<b>" + jodis_total[a]));
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                } else if (type.equals("harup")) {
                    if (subtype.equals("Andar")) {
                        try {
                            // The bid number is used directly as the slot, 0–9. The same amount
                            // also goes into the harup grand total and into slot 10, the row
                            // total, which is redrawn after each bid.
                            harupa_total[Integer.parseInt(number)] = harupa_total[Integer.parseInt(number)] + Integer.parseInt(amount);
                            harup = harup + Integer.parseInt(amount);
                            harupa_total[10] = harupa_total[10] + Integer.parseInt(amount);
                            harup_a_cnts[Integer.parseInt(number)].setText(Html.fromHtml("<b><font color=#ff1100>" + harupa_total[Integer.parseInt(number)]));
                            harup_a_cnts[10].setText(Html.fromHtml("<b>" + harupa_total[10]));
                        } catch (Exception e) {
                        }
                    } else if (subtype.equals("Bahar")) {
                        try {
                            harupb_total[Integer.parseInt(number)] = harupb_total[Integer.parseInt(number)] + Integer.parseInt(amount);
                            harup = harup + Integer.parseInt(amount);
                            harupb_total[10] = harupb_total[10] + Integer.parseInt(amount);
                            harup_b_cnts[Integer.parseInt(number)].setText(Html.fromHtml("<b><font color=#ff1100>" + harupb_total[Integer.parseInt(number)]));
                            harup_b_cnts[10].setText(Html.fromHtml("<b>" + harupb_total[10]));

                        } catch (Exception e) {
                        }
                    }
                }
            }

            // These are rewritten after every bid inside the loop, so after the last bid they show
            // the totals for all matching bids.
            tv(R.id.tj).setText(jodi + "");
            tv(R.id.th).setText(harup + "");
            tv(R.id.tp).setText((jodi + harup) + "");

        }
    }


    /**
     * Lists every fetched bid of the chosen game whose number text and type match exactly, in a
     * bottom sheet shared by the activity; the content view is replaced on each call.
     */
    void dialog_bidlist(String number, String type) {
        // Any failure, such as a missing view, is swallowed silently, which may leave the sheet
        // shown but empty.
        try {
            bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            bottomSheetDialog.setContentView(R.layout.dialog_view_bids);
            bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetDialog.show();

            RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.recycler);
            ArrayList<BidsModel> bids = new ArrayList<>();
            for (int i = 0; i < All_Bids.size(); i++) {
                if (All_Bids.get(i).getNumber().equals(number) && All_Bids.get(i).getType().equals(type) && All_Bids.get(i).getId().equals(place_to_view)) {
                    bids.add(All_Bids.get(i));
                }
            }
            // When nothing matches, the view with id loading is made visible; otherwise its
            // visibility stays as the layout defines it.
            if (bids.size() == 0) {
                bottomSheetDialog.findViewById(R.id.loading).setVisibility(View.VISIBLE);
            }
            // "BidChart" is passed to BidsAdapter as a plain string argument along with the
            // filtered list.
            BidsAdapter recyclerAdapter = new BidsAdapter(bids, ChartPlay.this, "BidChart");
            RecyclerView.LayoutManager rvLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(rvLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(recyclerAdapter);
        } catch (Exception e) {
        }
    }


    /**
     * Back opens Activity_Home through startActivityFade instead of running the default back
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        startActivityFade(Activity_Home.class);
    }
}
