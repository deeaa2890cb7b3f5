/*
 * Stages a run of consecutive numbers that all carry the same amount, then submits them as one
 * bid, and also lists the bids the user has already placed for the current game. A range typed by
 * the user becomes a JSON list stored in shared preferences under "ntonitems", and every reader
 * takes the list from there rather than from the field. A repeating one-second task keeps the
 * staged total, the bulk-delete button and the balance up to date, and moves to PlayGame once the
 * countdown reports that the game has ended. The play handler checks the box limit, the balance
 * and a non-zero total before PlaceBid sends the request.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.Adapters.NtoNAdapter;
import com.online.galiking.Models.NtoNModel;
import com.online.galiking.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PlayNtoN extends Activity_Helper {

    /**
     * Replaced as a whole by the add handler and by calculateprice(); the adapter built in
     * setuprecycler keeps whichever list this held when that method was called.
     */
    List<NtoNModel> ntoNModels = new ArrayList<>();

    /**
     * Parallel lists, so index i in each describes the same placed bid; Volley_MYBIDS only ever
     * appends to them.
     */
    ArrayList<String> bidIds = new ArrayList<>();
    ArrayList<String> bidNumbers = new ArrayList<>();
    ArrayList<String> bidAmounts = new ArrayList<>();
    ArrayList<String> bidTimes = new ArrayList<>();
    /**
     * One checkbox per fetched bid, at the same index as bidIds; it stays null until the bid list
     * response arrives.
     */
    CheckBox[] chks;

    /**
     * Number of bids in the last findBids response, used to size chks and the row views.
     */
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.light_dark));
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_play_nto_n);
        viewStub.inflate();
        setup_sidemenu();
        // Clears anything staged on an earlier visit, so the first tick shows a total of 0 and the
        // empty placeholder.
        putShared("ntonitems", "[]");




        // Refresh totals and balance every second; leave once the game has ended.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                // Stops the loop for good once the activity is destroyed. Otherwise it reposts
                // itself before doing any work, so an exception below cannot break the one-second
                // cycle.
                if (isDestroyed()) return;
                handler.postDelayed(this, 1000);
                // Skips updates while another window, such as one of the dialogs below, has focus.
                if(hasWindowFocus()){
                    try {
                        calculateprice();
                        delete_checker();
                        tv(R.id.bal).setText(Html.fromHtml("₹" + getShared("Balance")));
                        // getCountdown returns fields separated by semicolons, and only the third
                        // field is checked for "ended".
                        String[] timesplit = getCountdown(getShared("PlayStartTime"), getShared("PlayEndTime")).split(";");
                        if (timesplit[2].contains("ended")) {
                            startActivityFade(PlayGame.class);

                        }
                    } catch (Exception ex) {
                    }
                }
            }
        };
        // The first run happens almost at once; later runs follow every 1000 ms.
        handler.postDelayed(r, 1);





        findViewById(R.id.add).setOnClickListener(v -> {
            try {
                if (edt(R.id.frm).getText().toString().isEmpty()) {
                    sendToast(getString(R.string.Please_enter_first_number));
                    return;
                }
                if (edt(R.id.to).getText().toString().isEmpty()) {
                    sendToast(getString(R.string.Please_enter_last_number));
                    return;
                }
                if (edt(R.id.amt).getText().toString().isEmpty()) {
                    sendToast(getString(R.string.Please_enter_amount));
                    return;
                }
                // Any non-numeric input makes the parse throw, and the empty catch then drops the
                // click without a message.
                if (Integer.parseInt(edt(R.id.amt).getText().toString()) < getSharedInt("minBidAmount")) {
                    sendToast("Min amount " + getSharedInt("minBidAmount"));
                    return;
                }
                int first = Integer.parseInt(edt(R.id.frm).getText().toString());
                int last = Integer.parseInt(edt(R.id.to).getText().toString());
                int amount = Integer.parseInt(edt(R.id.amt).getText().toString());

                // A range must hold at least two numbers, so 5 to 5 or 7 to 3 is rejected.
                if (first >= last) {
                    sendToast(getString(R.string.First_number_should_be_lesser_than_last_number));
                    return;
                }
                // A new range replaces the staged one instead of adding to it. Example: first 3,
                // last 5, amount 10 gives three items, ch0("3"), ch0("4") and ch0("5"), each with
                // amount "10", for a total of 30.
                ntoNModels = new ArrayList<>();
                for (int i = first; i <= last; i++) {
                    NtoNModel model = new NtoNModel();
                    model.setAmount("" + amount);
                    model.setNumber(ch0("" + i));
                    ntoNModels.add(model);
                }
                // Must be saved before calculateprice(), which rebuilds the list and total from
                // this stored JSON.
                putShared("ntonitems", gson.toJson(ntoNModels));
                setuprecycler();
                calculateprice();

            } catch (Exception e) {
            }
        });

        findViewById(R.id.remove_all).setOnClickListener(v -> findViewById(R.id.ntons).performClick());

        findViewById(R.id.delete_all).setOnClickListener(v -> {
            try {
                delete_all_bid();
            } catch (Exception e) {

            }
        });

        // Select-all rebuilds to_delete from every fetched id, or empties it. setChecked does not
        // fire the row click listeners, so ids are not added twice.
        findViewById(R.id.chk).setOnClickListener(v -> {
            try {
                if (chk(R.id.chk).isChecked()) {
                    to_delete = new ArrayList<>();
                    for (int i = 0; i < bidIds.size(); i++) {
                        to_delete.add(bidIds.get(i));
                        chks[i].setChecked(true);
                    }
                } else {
                    to_delete = new ArrayList<>();
                    for (int i = 0; i < bidIds.size(); i++) {
                        chks[i].setChecked(false);
                    }
                }
            } catch (Exception e) {
            }
        });

        findViewById(R.id.play).setOnClickListener(v -> {
            try {
                // The stored JSON is the source of truth here, not the ntoNModels field.
                List<NtoNModel> models = custstrToList(getShared("ntonitems", "[]"));


                // Counts bids already placed plus the staged ones. Example: jodiboxes 20,
                // playedboxes 15 and 6 staged gives 21, which exceeds 20, so the dialog reports
                // 21.
                if (getSharedInt("jodiboxes") < (playedboxes + models.size())) {
                    show_dialog_maxboxes(playedboxes + models.size());
                    return;
                }

                // A balance that is not a plain integer makes this throw, and the click is
                // swallowed.
                if (calculateprice(models) > Integer.parseInt(getShared("Balance", "0"))) {
                    show_dialog_insuff();
                    return;
                }

                // An empty staged list gets past both checks above (0 is never more than the
                // balance) and stops here.
                if (calculateprice(models) == 0) {
                    sendToast(getString(R.string.Add_some_numbers_before_bidding));
                    return;
                }
                // Builds space-separated strings such as "03 04 05" and "10 10 10". A non-zero
                // total means the list is not empty, so trimming the trailing space below cannot
                // underflow.
                String nos = "";
                String amt = "";
                for (int i = 0; i < models.size(); i++) {
                    nos = nos + models.get(i).getNumber() + " ";
                    amt = amt + models.get(i).getAmount() + " ";

                }
                // Hidden to prevent a second submission; PlaceBid shows it again on any failure.
                findViewById(R.id.play).setVisibility(View.GONE);
                sendToast(getString(R.string.Placing_Bids));
                new Thread(new PlaceBid(nos.substring(0, nos.length() - 1), amt.substring(0, amt.length() - 1))).start();


            } catch (Exception e) {
            }
        });

        Volley_MYBIDS();
    }

    /**
     * Set from the fetched bid count and 0 until that response arrives, so an early play counts
     * only staged items against the limit.
     */
    int playedboxes = 0;

    /**
     * GETs findBids.php with the phone, the game id and c=3. It expects a JSON array of objects
     * with id, number, amount and time fields, and adds one row to ntcontainer per object.
     */
    void Volley_MYBIDS() {
        String url = getShared(SECURED_HOST) + "findBids.php?a=" + getShared(USER_PHONE) + "&b=" + getShared("gameid") + "&c=3";
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, response -> {
            try {
                // Set first so the message remains when the array is empty; the loading view is
                // hidden only after a row is added.
                tv(R.id.loading).setText(getString(R.string.No_Bids_Placed));

                JsonArray array = new JsonParser().parse(response).getAsJsonArray();
                count = array.size();
                playedboxes = count;
                chks = new CheckBox[count];
                for (int i = 0; i < count; i++) {
                    JsonObject ob = array.get(i).getAsJsonObject();
                    bidIds.add(ob.get("id").getAsString());
                    bidNumbers.add(ob.get("number").getAsString());
                    bidAmounts.add(ob.get("amount").getAsString());
                    bidTimes.add(ob.get("time").getAsString());
                }

                Typeface myreg = Typeface.createFromAsset(getAssets(), "font1.ttf");

                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout topLayout = findViewById(R.id.ntcontainer);
                View[] myViews = new View[count];


                for (int i = 0; i < count; i++) {

                    // Inflated without a parent; addView below attaches it.
                    myViews[i] = layoutInflater.inflate(R.layout.row_mybids, null);

                    TextView cnt1 = myViews[i].findViewById(R.id.cnt1);
                    cnt1.setTypeface(myreg);
                    TextView cnt2 = myViews[i].findViewById(R.id.cnt2);
                    cnt2.setTypeface(myreg);
                    TextView cnt3 = myViews[i].findViewById(R.id.cnt3);
                    cnt3.setTypeface(myreg);


                    cnt1.setText(Html.fromHtml(intime(bidTimes.get(i))));
                    cnt2.setText(Html.fromHtml(bidNumbers.get(i)));
                    cnt3.setText(Html.fromHtml(bidAmounts.get(i)));


                    // The index is captured for the row listeners, which look up the id in bidIds
                    // when clicked.
                    int finalI = i;
                    chks[i] = myViews[i].findViewById(R.id.chk);
                    chks[i].setOnClickListener(v -> {
                        try {

                            if (chks[finalI].isChecked()) {
                                // Ids are kept as strings, and remove(Object) drops the first
                                // equal entry.
                                to_delete.add("" + bidIds.get(finalI));
                            } else {
                                to_delete.remove("" + bidIds.get(finalI));
                            }

                        } catch (Exception ex) {
                        }
                    });


                    // The l3 view deletes only this row's bid, after a confirmation dialog.
                    myViews[i].findViewById(R.id.l3).setOnClickListener(v -> {
                        try {
                            deletebid(bidIds.get(finalI));
                        } catch (Exception ex) {
                        }
                    });
                    topLayout.addView(myViews[i]);
                    tv(R.id.loading).setVisibility(View.GONE);
                }

            } catch (Exception ignored) {
            }
        }, error -> sendToast(getString(R.string.Network_Error)));
        mRequestQueue.add(stringRequest);
    }

    /**
     * Reloads ntoNModels from preferences and sums the amounts, for example "10", "10" and "10"
     * giving 30. The placeholder is chosen by the total rather than the item count, so items that
     * sum to 0 also show the empty state.
     */
    void calculateprice() {
        int total = 0;
        ntoNModels = custstrToList(getShared("ntonitems", "[]"));
        for (int i = 0; i < ntoNModels.size(); i++) {
            total = total + Integer.parseInt(ntoNModels.get(i).getAmount());
        }
        tv(R.id.total).setText("" + total);

        if (total == 0) {
            findViewById(R.id.loading2).setVisibility(View.VISIBLE);
            findViewById(R.id.recycler).setVisibility(View.GONE);
        } else {
            findViewById(R.id.loading2).setVisibility(View.GONE);
            findViewById(R.id.recycler).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sums the given list without reading preferences or changing visibility, writes the total to
     * the view and returns it. The play handler calls it twice.
     */
    int calculateprice(List<NtoNModel> ntoNModels) {
        int total = 0;
        for (int i = 0; i < ntoNModels.size(); i++) {
            total = total + Integer.parseInt(ntoNModels.get(i).getAmount());
        }
        tv(R.id.total).setText("" + total);
        return total;
    }

    /**
     * Builds a new adapter over the current ntoNModels each time, with a vertical layout and
     * nested scrolling turned off.
     */
    private void setuprecycler() {
        RecyclerView mRecyclerView = findViewById(R.id.recycler);
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false);
        NtoNAdapter mAdapter = new NtoNAdapter(ntoNModels, getApplicationContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Runs on a plain thread only to build and enqueue the call. OkHttp delivers the callbacks on
     * its own threads, so every view update goes through runOnUiThread.
     */
    public class PlaceBid implements Runnable {
        private String number, amount;

        public PlaceBid(String number, String amount) {
            this.number = number;
            this.amount = amount;
        }

        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();
            // The numbers go in e and the amounts in f, both space-separated and paired by
            // position; c=jodi and d=nton are fixed.
            String url = getShared(SECURED_HOST) + "placeBid.php?a=" + getShared(USER_PHONE)
                    + "&b=" + getShared("gameid")
                    + "&c=jodi"
                    + "&d=nton"
                    + "&e=" + number + "&f=" + amount;
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        findViewById(R.id.play).setVisibility(View.VISIBLE);
                        sendToast(getString(R.string.Network_Error));
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    if (response.isSuccessful()) {
                        runOnUiThread(() -> {
                            try {
                                String myResponse = response.body().string();
                                JSONObject obj = new JSONObject(new JSONTokener(myResponse));
                                // Only a status of exactly "true" counts as success; any other
                                // status text is shown as a toast and the play button comes back.
                                if (obj.get("status").toString().equals("true")) {
                                    Send_Notification(getApplicationContext(), getString(R.string.Bid_Placed_Succesfully), getString(R.string.Keep_Using));
                                    sendToast(getString(R.string.Bid_Placed_Succesfully));
                                    // On success the app moves to the confirmation screen, which
                                    // returns to PlayChoice on its own.
                                    startActivityFade(ScreenBidsPlaced.class);
                                } else {
                                    findViewById(R.id.play).setVisibility(View.VISIBLE);
                                    sendToast(obj.get("status").toString());
                                }
                            } catch (Exception e) {
                            }
                        });
                    } else {
                        // A non-2xx reply is closed and sent through onFailure, so it gets the
                        // same button restore and network-error toast.
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }
            });
        }


    }

    /**
     * Ids of placed bids chosen for bulk deletion; each tick checks its size to show or hide
     * delete_all.
     */
    List<String> to_delete = new ArrayList<>();

    void delete_checker() {
        if (to_delete.size() > 0) {
            findViewById(R.id.delete_all).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.delete_all).setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Asks for confirmation, then sends every selected id joined with spaces, for example
     * ["12","15"] becomes "12 15". The button that opens this dialog is visible only while
     * to_delete is not empty.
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

        LottieAnimationView anim = dialog.findViewById(R.id.anim);
        anim.setAnimation(R.raw.delete);
        anim.playAnimation();
        dialog.findViewById(R.id.yes).setOnClickListener(v -> {

            dialog.dismiss();
            String s = "";
            for (int i = 0; i < to_delete.size(); i++) {
                s = s + to_delete.get(i) + " ";
            }
            sendToast(getString(R.string.Deleting));
            Volley_DELETEBID(s.substring(0, s.length() - 1));
        });

        dialog.findViewById(R.id.no).setOnClickListener(v -> dialog.dismiss());


        // The width is copied and applied after show() so the dialog fills the screen width; the
        // same pattern ends each dialog method below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();

        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same confirmation layout, but for the single id of the row whose l3 view was tapped.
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


        LottieAnimationView anim = dialog.findViewById(R.id.anim);
        anim.setAnimation(R.raw.delete);
        anim.playAnimation();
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
     * Shown when the staged total exceeds the stored balance; Recharge opens Amount_Pay_UPI.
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

        LottieAnimationView anim = dialog.findViewById(R.id.anim);
        anim.setAnimation(R.raw.alert);
        anim.playAnimation();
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
     * Reports the jodiboxes limit next to the attempted count of placed plus staged items; both
     * buttons only close the dialog.
     */
    void show_dialog_maxboxes(int currentcount) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        tv(dialog.findViewById(R.id.yes)).setText(getString(R.string.Ok_Understood));
        tv(dialog.findViewById(R.id.no)).setText(getString(R.string.Close));
        tv(dialog.findViewById(R.id.title)).setText(getString(R.string.Max_Jodi_Reached));
        tv(dialog.findViewById(R.id.message)).setText("You can play upto " + getShared("jodiboxes") + " numbers for a game. Your current count is " + currentcount + ". Try playing by removing some numbers.");


        LottieAnimationView anim = dialog.findViewById(R.id.anim);
        anim.setAnimation(R.raw.alert);
        anim.playAnimation();
        dialog.findViewById(R.id.yes).setOnClickListener(v -> {
            dialog.dismiss();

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
     * Back always goes to PlayChoice instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        startActivityFade(PlayChoice.class);
    }


}
