/*
 * Shows 100 amount boxes numbered 0 to 99, checks the filled ones against a minimum bid, the
 * stored balance and a per-game box limit, and sends them to placeBid.php as space-separated label
 * and amount lists. onCreate builds the grid, starts a one-second loop that refreshes the total
 * and balance and moves to PlayGame once the countdown reports ended, and then requests the user's
 * existing bids for this game. The loaded bids fill obj1 to obj4 and a row list with checkboxes.
 * Ticked ids collect in to_delete, which drives the delete-all button and the bulk delete
 * confirmation. playedboxes, set from the loaded bid count, is added to the new box count, so the
 * limit covers bids already placed.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PlayJodi extends Activity_Helper {

    /**
     * Index i is the box number, used both for the row label and for the field position in
     * getdata's output, so every slot must be filled before getdata runs.
     */
    EditText[] editTexts = new EditText[100];
    /**
     * One checkbox per loaded bid row, in the same order as obj1; it stays null until the findBids
     * response arrives.
     */
    CheckBox[] chks;
    int count;
    /**
     * Ids of the bids ticked for bulk deletion, as strings; the select-all handler replaces this
     * list rather than clearing it.
     */
    List<String> to_delete = new ArrayList<>();
    /**
     * Number of bids already placed for this game, taken from the findBids result; the play
     * handler adds the new box count to it before comparing with jodiboxes.
     */
    int playedboxes =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.light_dark));
        // The drawer-menu layout is the shell and this screen's layout is inflated into its
        // include_layout stub before setup_sidemenu runs.
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_play_jodi);
        viewStub.inflate();
        setup_sidemenu();

        // Every second: refresh total and balance, and leave once the play time has ended
        Handler handler = new Handler();
        // First run comes 100 ms after posting; the runnable runs on the main thread, so it cannot
        // start before onCreate returns and the editTexts array is filled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the activity is destroyed the runnable no longer reschedules itself, which
                // ends the loop.
                if (isDestroyed()) return;
                // Rescheduling before the work means an exception thrown in the try block below
                // does not stop the loop.
                handler.postDelayed(this, 1000);
                // While a dialog or another window holds focus, the refresh and the end-of-play
                // check pause until focus returns.
                if (hasWindowFocus()) {
                    try {
                        int total = 0;
                        // split drops trailing empty fields but keeps leading ones, so each
                        // position still matches its box; for example 20 in box 3 and 30 in box 7
                        // give a total of 50.
                        for (String amount : getdata().split(";")) {
                            if (!amount.equals("") && Integer.parseInt(amount) >= 0)
                                total += Integer.parseInt(amount);
                        }
                        tv(R.id.total).setText("" + total);
                        tv(R.id.bal).setText(Html.fromHtml("₹" + getShared("Balance")));
                        delete_checker();
                        // Only the third ";"-separated field of getCountdown's result is checked,
                        // and a value containing "ended" sends the user to PlayGame.
                        String[] time = getCountdown(getShared("PlayStartTime"), getShared("PlayEndTime")).split(";");
                        if (time[2].contains("ended")) {
                            startActivityFade(PlayGame.class);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }, 100);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = findViewById(R.id.jodiinflator);
        int j = 0;
        // Twenty inflated rows of five boxes make 100 boxes; j runs from 0 to 99 across rows,
        // labelling each box and storing its EditText in the same slot, so the second row holds
        // boxes 5 to 9.
        for (int i = 0; i < 20; i++) {
            View view = inflater.inflate(R.layout.include_jodi, null);

            TextView textView = view.findViewById(R.id.t0);
            textView.setText(ch0("" + j));
            textView.setTypeface(typeface);
            editTexts[j] = view.findViewById(R.id.e0);
            j++;

            textView = view.findViewById(R.id.t1);
            textView.setText(ch0(j + ""));
            textView.setTypeface(typeface);
            editTexts[j] = view.findViewById(R.id.e1);
            j++;

            textView = view.findViewById(R.id.t2);
            textView.setText(ch0(j + ""));
            textView.setTypeface(typeface);
            editTexts[j] = view.findViewById(R.id.e2);
            j++;

            textView = view.findViewById(R.id.t3);
            textView.setText(ch0(j + ""));
            textView.setTypeface(typeface);
            editTexts[j] = view.findViewById(R.id.e3);
            j++;

            textView = view.findViewById(R.id.t4);
            textView.setText(ch0(j + ""));
            textView.setTypeface(typeface);
            editTexts[j] = view.findViewById(R.id.e4);
            j++;

            linearLayout.addView(view);
        }

        // delete_checker shows this button only while to_delete has entries.
        findViewById(R.id.delete_all).setOnClickListener(v -> {
            try {
                delete_all_bid();
            } catch (Exception e) {}
        });

        findViewById(R.id.chk).setOnClickListener(v -> {
            try {
                // Checking select-all rebuilds to_delete from every loaded bid id and ticks every
                // row; unchecking empties the list and unticks each row, so the list and the
                // checkboxes stay in step.
                if (chk(R.id.chk).isChecked()) {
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
            } catch (Exception e) {}
        });

        findViewById(R.id.play).setOnClickListener(v -> {
            try {
                // Same split rule as in the refresh loop: amounts[i] is box i, and the array is
                // shorter than 100 when the last boxes are empty, or has length 0 when every box
                // is blank.
                String[] amounts = getdata().split(";");
                for(int i=0; i<amounts.length; i++) {
                    if (!amounts[i].equals("")) {
                        // Any non-empty box below minBidAmount stops the whole submission, and the
                        // toast names that box; with a minimum of 10, an entry of 5 in box 12
                        // blocks every bid.
                        if (Integer.parseInt(amounts[i])< getSharedInt("minBidAmount")){
                            sendToast("Minimum Bid Amount Should be "+getShared("minBidAmount")+" at "+ch0(""+i));
                            return;
                        }
                    }
                }
                int total = 0, boxes = 0;
                // boxes counts the filled entries for the limit check, while total sums their
                // amounts.
                for (String i : amounts.length == 0 ? new String[]{} : amounts) {
                    if (!i.equals("") && Integer.parseInt(i) >= 0) {
                        total += Integer.parseInt(i);
                        boxes += 1;
                    }
                }
                // Checks run in order: nothing entered, then balance against total, then the box
                // limit. With jodiboxes 10 and 7 bids already placed, four new boxes give 11 and
                // open the limit dialog showing 11.
                if (total < 1)
                    sendToast(getString(R.string.No_Numbers_are_Selected));
                else if (getSharedInt("Balance") < total)
                    show_dialog_insuff();
                else if (getSharedInt("jodiboxes") < playedboxes + boxes)
                    show_dialog_maxboxes(playedboxes + boxes);
                else {
                    // Builds parallel space-separated lists of box labels and amounts, so 20 in
                    // box 3 and 30 in box 7 give amounts "20 30"; the trailing space is cut below,
                    // and total >= 1 guarantees at least one entry.
                    String numbers = "", amount = "";
                    for (int i = 0; i < amounts.length; i++) {
                        if (!amounts[i].equals("") && Integer.parseInt(amounts[i]) >= 0) {
                            numbers = numbers + ch0("" + i) + " ";
                            amount += Integer.parseInt(amounts[i]) + " ";
                        }
                    }
                    // Hiding the play button blocks a second submission while the request runs;
                    // PlaceBids shows it again on failure or on a status other than "true".
                    findViewById(R.id.play).setVisibility(View.GONE);
                    sendToast(getString(R.string.Placing_Bids));
                    new Thread(new PlaceBids(numbers.substring(0, numbers.length() - 1), amount.substring(0, amount.length() - 1))).start();
                }
            } catch (Exception e) {}
        });

        Volley_MYBIDS();
    }

    // Loads the bids already placed for this game and lists them
    void Volley_MYBIDS() {
        // Query a is the stored user phone, b the game id, and c is 1. The response is read as a
        // JSON array of objects with id, number, amount and time.
        final StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, getShared(SECURED_HOST) + "findBids.php?a=" + getShared(USER_PHONE)+"&b="+getShared("gameid")+"&c=1", response -> {
            try {
                // The placeholder gets the no-bids text first and is hidden only when a row is
                // added, so an empty array leaves that message on screen.
                tv(R.id.loading).setText(getString(R.string.No_Bids_Placed));
                JsonArray jsonArray = new JsonParser().parse(response).getAsJsonArray();
                count = jsonArray.size();
                // Feeds the box-limit check in the play handler, so bids already placed count
                // toward jodiboxes.
                playedboxes = count;
                chks = new CheckBox[count];
                for (int i = 0; i < count; i++) {
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    // The four lists are appended in step, so index i reads one bid across obj1 to
                    // obj4 and matches chks[i].
                    obj1.add(jsonObject.get("id").getAsString());
                    obj2.add(jsonObject.get("number").getAsString());
                    obj3.add(jsonObject.get("amount").getAsString());
                    obj4.add(jsonObject.get("time").getAsString());
                }
                Typeface typeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout linearLayout = findViewById(R.id.ntcontainer);
                View[] view = new View[count];
                for (int i = 0; i < count; i++) {
                    view[i] = inflater.inflate(R.layout.row_mybids, null);
                    TextView textView1 = view[i].findViewById(R.id.cnt1);
                    textView1.setTypeface(typeface);
                    TextView textView2 = view[i].findViewById(R.id.cnt2);
                    textView2.setTypeface(typeface);
                    TextView textView3 = view[i].findViewById(R.id.cnt3);
                    textView3.setTypeface(typeface);
                    textView1.setText(Html.fromHtml(intime(obj4.get(i))));
                    textView2.setText(Html.fromHtml(obj2.get(i)));
                    textView3.setText(Html.fromHtml(obj3.get(i)));
                    chks[i] = view[i].findViewById(R.id.chk);
                    // The loop index is copied to an effectively final local so each listener
                    // refers to its own row.
                    int finalI = i;
                    chks[i].setOnClickListener(v -> {
                        try {
                            // Ticking adds this row's id and unticking removes that id by value,
                            // keeping to_delete equal to the ticked rows.
                            if (chks[finalI].isChecked())
                                to_delete.add("" + obj1.get(finalI));
                            else
                                to_delete.remove("" + obj1.get(finalI));
                        } catch (Exception e) {}
                    });
                    // Tapping the row's l3 view opens the single-delete confirmation for this
                    // row's id.
                    view[i].findViewById(R.id.l3).setOnClickListener(v -> {
                        try {
                            deletebid(obj1.get(finalI));
                        } catch (Exception e) {}
                    });
                    linearLayout.addView(view[i]);
                    tv(R.id.loading).setVisibility(View.GONE);
                }

            } catch (Exception e) {}

        }, (VolleyError error) -> {
            sendToast(getString(R.string.Network_Error));
        });
        mRequestQueue.add(stringRequest);
    }

    /**
     * Called each second from the refresh loop. INVISIBLE keeps the button's space in the layout,
     * so nearby views do not shift as the selection changes.
     */
    void delete_checker(){
        if(to_delete.size()>0)
            findViewById(R.id.delete_all).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.delete_all).setVisibility(View.INVISIBLE);
    }

    // Confirmation popup for deleting all selected bids
    void delete_all_bid() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Being cancelable, a back press or an outside tap closes the dialog without deleting.
        dialog.setCancelable(true);

        tv(dialog.findViewById(R.id.yes)).setText(getString(R.string.Delete_Selected));
        tv(dialog.findViewById(R.id.no)).setText(getString(R.string.Cancel));
        tv(dialog.findViewById(R.id.title)).setText(getString(R.string.Delete_Selected_Bids));
        tv(dialog.findViewById(R.id.message)).setText(getString(R.string.Do_you_want_to_delete_all_selected_bids));

        LottieAnimationView animationView = dialog.findViewById(R.id.anim);
        animationView.setAnimation(R.raw.delete);
        animationView.playAnimation();
        //Action buttons
        dialog.findViewById(R.id.yes).setOnClickListener(v -> {
            dialog.dismiss();
            // Joins the ticked ids with spaces and cuts the last one, so ids 41 and 42 give "41
            // 42"; the button that opens this dialog is only shown while to_delete has entries.
            String d="";
            for(int i=0; i<to_delete.size(); i++)
                d += to_delete.get(i)+" ";
            sendToast(getString(R.string.Deleting));
            Volley_DELETEBID(d.substring(0, d.length() - 1));
        });
        dialog.findViewById(R.id.no).setOnClickListener(v -> {
            dialog.dismiss();
        });
        //SHOW THE POPUP
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes and sets full screen width with content
        // height; they are applied after show() so that the visible window receives them.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    // Confirmation popup for deleting one bid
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
        //Action buttons
        dialog.findViewById(R.id.yes).setOnClickListener(v -> {
            dialog.dismiss();
            // Passes the single id unchanged; bulk deletion sends a space-separated id list to the
            // same method.
            Volley_DELETEBID(id);
        });
        dialog.findViewById(R.id.no).setOnClickListener(v -> {
            dialog.dismiss();
        });
        //SHOW THE POPUP
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    // Popup for insufficient balance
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
        //Action buttons
        dialog.findViewById(R.id.yes).setOnClickListener(v -> {
            dialog.dismiss();
            // Recharge closes the popup and opens Amount_Pay_UPI.
            startActivityFade(Amount_Pay_UPI.class);
        });
        dialog.findViewById(R.id.no).setOnClickListener(v -> {
            dialog.dismiss();
        });
        //SHOW THE POPUP
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    // Popup shown when the maximum number of jodi boxes would be exceeded
    void show_dialog_maxboxes(int currentcount) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        tv(dialog.findViewById(R.id.yes)).setText(getString(R.string.Ok_Understood));
        tv(dialog.findViewById(R.id.no)).setText(getString(R.string.Close));
        tv(dialog.findViewById(R.id.title)).setText(getString(R.string.Max_Jodi_Reached));
        // currentcount is the existing bids plus the newly filled boxes, the sum that failed the
        // limit check.
        tv(dialog.findViewById(R.id.message)).setText("You can play upto "+getShared("jodiboxes")+" numbers for a game. Your current count is "+currentcount+". Try playing by removing some numbers.");

        LottieAnimationView animationView = dialog.findViewById(R.id.anim);
        animationView.setAnimation(R.raw.alert);
        animationView.playAnimation();
        //Action buttons
        dialog.findViewById(R.id.yes).setOnClickListener(v -> {
            // Both buttons only close the dialog; the entered amounts stay so the user can clear
            // some boxes.
            dialog.dismiss();
        });
        dialog.findViewById(R.id.no).setOnClickListener(v -> {
            dialog.dismiss();
        });
        //SHOW THE POPUP
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    // Amounts of all 100 boxes, separated by ";"
    String getdata() {
        // Each box adds its text and then ";", so the result always holds 100 fields; with only
        // box 1 holding 10 it is ";10;" followed by 98 more ";".
        StringBuilder allresult = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            allresult.append(editTexts[i].getText().toString()).append(";");
        }
        return allresult.toString();
    }

    /**
     * Runnable for the place-bid request; the caller starts it on a new thread, and the OkHttp
     * callback hands results back to the UI thread.
     */
    public class PlaceBids implements Runnable {

        /**
         * number and amount are parallel space-separated lists built by the play handler, one
         * entry per filled box.
         */
        private String number;
        private String amount;

        public PlaceBids(String number, String amount) {
            this.number = number;
            this.amount = amount;
        }

        @Override
        public void run() {
            // enqueue returns at once and the callbacks run on OkHttp's threads, which is why
            // every UI change below goes through runOnUiThread.
            final OkHttpClient client = new OkHttpClient();
            // c=jodi gives the bid type, d is left empty, and e and f carry the label and amount
            // lists in matching order.
            String url = getShared(SECURED_HOST) + "placeBid.php?a=" + getShared(USER_PHONE) + "&b=" + getShared("gameid") + "&c=jodi&d=&e=" + number + "&f=" + amount;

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
                    // A non-2xx reply is closed and passed to onFailure, so the user sees the
                    // network error toast and the play button comes back.
                    if (response.isSuccessful()) {
                        runOnUiThread(() -> {
                            try {
                                // The body is read inside the UI runnable; any parse error there
                                // is caught and leaves the play button hidden.
                                String gotdata = response.body().string();
                                JSONObject json = new JSONObject(new JSONTokener(gotdata));
                                // Only the status value "true" counts as success, which sends a
                                // notification and opens ScreenBidsPlaced. Any other status text
                                // is shown as the toast and the play button returns so the bids
                                // can be changed and sent again.
                                if (json.get("status").toString().equals("true")) {
                                    Send_Notification(getApplicationContext(), getString(R.string.Bid_Placed_Succesfully), getString(R.string.Keep_Using));
                                    sendToast(getString(R.string.Bid_Placed_Succesfully));
                                    startActivityFade(ScreenBidsPlaced.class);
                                } else {
                                    findViewById(R.id.play).setVisibility(View.VISIBLE);
                                    sendToast(json.get("status").toString());
                                }
                            } catch (Exception e) {}
                        });
                    } else {
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }
            });
        }
    }

    // Finishes the activity when the current time (HHmm) is outside the start/end window
    public void closeOutsidePlayTime(String startTIME, String endTIME) {
        // HHmm turns the clock into a number such as 1415 for 2:15 pm, comparable with start and
        // end.
        String currentTime = new SimpleDateFormat("HHmm").format(new Date());
        // Expects times shaped like "09:30", taking the hour and minute digits on each side of the
        // separator to give 930.
        int start = Integer.parseInt(startTIME.substring(0, 2) + startTIME.substring(3, 5));
        int end = Integer.parseInt(endTIME.substring(0, 2) + endTIME.substring(3, 5));
        int now = Integer.parseInt(currentTime);
        // With start 09:30 and end 21:00, giving 930 and 2100, the activity finishes at 2215 or at
        // 0900. When start is later than end, as in 22:00 to 02:00, the condition is false and
        // nothing happens.
        if (start <= end && (now < start || now >= end)) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens PlayChoice through startActivityFade, and super is not called, so the default
        // back handling does not run.
        startActivityFade(PlayChoice.class);
    }
}
