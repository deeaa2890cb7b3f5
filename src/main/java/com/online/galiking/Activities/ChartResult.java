/*
 * Shows a table of game results fetched from the server, grouped by month, with one row per date
 * and one column per selected game. onCreate loads the selected game IDs and the full game list
 * from shared storage. Volley_Extract then fills the shared lists obj1–obj4 (names, results, date,
 * ids) and calls fill_chart, which rebuilds the table from those lists. show_filter lets the user
 * pick games; its submit stores the choice and redraws from the rows already fetched, without a
 * new request.
 */
package com.online.galiking.Activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ChartResult extends Activity_Helper{

    /**
     * Game IDs whose columns are shown, in column order; parsed from the stored semicolon list,
     * defaulting to four IDs when nothing is stored.
     */
    List<String> Selected_GameIDs = new ArrayList<>();
    /**
     * All_GameNames and All_GameIds are parallel lists: index i in one matches index i in the
     * other, and names and IDs are converted into each other through indexOf on that shared index.
     */
    List<String> All_GameNames = new ArrayList<>();
    List<String> All_GameIds = new ArrayList<>();
    /**
     * Number of filter checkboxes in use, at most eight; a field so the submit listener loops over
     * the same count that show_filter filled.
     */
    int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);

        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_chart_result);
        viewStub.inflate();

        setup_sidemenu(); setBottomBar(0);

        Selected_GameIDs = Arrays.asList(getShared("gamestodisplay","1;2;3;4").split(";"));

        // Each stored game object adds its id and its translated name in the same step, which
        // keeps the two lists aligned.
        JsonArray jsonArray = new JsonParser().parse(getShared("company_games")).getAsJsonArray();
        for(int i=0;i<jsonArray.size();i++) {
            JsonObject singleobject = jsonArray.get(i).getAsJsonObject();
            All_GameIds.add(singleobject.get("gameid").getAsString());
            All_GameNames.add(GameTranslator(singleobject.get("GameName").getAsString()));
        }

        // Both date fields open a picker that writes dd/MM/yyyy text; the search request converts
        // that text with outdate before sending it.
        edt(R.id.from).setOnClickListener(view -> date_dialog(edt(R.id.from),"dd/MM/yyyy"));
        edt(R.id.to).setOnClickListener(view -> date_dialog(edt(R.id.to),"dd/MM/yyyy"));

        findViewById(R.id.filter).setOnClickListener(view -> show_filter());
        findViewById(R.id.search).setOnClickListener(view -> {
            try {
                // Any exception while building the URL, such as date text that outdate cannot
                // convert, is swallowed, so no request is sent.
                Volley_Extract(getShared(SECURED_HOST) + "Chart.php?b=" + outdate(edt(R.id.from).getText().toString()) + "&c=" + outdate(edt(R.id.to).getText().toString()));
            } catch (Exception ignored) {}
        });

        // The first load sends both range parameters empty.
        Volley_Extract(getShared(SECURED_HOST) + "Chart.php?b=&c=");
    }


    /**
     * Shows the first loader, clears the four row lists and queues a GET. On success each JSON
     * object adds its gamenames, results, date and gameids to obj1–obj4 at the same index, the
     * date fields take the first and last row's dates, and fill_chart runs. On a network error the
     * loader is hidden and a toast is shown.
     */
    void Volley_Extract(String URL) {
        findViewById(R.id.loading1).setVisibility(View.VISIBLE);
        findViewById(R.id.loading2).setVisibility(View.GONE);

        obj1 = new ArrayList<>(); obj2 = new ArrayList<>();
        obj3 = new ArrayList<>(); obj4 = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, response -> {
            try {
                JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();

                // An empty array shows the no-results text; the read of element 0 below then
                // throws and is caught, so the date fields keep their text and fill_chart draws
                // nothing.
                if (jsonArray.size() == 0) {
                    findViewById(R.id.loading1).setVisibility(View.GONE);
                    vtv(R.id.loading2).setText(getString(R.string.No_Results_Found));
                }
                for (int a = 0; a < jsonArray.size(); a++) {
                    JsonObject singleObject = jsonArray.get(a).getAsJsonObject();
                    obj1.add(singleObject.get("gamenames").getAsString());
                    obj2.add(singleObject.get("results").getAsString());
                    obj3.add(singleObject.get("date").getAsString());
                    obj4.add(singleObject.get("gameids").getAsString());
                }
                tv(R.id.from).setText(indate(jsonArray.get(0).getAsJsonObject().get("date").getAsString()));
                tv(R.id.to).setText(indate(jsonArray.get(jsonArray.size() - 1).getAsJsonObject().get("date").getAsString()));
            }
            catch (Exception ignored) { }
            // Kept outside the parsing try, so rows parsed before a malformed object are still
            // drawn.
            try{ fill_chart(); } catch (Exception ignored) {}

        }, error -> {
            findViewById(R.id.loading1).setVisibility(View.GONE);
            sendToast(getString(R.string.Network_Error));
        });
        mRequestQueue.add(stringRequest);
    }


    void fill_chart() {
        LinearLayout ntcontainer = findViewById(R.id.ntcontainer);
        // Clearing first lets a filter submit redraw without duplicating rows.
        ntcontainer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "font.ttf");
            Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fontbold.ttf");

            String prevm = "";

            for (int s = 0; s < obj1.size(); s++) {

                // Dates are read by position as yyyy-MM-dd: characters 0–3 are the year, 5–6 the
                // month, 8–9 the day. A header is inserted whenever the month differs from the
                // previous row's month, so rows must arrive grouped by month; a month that
                // reappears later gets a second header.
                if (!prevm.equals((obj3.get(s).substring(5, 7)))) {
                    {
                        prevm = obj3.get(s).substring(5, 7);
                        View view = inflater.inflate(R.layout.row_chart_head, null);

                        TextView cnt[] = new TextView[10];

                        cnt[0] = view.findViewById(R.id.cnt0);
                        cnt[0].setTypeface(typeface);
                        cnt[1] = view.findViewById(R.id.cnt1);
                        cnt[1].setTypeface(typeface);
                        cnt[2] = view.findViewById(R.id.cnt2);
                        cnt[2].setTypeface(typeface);
                        cnt[3] = view.findViewById(R.id.cnt3);
                        cnt[3].setTypeface(typeface);
                        cnt[4] = view.findViewById(R.id.cnt4);
                        cnt[4].setTypeface(typeface);
                        cnt[5] = view.findViewById(R.id.cnt5);
                        cnt[5].setTypeface(typeface);
                        cnt[6] = view.findViewById(R.id.cnt6);
                        cnt[6].setTypeface(typeface);
                        cnt[7] = view.findViewById(R.id.cnt7);
                        cnt[7].setTypeface(typeface);
                        cnt[8] = view.findViewById(R.id.date);
                        cnt[8].setTypeface(typeface);
                        cnt[8].setText(Html.fromHtml("<b>" + obj3.get(s).substring(0, 4)));
                        cnt[9] = view.findViewById(R.id.day);
                        cnt[9].setTypeface(typeface);

                        // Each header cell shows a selected game's name, found by locating its ID
                        // in All_GameIds; an unknown ID gives index -1, get throws, and that cell
                        // is left unset.
                        for (int k = 0; k < Selected_GameIDs.size(); k++) {
                            try {
                                cnt[k].setVisibility(View.VISIBLE);
                                cnt[k].setText(Html.fromHtml("<b>" + All_GameNames.get(All_GameIds.indexOf(Selected_GameIDs.get(k)))));
                            }
                            catch (Exception ignored) { }
                        }
                        // Index 6 is reused for the heading view after the name loop, so the
                        // month-year text goes to the heading while cnt6 keeps any game name
                        // already set.
                        cnt[6] = view.findViewById(R.id.heading);
                        cnt[6].setTypeface(boldTypeface);
                        cnt[6].setText(Html.fromHtml("" + in_month(obj3.get(s).substring(5, 7)) + " - " + obj3.get(s).substring(0, 4)));

                        ntcontainer.addView(view);
                    }
                }

                TextView cnt[] = new TextView[10];
                View view = inflater.inflate(R.layout.row_chart_row, null);

                cnt[0] = view.findViewById(R.id.cnt0);
                cnt[0].setTypeface(typeface);
                cnt[1] = view.findViewById(R.id.cnt1);
                cnt[1].setTypeface(typeface);
                cnt[2] = view.findViewById(R.id.cnt2);
                cnt[2].setTypeface(typeface);
                cnt[3] = view.findViewById(R.id.cnt3);
                cnt[3].setTypeface(typeface);
                cnt[4] = view.findViewById(R.id.cnt4);
                cnt[4].setTypeface(typeface);
                cnt[5] = view.findViewById(R.id.cnt5);
                cnt[5].setTypeface(typeface);
                cnt[6] = view.findViewById(R.id.cnt6);
                cnt[6].setTypeface(typeface);
                cnt[7] = view.findViewById(R.id.cnt7);
                cnt[7].setTypeface(typeface);
                cnt[8] = view.findViewById(R.id.date);
                cnt[8].setTypeface(typeface);
                cnt[9] = view.findViewById(R.id.day);
                cnt[9].setTypeface(typeface);

                String gameIds = obj4.get(s);
                String results = obj2.get(s);

                // gameids and results are parallel semicolon lists. With ids 3;1;7 and results
                // 45;12;08, selected ID 1 sits at index 1 and shows 12. A selected ID missing from
                // the row gives index -1, the array access throws, and the cell shows -.
                String[] parts = gameIds.split(";");
                String[] parts1 = results.split(";");

                String[] parts2 = new String[Selected_GameIDs.size()];

                for (int k = 0; k < Selected_GameIDs.size(); k++) {
                    try {
                        cnt[k].setVisibility(View.VISIBLE);
                        parts2[k] = parts1[Arrays.asList(parts).indexOf(Selected_GameIDs.get(k))];
                        cnt[k].setText(Html.fromHtml(parts2[k]));
                    }
                    catch (Exception e) { cnt[k].setText("-"); }
                }
                // Shows day/month taken from the positional substrings of the date.
                cnt[8].setText(Html.fromHtml(obj3.get(s).substring(8, 10) + "/" + obj3.get(s).substring(5, 7)));

                // EEEE gives the full weekday name in the default locale, cut to its first three
                // characters.
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
                Date date = parser.parse(obj3.get(s));
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
                String dayName = formatter.format(date);
                cnt[9].setText(Html.fromHtml(dayName.substring(0, 3)));

                ntcontainer.addView(view);

                // Loaders are hidden once a row is added, so with no rows they stay as
                // Volley_Extract left them.
                findViewById(R.id.loading1).setVisibility(View.GONE);
                findViewById(R.id.loading2).setVisibility(View.GONE);
            }
        }
        catch (Exception ignored) { }
    }


    /**
     * Opens the bottom sheet with up to eight checkboxes labelled with game names, ticking those
     * whose ID is currently selected.
     */
    public void show_filter() {
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setContentView(R.layout.dialog_manage_chart);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetDialog.show();

        CheckBox checkbox[] = new CheckBox[8];
        checkbox[0] = chk(bottomSheetDialog.findViewById(R.id.chk0));
        checkbox[1] = chk(bottomSheetDialog.findViewById(R.id.chk1));
        checkbox[2] = chk(bottomSheetDialog.findViewById(R.id.chk2));
        checkbox[3] = chk(bottomSheetDialog.findViewById(R.id.chk3));
        checkbox[4] = chk(bottomSheetDialog.findViewById(R.id.chk4));
        checkbox[5] = chk(bottomSheetDialog.findViewById(R.id.chk5));
        checkbox[6] = chk(bottomSheetDialog.findViewById(R.id.chk6));
        checkbox[7] = chk(bottomSheetDialog.findViewById(R.id.chk7));

        // Only the first eight games in All_GameNames get a checkbox; any later game cannot be
        // chosen here.
        max = All_GameNames.size(); if (max > 8) { max = 8; }

        for (int i = 0; i < max; i++) {
            checkbox[i].setVisibility(View.VISIBLE);
            checkbox[i].setText(All_GameNames.get(i));

            if (Selected_GameIDs.contains(All_GameIds.get(i))) {
                checkbox[i].setChecked(true);
            }
        }

        // Rebuilds the selection in checkbox order, mapping each ticked label back to its ID by
        // name. Each ID is stored followed by a semicolon; split drops the trailing empty entry on
        // the next launch.
        bottomSheetDialog.findViewById(R.id.submit).setOnClickListener(view -> {
            Selected_GameIDs = new ArrayList<>();
            String s = "";
            for (int p = 0; p < max; p++) {
                if (checkbox[p].isChecked()) {
                    s = s + All_GameIds.get(All_GameNames.indexOf(checkbox[p].getText().toString())) + ";";
                    Selected_GameIDs.add(All_GameIds.get(All_GameNames.indexOf(checkbox[p].getText().toString())));
                }
            }
            bottomSheetDialog.dismiss();
            putShared("gamestodisplay", s);
            // Redraws from the rows already fetched; the new selection only changes which columns
            // are filled.
            fill_chart();
        });
    }


    /**
     * Back opens the home activity with a fade instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        startActivityFade(Activity_Home.class);
    }
}
