/*
 * Lets the user build and submit two kinds of bids, a cross of two digit strings into
 * two-character pairs that share one amount, or separate amounts typed into two rows of ten digit
 * fields labelled Andar and Bahar. A handler loop started in onCreate calls getdata every second,
 * which rebuilds the pair preview and the total, and the same loop refreshes the balance and the
 * delete button and leaves for PlayGame once the countdown reports it has ended. Volley_MYBIDS
 * loads the bids already placed into the parallel lists obj1 to obj5 and into rows with
 * checkboxes, and counts them against the box limits. The play buttons check minimums, box limits
 * and balance, then start PlaceBid runnables whose OkHttp callbacks switch back to the UI thread.
 * Deletion goes through a confirmation dialog that hands one id, or the space-joined ids in
 * to_delete, to Volley_DELETEBID.
 */
package com.online.galiking.Activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fields here are shared by the timer loop, the click listeners and the network callbacks, all of
 * which run on the main thread except the OkHttp work inside PlaceBid.
 */
public class PlayOther extends Activity_Helper {
    /**
     * Holds whichever radio the group listener last resolved from the checked id; its label text
     * picks the play mode.
     */
    RadioButton radioButton;
    private RadioGroup radioGroup;
    CheckBox ck;
    TextView crosshelp;
    /**
     * Index 1 is checked at the end of onCreate, which fires the group listener and picks the
     * starting mode.
     */
    RadioButton typeRadios[] = new RadioButton[2];
    EditText crossInputs[] = new EditText[3];
    /**
     * Digit amounts 0 to 9 of the first row; getdata emits them as positions 0 to 9, which
     * get_subtype maps to Andar.
     */
    EditText hae[] = new EditText[10];
    /**
     * Second row; getdata emits these after hae, as positions 10 to 19, which map to Bahar.
     */
    EditText hbe[] = new EditText[10];
    /**
     * One hundred preview cells, enough for every pair when each side of the cross holds ten
     * distinct digits.
     */
    TextView pv[] = new TextView[100];
    /**
     * Sized to the bid count only when the bids response arrives, so select-all before then throws
     * into its own catch.
     */
    CheckBox chks[];
    int count;
    /**
     * Ids of bids ticked for bulk deletion, kept as strings; delete_checker shows the bulk delete
     * button only while this is non-empty.
     */
    List<String> to_delete = new ArrayList<>();
    /**
     * Counts of bids already placed, by type, rebuilt by Volley_MYBIDS and added to new entries
     * before comparing with the jodiboxes and harupboxes limits.
     */
    int played_j_boxes = 0, played_h_boxes = 0;

