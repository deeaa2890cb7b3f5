/*
 * Shows the user's wallet passbook. Transaction rows come from the Passbook endpoint or from a
 * copy cached in shared storage, and are parsed into PassbookModel objects that each carry a
 * running balance and a readable statement. The rows are then filtered by the chosen transaction
 * types and shown in a RecyclerView. Volley_History chooses between cache and network,
 * History_Filler builds All_Transactions, and fill_list filters and binds them. The filter bottom
 * sheet rewrites Selected_Trans and the stored type list, then calls fill_list again without
 * refetching.
 */
package com.online.galiking.Activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.Adapters.PassbookAdapter;
import com.online.galiking.Models.PassbookModel;
import com.online.galiking.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HistoryPassbook extends Activity_Helper
{
    /**
     * Transaction types to display, compared against each row's information field, so entries must
     * match those strings exactly.
     */
    List<String> Selected_Trans = new ArrayList<>();
    /**
     * Parsed rows in display order, rebuilt on every load; fill_list reads them and sets each
     * row's new-date flag.
     */
    List<PassbookModel> All_Transactions = new ArrayList<>();
    /**
     * Parallel to All_GameNames: the name for a game id sits at the same index, and Bid and Win
     * statements look it up that way.
     */
    List<String> All_GameIds = new ArrayList<>();
    List<String> All_GameNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedIns)
    {
        super.onCreate(savedIns);
        setContentView(R.layout.activity_drawer_menu);

        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_history_passbook);
        viewStub.inflate();
        setup_sidemenu();
        setBottomBar(2);

        // The stored list is semicolon separated, and split drops trailing empty strings, so the
        // trailing semicolon the filter writes adds no empty entry: "Deposit;Win;" gives [Deposit,
        // Win]. Bonus is not in the default, so bonus rows stay hidden unless the stored list
        // names it.
        Selected_Trans = Arrays.asList(getShared("passbooktodisplay",
                "Deposit;Withdrawal;Referral;Reward;Share;Bid;Win").split(";"));

        // Get all company games: their ids and names
        JsonArray all_games = new JsonParser().parse(getShared("company_games")).getAsJsonArray();
        for (int i=0; i<all_games.size(); i++) {
            JsonObject curr_obj = all_games.get(i).getAsJsonObject();
            All_GameIds.add(curr_obj.get("gameid").getAsString());
            All_GameNames.add(curr_obj.get("GameName").getAsString());
        }

        findViewById(R.id.filter).setOnClickListener(v -> { show_filter(); });
        // Clearing the cached response forces Volley_History onto the network path instead of
        // replaying old data.
        findViewById(R.id.reload).setOnClickListener(v -> {
            putShared("Volley_History", "");
            Volley_History();
        });

        Volley_History();
        findViewById(R.id.howto).setOnClickListener(v -> { gotoUrl(getShared("How_Passbook")); });
    }

    /**
     * Loads from the cache first: a non-empty stored response is rendered directly with no
     * request. Otherwise the response is fetched, stored along with the fetch time, and rendered.
     * Both paths end in History_Filler.
     */
    void Volley_History()
    {
        All_Transactions = new ArrayList<>();

        if (!getShared("Volley_History").equals(""))
        {
            History_Filler(getShared("Volley_History"));
        }
        else
        {
            findViewById(R.id.loading1).setVisibility(View.VISIBLE);
            findViewById(R.id.loading2).setVisibility(View.GONE);

            String url = getShared(SECURED_HOST)+"Passbook.php?a="+ getShared(USER_PHONE);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, response -> {
                putShared("Volley_History", response);
                // The timestamp is 19 characters, with the date in the first 10 and the time from
                // index 10; fill_list relies on this split for the last-synched label.
                putShared("passbookcache", genDate("yyyy-MM-ddHH:mm:ss"));
                History_Filler(response);

            }, error -> {
                findViewById(R.id.loading1).setVisibility(View.GONE);
                // Nothing is cached on failure, so the next call tries the network again.
                sendToast(getString(R.string.Network_Error));
            });

            mRequestQueue.add(stringRequest);
        }
    } // Volley_History

    /**
     * Turns the JSON array into PassbookModel rows. Any parse failure, such as a missing field or
     * a non-integer amount, drops the whole list. It also clears the cached response so a bad body
     * is not replayed, and shows a server error.
     */
    void History_Filler(String response)
    {
        try {
            All_Transactions = new ArrayList<>();
            JsonArray result = new JsonParser().parse(response).getAsJsonArray();

            // An empty array sets the no-transactions text but still falls through to fill_list
            // with an empty list.
            if (result.isEmpty()) {
                findViewById(R.id.loading1).setVisibility(View.GONE);
                vtv(R.id.loading2).setText(getString(R.string.No_Transactions_Found));
            }

            // The balance runs in response order. Only rows with status Y add their amount, but
            // every row records the balance so far: amounts 100 (Y), -30 (Y), 50 (N) give balances
            // 100, 70, 70.
            int currbalance = 0;
            for (int i=0; i<result.size(); i++)
            {
                JsonObject curr_obj = result.get(i).getAsJsonObject();
                PassbookModel model = new PassbookModel();

                model.setDate(indate(curr_obj.get("date").getAsString()));
                model.setTime(intime(curr_obj.get("time").getAsString()));
                model.setAmount(curr_obj.get("amount").getAsString());
                model.setGameid(curr_obj.get("gameid").getAsString());
                model.setBidid(curr_obj.get("bidid").getAsString());
                model.setResult(curr_obj.get("result").getAsString());
                model.setNumber(curr_obj.get("number").getAsString());
                model.setType(curr_obj.get("type").getAsString());
                model.setSubtype(curr_obj.get("subtype").getAsString());
                model.setInformation(curr_obj.get("information").getAsString());
                model.setUpiid(curr_obj.get("upiid").getAsString());
                model.setUpiapp(curr_obj.get("upiapp").getAsString());
                model.setStatus(curr_obj.get("status").getAsString());

                if (model.getStatus().equals("Y"))
                    currbalance += curr_obj.get("amount").getAsInt();


                model.setBalance(""+currbalance);

                // The statement text depends on the information field; a value that matches no
                // branch leaves the statement unset.
                if (model.getInformation().equals("Deposit"))
                {
                    model.setStatement("Deposit "+tr_status(model.getStatus())+" via "+model.getUpiapp());
                }
                else if (model.getInformation().equals("Withdrawal"))
                {
                    // Only the part before the first comma is shown, so an upiid of "a@b,extra" is
                    // displayed as "a@b".
                    if (model.getUpiid().contains(","))
                        model.setStatement("Withdrawal "+tr_status(model.getStatus())+" to "+
                                model.getUpiid().substring(0, model.getUpiid().indexOf(",")));
                    else
                        model.setStatement("Withdrawal "+tr_status(model.getStatus())+" to "+model.getUpiid());
                }
                else if (model.getInformation().equals("Referral"))
                {
                    model.setStatement(model.getUpiid()+" Joined using your link.");
                }
                else if (model.getInformation().equals("Bonus"))
                {
                    model.setStatement("Bonus on QR Deposit");
                }
                else if (model.getInformation().equals("Reward"))
                {
                    model.setStatement("Reward for "+model.getUpiid());
                }
                else if (model.getInformation().equals("Bid"))
                {
                    // Bid and Win rows append type and subtype to the time. The game name comes
                    // from the parallel lists at the id's index, falling back to the raw gameid
                    // when company_games lacks that id.
                    model.setTime(model.getTime() + " ("+model.getType()+" "+model.getSubtype()+")");
                    model.setStatement("Bid on "+GameTranslator(All_GameIds.contains(model.getGameid()) ? All_GameNames.get(All_GameIds.indexOf(model.getGameid())) : model.getGameid())+" on number "+model.getNumber());
                }
                else if (model.getInformation().equals("Win"))
                {
                    model.setTime(model.getTime() + " ("+model.getType()+" "+model.getSubtype()+")");
                    model.setStatement("Win on "+GameTranslator(All_GameIds.contains(model.getGameid()) ? All_GameNames.get(All_GameIds.indexOf(model.getGameid())) : model.getGameid())+" on number "+model.getNumber());
                }
                else if (model.getInformation().equals("Share") && curr_obj.get("amount").getAsInt()<=0)
                {
                    model.setStatement("Shared to "+model.getUpiid());
                }
                else if (model.getInformation().equals("Share") && curr_obj.get("amount").getAsInt()>=0)
                {
                    model.setStatement("Received from "+model.getUpiid());
                }

                All_Transactions.add(model);
            }

            // The list is reversed after balances are computed, so each row keeps the balance
            // reached at its place in the server order; the example above displays as 70, 70, 100.
            Collections.reverse(All_Transactions);
            fill_list();
        }
        catch (Exception e){
            log(e.getMessage());
            putShared("Volley_History", "");
            findViewById(R.id.loading1).setVisibility(View.GONE);
            sendToast(getString(R.string.Server_Error));
        }
    }

    /**
     * Filters All_Transactions by Selected_Trans and rebinds the RecyclerView with a new adapter.
     * It does no network work, so the filter can call it repeatedly.
     */
    void fill_list()
    {
        findViewById(R.id.loading1).setVisibility(View.GONE);
        findViewById(R.id.loading2).setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        ArrayList<PassbookModel> transactions = new ArrayList<>();

        // Starting at "0" makes the first displayed row always flagged as a new date. The flag
        // marks the first row of each run of equal dates among the filtered rows only and is set
        // to null on the rest, so it is recomputed whenever the filter changes.
        String oldDate = "0";
        for (int i=0; i<All_Transactions.size(); i++) {
            if (Selected_Trans.contains(All_Transactions.get(i).getInformation())) {

                if (!oldDate.equals(All_Transactions.get(i).getDate())) {
                    oldDate = All_Transactions.get(i).getDate();
                    All_Transactions.get(i).setNewdate("true");
                } else All_Transactions.get(i).setNewdate(null);

                transactions.add(All_Transactions.get(i));
            }
        }

        if (transactions.size() == 0) {
            findViewById(R.id.loading1).setVisibility(View.GONE);
            vtv(R.id.loading2).setText(getString(R.string.No_Transactions_Found));
        }

        PassbookAdapter mAdapter = new PassbookAdapter(transactions , HistoryPassbook.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        log(getShared("passbookcache").substring(10));
        // The stored fetch time is split at index 10 into its date and time parts for the label.
        tv(R.id.lastsynch).setText(getString(R.string.Last_Synched)+" "+indate(getShared("passbookcache").substring(0, 10))+", "+intime(getShared("passbookcache").substring(10)));
    }

    /**
     * Opens the filter sheet with one checkbox per type. Each checkbox's label is both the value
     * matched against Selected_Trans and the value stored, so labels must equal the information
     * strings.
     */
    public void show_filter()
    {
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setContentView(R.layout.dialog_manage_passbook);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetDialog.show();

        final CheckBox[] chkTypes = new CheckBox[]
        {
                chk(bottomSheetDialog.findViewById(R.id.chk0)),
                chk(bottomSheetDialog.findViewById(R.id.chk1)),
                chk(bottomSheetDialog.findViewById(R.id.chk2)),
                chk(bottomSheetDialog.findViewById(R.id.chk3)),
                chk(bottomSheetDialog.findViewById(R.id.chk4)),
                chk(bottomSheetDialog.findViewById(R.id.chk5)),
                chk(bottomSheetDialog.findViewById(R.id.chk6))
        };

        // Pre-checks the boxes whose label is currently selected.
        for (int i=0; i<chkTypes.length; i++)
            if (Selected_Trans.contains(chkTypes[i].getText().toString()))
                chkTypes[i].setChecked(true);

        bottomSheetDialog.findViewById(R.id.submit).setOnClickListener(v -> {
            // A new growable list replaces the fixed-size one from Arrays.asList. Unchecking every
            // box leaves it empty, so fill_list then shows no rows.
            Selected_Trans = new ArrayList<>();
            String storeString = "";
            for (int i=0; i<chkTypes.length; i++)
            {
                if (chkTypes[i].isChecked())
                {
                    storeString += chkTypes[i].getText().toString()+";";
                    Selected_Trans.add(chkTypes[i].getText().toString());
                }
            }
            bottomSheetDialog.dismiss();
            putShared("passbooktodisplay", storeString);
            // Rebinds from the rows already parsed; nothing is refetched.
            fill_list();
        });
    }

    /**
     * Back goes to the home activity rather than the previous screen.
     */
    @Override
    public void onBackPressed() { startActivityFade(Activity_Home.class); }
}