    /**
     * getdata treats any value other than the Cross label as the harup mode, so this must match
     * the radio labels exactly.
     */
    String playType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The play layout is inflated into the drawer screen's stub before any findViewById below,
        // because the ids looked up here live in that inflated layout.
        setContentView(R.layout.activity_drawer_menu);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.light_dark));
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_play_other);
        viewStub.inflate();
        setup_sidemenu();
        // Set before the first timer tick at 100 ms so getdata starts in cross mode.
        playType = getString(R.string.Cross);
        final Handler handler = new Handler();
        // Runs on the main thread; each run reschedules itself first, so an exception in the body
        // does not stop the loop, and only isDestroyed ends it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                handler.postDelayed(this, 1000);
                // Skipped while the window lacks focus, for example while one of the dialogs below
                // is shown.
                if (hasWindowFocus()) {
                    try {
                        getdata();
                        delete_checker();
                        tv(R.id.bal).setText(Html.fromHtml("&#8377;" + getShared("Balance")));
                        // The countdown string is split on ';' and its third field is checked for
                        // the word "ended".
                        String[] countdown = getCountdown(getShared("PlayStartTime"), getShared("PlayEndTime")).split(";");
                        if (countdown[2].contains("ended")) {
                            // Navigates away on every tick once ended, since the loop keeps
                            // running until this activity is destroyed.
                            startActivityFade(PlayGame.class);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }, 100);
        ck = findViewById(R.id.checkBox);
        crosshelp = findViewById(R.id.help);

        tv(R.id.cnt1).setText(R.string.Type);
        radioGroup= findViewById(R.id.groupradio);
        typeRadios[0]=findViewById(R.id.radia_id1);
        typeRadios[1]=findViewById(R.id.radia_id2);
        crossInputs[0] = findViewById(R.id.bx1); //-------cross x
        crossInputs[1] = findViewById(R.id.bx2); //-------cross y
        crossInputs[2] = findViewById(R.id.bx33); //------amount

        hae[0] = findViewById(R.id.ha0);
        hae[1] = findViewById(R.id.ha1);
        hae[2] = findViewById(R.id.ha2);
        hae[3] = findViewById(R.id.ha3);
        hae[4] = findViewById(R.id.ha4);
        hae[5] = findViewById(R.id.ha5);
        hae[6] = findViewById(R.id.ha6);
        hae[7] = findViewById(R.id.ha7);
        hae[8] = findViewById(R.id.ha8);
        hae[9] = findViewById(R.id.ha9);

        hbe[0] = findViewById(R.id.hb0);
        hbe[1] = findViewById(R.id.hb1);
        hbe[2] = findViewById(R.id.hb2);
        hbe[3] = findViewById(R.id.hb3);
        hbe[4] = findViewById(R.id.hb4);
        hbe[5] = findViewById(R.id.hb5);
        hbe[6] = findViewById(R.id.hb6);
        hbe[7] = findViewById(R.id.hb7);
        hbe[8] = findViewById(R.id.hb8);
        hbe[9] = findViewById(R.id.hb9);

        Typeface myfont = Typeface.createFromAsset(getAssets(), "font1.ttf");
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout crossPanel = findViewById(R.id.cross);
        int cnt = 0;
        // 20 preview rows of 5 cells each fill the 100 preview slots
        for (int i = 0; i < 20; i++) {
            View view = li.inflate(R.layout.include_jodi_preview, null);
            pv[cnt] = view.findViewById(R.id.pv0);
            ((TextView) view.findViewById(R.id.pv0)).setTypeface(myfont);
            pv[cnt + 1] = view.findViewById(R.id.pv1);
            ((TextView) view.findViewById(R.id.pv1)).setTypeface(myfont);
            pv[cnt + 2] = view.findViewById(R.id.pv2);
            ((TextView) view.findViewById(R.id.pv2)).setTypeface(myfont);
            pv[cnt + 3] = view.findViewById(R.id.pv3);
            ((TextView) view.findViewById(R.id.pv3)).setTypeface(myfont);
            pv[cnt + 4] = view.findViewById(R.id.pv4);
            ((TextView) view.findViewById(R.id.pv4)).setTypeface(myfont);
            crossPanel.addView(view);
            cnt += 5;
        }
        // select_game compares the checked button's label text with the Cross and Harup strings to
        // choose which panel and play button to show.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            radioButton=group.findViewById(checkedId);
            if(radioGroup.getCheckedRadioButtonId()==View.NO_ID)
                Toast.makeText(getApplicationContext(),"No answer has been selected",Toast.LENGTH_SHORT).show();
            else {
                select_game(radioButton.getText().toString());
            }
        });
        // setChecked triggers the listener above, so select_game runs once here and sets the
        // initial panels.
        typeRadios[1].setChecked(true);

        findViewById(R.id.delete_all).setOnClickListener(view -> {
            try {
                delete_all_bid();
            } catch (Exception e) {

            }
        });
        // Select-all rebuilds to_delete from every loaded id, and clearing it empties the list;
        // chks and obj1 must have the same length for the index loop.
        findViewById(R.id.chk).setOnClickListener(view -> {
            try {
                CheckBox cr = chk(R.id.chk);
                if (cr.isChecked()) {
                    to_delete = new ArrayList<>();
                    for (int i = 0; i < obj1.size(); i++) {
                        to_delete.add(obj1.get(i));
                        chks[i].setChecked(true);
                    }
                } else {
                    to_delete = new ArrayList<>();
                    for (int i = 0; i < obj1.size(); i++) {
                        chks[i].setChecked(false);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        findViewById(R.id.play1).setOnClickListener(view -> {
            try {
                // In cross mode getdata returns pairs each ending in ';', and split drops the
                // trailing empty field, so a="12", b="3" gives "13;23;" and two entries.
                String str = getdata();
                String[] nos = str.split(";");
                if (crossInputs[2].getText().toString().isEmpty()) {
                    sendToast(getString(R.string.Amount_is_not_entered));
                    return;
                }
                // A non-numeric amount makes parseInt throw, and the outer catch ends the click
                // without a message.
                if (Integer.parseInt(crossInputs[2].getText().toString()) < Integer.parseInt(getShared("minBidAmount", "1"))) {
                    sendToast(getString(R.string.Minmum_Should) + " " + getShared("minBidAmount"));
                    return;
                }
                if (str.isEmpty()) {
                    sendToast(getString(R.string.No_numbere_are_selected));
                    return;
                }
                // Limit check counts bids already placed plus the new pairs: with a limit of 10, 8
                // played and 3 pairs, 11 exceeds it and the dialog shows 11.
                if (getSharedInt("jodiboxes") < played_j_boxes + nos.length) {
                    show_dialog_max_j_boxes(played_j_boxes + nos.length);
                    return;
                }
                // The total comes from the text getdata wrote, which is the amount times the pair
                // count, for example 50 × 2 = 100.
                int total = Integer.parseInt(tv(R.id.total).getText().toString());
                int Balance = Integer.parseInt(getShared("Balance", "0"));
                if (Balance < total) {
                    show_dialog_insuff();
                    return;
                }
                String nos_str = "";
                String amts_str = "";
                // Builds matching space-separated lists, so "13;23;" with amount 50 becomes "13 23
                // " and "50 50 ".
                for (int x = 0; x < nos.length; x++) {
                    if (!nos[x].isEmpty()) {
                        nos_str += nos[x] + " ";
                        amts_str += Integer.parseInt(crossInputs[2].getText().toString()) + " ";
                    }
                }
                // The button stays hidden while the request runs; PlaceBid shows it again on a
                // network failure or a refused bid.
                findViewById(R.id.play1).setVisibility(View.GONE);
                sendToast(getString(R.string.Placing_Bids));
                // substring drops the trailing space from both lists before they go into the
                // request.
                new Thread(new PlaceBid(nos_str.substring(0, nos_str.length() - 1), amts_str.substring(0, amts_str.length() - 1), "jodi", "cross")).start();
            } catch (Exception ignored) {

            }
        });
        findViewById(R.id.play2).setOnClickListener(view -> {
            try {
                // In harup mode getdata yields twenty ';'-terminated fields; split drops only
                // trailing empty ones, so index k still names the same field.
                String[] amounts = getdata().split(";");
                for (int k = 0; k < amounts.length; k++) {
                    // Each filled field must reach haruplimit; crct turns the index into a label,
                    // so k = 12 is reported as "B 2".
                    if (!amounts[k].isEmpty() && Integer.parseInt(amounts[k]) < Integer.parseInt(getShared("haruplimit", "1"))) {
                        sendToast(getString(R.string.Minmum_Should) + " " + getShared("haruplimit") + " at " + crct("" + k));
                        return;
                    }
                }
                int boxes = 0;
                int total = 0;
                for (String amount : amounts) {
                    if (!amount.isEmpty()) {
                        // Values below zero are neither counted nor sent.
                        if (Integer.parseInt(amount) >= 0) {
                            boxes++;
                            total = total + Integer.parseInt(amount);
                        }
                    }
                }
                // A zero total means every field was empty or held zeros.
                if (total <= 0) {
                    sendToast(getString(R.string.Please_Enter_Values));
                    return;
                }
                int Balance = Integer.parseInt(getShared("Balance", "0"));
                if (Balance < total) {
                    show_dialog_insuff();
                    return;
                }
                String nos_str_andar = "";
                String nos_str_bahar = "";

                String amts_str_andar = "";
                String amts_str_bahar = "";

                // Fields 0 to 9 go to the Andar lists under get_number's "0" to "9", and fields 10
                // to 19 go to Bahar, so field 13 is sent as "03".
                for (int x = 0; x < amounts.length; x++) {
                    if (!amounts[x].isEmpty()) {
                        if (Integer.parseInt(amounts[x]) >= 0) {
                            String st1 = get_subtype("" + x);
                            if (st1.equals("Andar")) {
                                nos_str_andar += get_number("" + x) + " ";
                                amts_str_andar += Integer.parseInt(amounts[x]) + " ";
                            } else {
                                nos_str_bahar += get_number("" + x) + " ";
                                amts_str_bahar += Integer.parseInt(amounts[x]) + " ";
                            }
                        }
                    }
                }
                // The harup limit is checked only after the lists are built, using played_h_boxes
                // plus the filled fields from both rows.
                if (getSharedInt("harupboxes") < played_h_boxes + boxes) {
                    show_dialog_max_h_boxes(played_h_boxes + boxes);
                    return;
                }
                sendToast(getString(R.string.Placing_Bids));
                findViewById(R.id.play2).setVisibility(View.GONE);
                // When the Andar lists are empty, substring throws before a thread is created, and
                // this inner catch lets the Bahar request still go out; an empty Bahar side throws
                // into the outer catch after the Andar thread has started.
                try {
                    new Thread(new PlaceBid(nos_str_andar.substring(0, nos_str_andar.length() - 1), amts_str_andar.substring(0, amts_str_andar.length() - 1), "harup", "Andar")).start();
                } catch (Exception ignored) {
                }
                new Thread(new PlaceBid(nos_str_bahar.substring(0, nos_str_bahar.length() - 1), amts_str_bahar.substring(0, amts_str_bahar.length() - 1), "harup", "Bahar")).start();
            } catch (Exception ignored) {

            }
        });
        // Existing bids are requested once per onCreate, and the counters they produce feed the
        // limit checks above.
        Volley_MYBIDS();
    }

    /**
     * Resets the box counters, then requests this user's bids for the current game id and fills
     * the lists and rows when the response arrives.
     */
    void Volley_MYBIDS() {
        played_h_boxes = 0;
        played_j_boxes = 0;
        String url = getShared(SECURED_HOST) + "findBids.php?a=" + getShared(USER_PHONE) + "&b=" + getShared("gameid") + "&c=2";
        // The response must be a JSON array of objects with id, number, amount, type and subtype;
        // each entry is appended at the same index in obj1 to obj5.
        final StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, response -> {
            try {
                // The "no games played" text is set first and hidden only when a row is added, so
                // it stays for an empty array.
                tv(R.id.loading).setText(R.string.No_Games_Played);
                JsonParser parser = new JsonParser();
                JsonArray results = parser.parse(response).getAsJsonArray();
                count = results.size();
                chks = new CheckBox[count];
                for (int i = 0; i < count; i++) {
                    JsonObject one_result = results.get(i).getAsJsonObject();
                    obj1.add(one_result.get("id").getAsString());
                    obj2.add(one_result.get("number").getAsString());
                    obj3.add(one_result.get("amount").getAsString());
                    obj4.add(one_result.get("type").getAsString());
                    obj5.add(one_result.get("subtype").getAsString());
                }
                Typeface font1 = Typeface.createFromAsset(getAssets(), "font1.ttf");
                Typeface font2 = Typeface.createFromAsset(getAssets(), "font.ttf");
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout ll = findViewById(R.id.ntcontainer);
                final View[] rowViews = new View[count];
                for (int i = 0; i < count; i++) {
                    rowViews[i] = li.inflate(R.layout.row_mybids, null);
                    TextView cnt1 = rowViews[i].findViewById(R.id.cnt1);
                    cnt1.setTypeface(font1);
                    TextView cnt2 = rowViews[i].findViewById(R.id.cnt2);
                    cnt2.setTypeface(font1);
                    TextView cnt3 = rowViews[i].findViewById(R.id.cnt3);
                    cnt3.setTypeface(font1);

                    cnt1.setText(Html.fromHtml(obj4.get(i) + " (" + obj5.get(i) + ")"));

                    cnt2.setText(Html.fromHtml(obj2.get(i)));
                    cnt3.setText(Html.fromHtml(obj3.get(i)));
                    // Only the type "harup" counts toward the harup limit; every other type counts
                    // as a cross bid.
                    if (obj4.get(i).equals("harup")) {
                        played_h_boxes++;
                    } else {
                        played_j_boxes++;
                    }
                    // A per-iteration copy of i so each lambda captures its own row index.
                    int fi = i;
                    chks[i] = rowViews[i].findViewById(R.id.chk);
                    // Ticking adds the row's id to to_delete and unticking removes the first equal
                    // string.
                    chks[i].setOnClickListener(view -> {
                        try {
                            if (chks[fi].isChecked()) {
                                to_delete.add("" + obj1.get(fi));
                            } else {
                                to_delete.remove("" + obj1.get(fi));
                            }
                        } catch (Exception ignored) {
                        }
                    });
                    // Tapping this view asks to delete just this row's bid.
                    rowViews[i].findViewById(R.id.l3).setOnClickListener(view -> {
                        try {
                            deletebid(obj1.get(fi));
                        } catch (Exception ignored) {

                        }
                    });
                    ll.addView(rowViews[i]);
                    tv(R.id.loading).setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }
        }, error -> {
            // On a network error only a toast appears and the list stays as it was.
            sendToast(getString(R.string.Network_Error));
        });
        mRequestQueue.add(stringRequest);
    }

    /**
     * Maps a field index to its row label: "7" gives "A 7" and "15" gives "B 5"; non-numeric input
     * throws from parseInt.
     */
    String crct(String index) {
        if (Integer.parseInt(index) < 10) {
            index = "A " + index;
        } else if (Integer.parseInt(index) >= 10) {
            index = "B " + (Integer.parseInt(index) - 10);
        }
        return index;
    }

    /**
     * Positions below 10 belong to the first row (Andar) and the rest to the second (Bahar).
     */
    String get_subtype(String str) {
        if (Integer.parseInt(str) < 10) {
            str = "Andar";
        } else if (Integer.parseInt(str) >= 10) {
            str = "Bahar";
        }
        return str;
    }


    /**
     * Positions 10 to 19 become "00" to "09", while positions 0 to 9 are returned unchanged
     * without a leading zero.
     */
    String get_number(String str) {
        if (Integer.parseInt(str) >= 10) {
            str = "0" + (Integer.parseInt(str) - 10);
        }
        return str;
    }


    /**
     * Confirms bulk deletion; the button that opens this is shown only while to_delete is
     * non-empty, through delete_checker.
     */
    void delete_all_bid() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        tv(dialog.findViewById(R.id.yes)).setText(getString(R.string.Delete_Selected));
        tv(dialog.findViewById(R.id.no)).setText(getString(R.string.Cancel));

        tv(dialog.findViewById(R.id.title)).setText(getString(R.string.Delete_Selected_Bids));
        tv(dialog.findViewById(R.id.message)).setText(getString(R.string.Do_you_want_to_delete_all_selected_bids));

        LottieAnimationView animationView = dialog.findViewById(R.id.anim);
        animationView.setAnimation(R.raw.delete);
        animationView.playAnimation();

        dialog.findViewById(R.id.yes).setOnClickListener(v -> {
            dialog.dismiss();
            // Joins the ids with spaces, so ids 4 and 9 become "4 9" after the trailing space is
            // cut.
            String selected = "";
            for (int i = 0; i < to_delete.size(); i++) {
                selected += to_delete.get(i) + " ";
            }
            sendToast(getString(R.string.Deleting));
            Volley_DELETEBID(selected.substring(0, selected.length() - 1));
        });
        dialog.findViewById(R.id.no).setOnClickListener(v -> dialog.dismiss());
        // The layout params are copied from the dialog window and applied after show() so the
        // dialog spans the full width with its content height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same confirmation layout as the bulk version but sends the single id it was given.
     */
    void deletebid(String id) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        tv(dialog.findViewById(R.id.yes)).setText(getString(R.string.Delete));
        tv(dialog.findViewById(R.id.no)).setText(getString(R.string.Cancel));

        tv(dialog.findViewById(R.id.title)).setText(getString(R.string.Delete_Bid));
        tv(dialog.findViewById(R.id.message)).setText(getString(R.string.Do_you_want_to_delete_this_bid));

        LottieAnimationView animationView = dialog.findViewById(R.id.anim);
        animationView.setAnimation(R.raw.delete);
        animationView.playAnimation();

        dialog.findViewById(R.id.yes).setOnClickListener(v -> {
            dialog.dismiss();
            Volley_DELETEBID(id);
        });
        dialog.findViewById(R.id.no).setOnClickListener(v -> dialog.dismiss());
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shown when the balance is below the total; Recharge opens Amount_Pay_UPI.
     */
    void show_dialog_insuff() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        tv(dialog.findViewById(R.id.yes)).setText(getString(R.string.Recharge));
        tv(dialog.findViewById(R.id.no)).setText(getString(R.string.Close));

        tv(dialog.findViewById(R.id.title)).setText(getString(R.string.Insufficient_Points));
        tv(dialog.findViewById(R.id.message)).setText(getString(R.string.You_donot_have_enough_points_to_place_a_bid));

        LottieAnimationView animationView = dialog.findViewById(R.id.anim);
        animationView.setAnimation(R.raw.alert);
        animationView.playAnimation();

        dialog.findViewById(R.id.yes).setOnClickListener(v -> {
            dialog.dismiss();
            startActivityFade(Amount_Pay_UPI.class);
        });
        dialog.findViewById(R.id.no).setOnClickListener(v -> dialog.dismiss());
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout while no bids are ticked.
     */
    void delete_checker() {
        if (to_delete.size() > 0) {
            findViewById(R.id.delete_all).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.delete_all).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the first occurrence of each character in order, so "1231" becomes "123"; getdata uses
     * it so repeated digits do not repeat pairs.
     */
    String removeDuplicates(String S) {
        StringBuilder unique = new StringBuilder();
        LinkedHashSet<Character> lhs = new LinkedHashSet<>();
        for (int i = 0; i < S.length(); i++)
            lhs.add(S.charAt(i));
        for (Character ch : lhs)
            unique.append(ch);
        return unique.toString();
    }

    /**
     * Every ';' in the input closes a two-character pair, so each match removes exactly one
     * double: "11;12;21;22;" becomes "12;21;".
     */
    String replc(String h) {
        String hu = h;
        hu = hu.replace("00;", "");
        hu = hu.replace("11;", "");
        hu = hu.replace("22;", "");
        hu = hu.replace("33;", "");
        hu = hu.replace("44;", "");
        hu = hu.replace("55;", "");
        hu = hu.replace("66;", "");
        hu = hu.replace("77;", "");
        hu = hu.replace("88;", "");
        hu = hu.replace("99;", "");
        return hu;
    }

    /**
     * Hides all 100 preview cells.
     */
    void makeinvi() {
        for (int i = 0; i < 100; i++) {
            pv[i].setVisibility(View.GONE);
        }
    }

    /**
     * Hides everything, then shows the first shown cells; a count above 100 throws into the catch
     * after all cells are visible.
     */
    void makevisible(int shown) {
        try {
            makeinvi();
            for (int i = 0; i < shown; i++) {
                pv[i].setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the current entries as a ';'-joined string and updates the preview and the total as
     * a side effect; any exception leaves the empty string.
     */
    String getdata() {
        String str = "";
        try {
            if (playType.equals(getString(R.string.Cross))) {
                String a = crossInputs[0].getText().toString();
                String b = crossInputs[1].getText().toString();
                // With no first digits the preview is hidden and the method returns the empty
                // string.
                if (a.isEmpty()) {
                    makeinvi();
                } else {
                    // An empty second field crosses the first with itself, so "12" gives
                    // "11;12;21;22;", or "12;21;" when the checkbox is ticked.
                    if (b.isEmpty()) {
                        b = a;
                    }
                    a = removeDuplicates(a);
                    b = removeDuplicates(b);
                    crosshelp.setText(Html.fromHtml("Crossing : " + a + " x " + b));
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < a.length(); i++) {
                        for (int x = 0; x < b.length(); x++) {
                            sb.append(a.charAt(i));
                            sb.append(b.charAt(x));
                            sb.append(";");
                        }
                    }
                    String pairs = sb.toString();
                    if (ck.isChecked()) {
                        pairs = replc(pairs); // drop doubles such as 00, 11 when checked
                    }
                    if (!pairs.isEmpty()) {
                        String[] pairArray = pairs.split(";");
                        makevisible(pairArray.length);
                        for (int i = 0; i < pairArray.length; i++) {
                            pv[i].setVisibility(View.VISIBLE);
                            pv[i].setText(pairArray[i]);
                        }
                        // When the amount field is empty or not a number this parse throws into
                        // the catch, so the method returns "" although the preview was already
                        // filled.
                        int total = Integer.parseInt(crossInputs[2].getText().toString()) * pairArray.length;
                        tv(R.id.total).setText("" + total);
                    } else {
                        makeinvi();
                    }
                    return pairs;
                }
            } else {
                // Harup mode writes every field followed by ';' even when empty, so only hae[2] =
                // 50 gives ";;50;" then seventeen more ';', with a total of 50.
                int tot = 0;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 10; i++) {
                    sb.append(hae[i].getText().toString());
                    sb.append(";");
                    if (!hae[i].getText().toString().isEmpty())
                        tot = tot + Integer.parseInt(hae[i].getText().toString());
                }
                for (int i = 0; i < 10; i++) {
                    sb.append(hbe[i].getText().toString());
                    sb.append(";");
                    if (!hbe[i].getText().toString().isEmpty())
                        tot = tot + Integer.parseInt(hbe[i].getText().toString());
                }
                tv(R.id.total).setText("" + tot);
                str = sb.toString();
            }
        } catch (Exception ignored) {
        }
        return str;
    }

    /**
     * A label matching neither string only updates playType and refreshes the data, leaving panel
     * visibility unchanged.
     */
    void select_game(String type) {
        playType = type;
        getdata();
        if (type.equals(getString(R.string.Harup))) {
            findViewById(R.id.play1).setVisibility(View.GONE);
            findViewById(R.id.play2).setVisibility(View.VISIBLE);
            findViewById(R.id.cross).setVisibility(View.GONE);
            findViewById(R.id.harup).setVisibility(View.VISIBLE);
        } else if (type.equals(getString(R.string.Cross))) {
            findViewById(R.id.play1).setVisibility(View.VISIBLE);
            findViewById(R.id.play2).setVisibility(View.GONE);
            findViewById(R.id.cross).setVisibility(View.VISIBLE);
            findViewById(R.id.harup).setVisibility(View.GONE);
        }
    }

    /**
     * currentcount is the projected count of cross bids including the new ones, shown against the
     * jodiboxes limit.
     */
    void show_dialog_max_j_boxes(int currentcount) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        tv(dialog.findViewById(R.id.yes)).setText(getString(R.string.Ok_Understood));
        tv(dialog.findViewById(R.id.no)).setText(getString(R.string.Close));

        tv(dialog.findViewById(R.id.title)).setText(getString(R.string.Max_Jodi_Reached));
        tv(dialog.findViewById(R.id.message)).setText("You can play upto " + getShared("jodiboxes") + " cross numbers for a game. Your current count is " + currentcount + ". Try playing by removing some numbers.");

        LottieAnimationView animationView = dialog.findViewById(R.id.anim);
        animationView.setAnimation(R.raw.alert);
        animationView.playAnimation();

        dialog.findViewById(R.id.yes).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.no).setOnClickListener(v -> dialog.dismiss());
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * currentcount is the projected count of harup bids including the new ones, shown against the
     * harupboxes limit.
     */
    void show_dialog_max_h_boxes(int currentcount) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        tv(dialog.findViewById(R.id.yes)).setText(getString(R.string.Ok_Understood));
        tv(dialog.findViewById(R.id.no)).setText(getString(R.string.Close));

        tv(dialog.findViewById(R.id.title)).setText(getString(R.string.Max_Harup_Reached));
        tv(dialog.findViewById(R.id.message)).setText("You can play upto " + getShared("harupboxes") + " harup numbers for a game. Your current count is " + currentcount + ". Try playing by removing some numbers.");

        LottieAnimationView animationView = dialog.findViewById(R.id.anim);
        animationView.setAnimation(R.raw.alert);
        animationView.playAnimation();

        dialog.findViewById(R.id.yes).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.no).setOnClickListener(v -> dialog.dismiss());
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        startActivityFade(PlayChoice.class);
    }

    /**
     * Sends one placeBid request for one type and subtype; number and amount are space-separated
     * lists whose i-th entries belong together.
     */
    public class PlaceBid implements Runnable {

        private String number, amount, type, subtype;

        public PlaceBid(String number, String amount, String type, String subtype) {
            this.number = number;
            this.amount = amount;
            this.type = type;
            this.subtype = subtype;
        }

        @Override
        public void run() {
            // Each run builds its own client; enqueue is asynchronous, so the thread that runs
            // this only builds and queues the call.
            OkHttpClient okHttpClient = new OkHttpClient();
            // The query carries phone, game id, type, subtype, the numbers and the amounts as
            // parameters a to f.
            String url = getShared(SECURED_HOST) + "placeBid.php?a=" + getShared(USER_PHONE) + "&b=" + getShared("gameid") + "&c=" + type + "&d=" + subtype + "&e=" + number + "&f=" + amount;
            Request request = new Request.Builder().url(url).build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp callbacks run off the main thread, so view and toast work is posted
                    // back with runOnUiThread.
                    PlayOther.this.runOnUiThread(() -> {
                        findViewById(type.equals("harup") ? R.id.play2 : R.id.play1).setVisibility(View.VISIBLE);
                        sendToast(getString(R.string.Network_Error));
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    // A non-2xx response closes its body and goes through onFailure, so the
                    // matching play button reappears as on a network error.
                    if (response.isSuccessful()) {
                        PlayOther.this.runOnUiThread(() -> {
                            try {
                                String myResponse = response.body().string();
                                JSONObject json = new JSONObject(new JSONTokener(myResponse));
                                // Only a status of "true" counts as success; any other status text
                                // is shown as a toast and the button comes back for another try.
                                if (json.get("status").toString().equals("true")) {
                                    Send_Notification(getApplicationContext(), getString(R.string.Bid_Placed_Succesfully), getString(R.string.Keep_Using));
                                    PlayOther.this.sendToast(getString(R.string.Bid_Placed_Succesfully));
                                    // Success leaves this screen for ScreenBidsPlaced, so the
                                    // hidden play button is not restored.
                                    PlayOther.this.startActivityFade(ScreenBidsPlaced.class);
                                } else {
                                    findViewById(type.equals("harup") ? R.id.play2 : R.id.play1).setVisibility(View.VISIBLE);
                                    sendToast(json.get("status").toString());
                                }
                            } catch (Exception ignored) {
                            }
                        });
                    } else {
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }
            });
        }
    }
}
