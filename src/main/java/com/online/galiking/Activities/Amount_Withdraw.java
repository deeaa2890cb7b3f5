/*
 * Runs the withdrawal screen. It loads the user's payout details from the server into shared
 * storage, offers the payout method in a spinner, and shows the typed amount plus a percentage
 * processing fee. calculateInterest keeps total_withdraw and service_fee in step with the amount
 * field and the selected spinner row. The pay button checks the daily request count, the balance,
 * the minimum amount left in the wallet and the minimum withdrawal against total_withdraw, then
 * calls Volley_Withdraw. Outside the configured withdrawal hours the pay button turns grey, and a
 * tap only shows the allowed times.
 */
package com.online.galiking.Activities;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Amount_Withdraw extends Activity_Helper {
    /**
     * These three lists are parallel: entry i of modes, charges and images describes spinner row
     * i, so they are appended together.
     */
    List<String> payment_modes = new ArrayList<>();
    List<Double> payment_charges = new ArrayList<>();
    List<String> payment_images = new ArrayList<>();
    /**
     * user_entered_amt is the raw typed amount and is sent as the net figure. total_withdraw is
     * that amount plus the fee; it is the value checked against the balance and sent as the
     * withdrawal amount.
     */
    String user_entered_amt;
    double total_withdraw, service_fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_amount_withdraw);
        viewStub.inflate();
        setup_sidemenu();
        setBottomBar(0);

        if (!getShared("enable_dep_qr").equals("Y")) {
            findViewById(R.id.depositqr).setVisibility(View.GONE);
        }
        if (!getShared("enable_dep_upi").equals("Y")) {
            findViewById(R.id.deposit).setVisibility(View.GONE);
        }

        tv(R.id.timings).setText(getString(R.string.Withdraw_Time) + " " + intime(getShared("withdraw_start")) + " - " + intime(getShared("withdraw_end")));
        tv(R.id.limit).setText(Html.fromHtml(getString(R.string.Used_Daily_Request) + " " + getShared("User_Withdraw_Req") + " / " + getShared("withdraw_limit")));
        tv(R.id.trouble).setText(Html.fromHtml(getShared("withdrawpoint")));
        tv(R.id.avamt).setText(Html.fromHtml(getString(R.string.Current_Balance) + " <b>₹" + getShared("Balance")));
        tv(R.id.send).setText(Html.fromHtml(getString(R.string.Any_Issues) + " <font color=#ff1100>" + getString(R.string.Contact_Us)));
        // Built first from cached values so the spinner works right away. Volley_Bank builds it
        // again once fresh details arrive.
        setupSpinner();

        EditText col2 = findViewById(R.id.col2);
        col2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit recomputes the fee and the total, so the pay handler can rely on
                // total_withdraw matching the current text.
                calculateInterest();
            }
        });

        findViewById(R.id.send).setOnClickListener(v -> findViewById(R.id.contactus).performClick());

        View withdrawButton = findViewById(R.id.pay);
        withdrawButton.setOnClickListener(v -> {
            try {
                user_entered_amt = col2.getText().toString();
                // Both counts are read from shared storage. Once the used requests equal the
                // limit, the request is already blocked.
                int User_Withdraw_Req = getSharedInt("User_Withdraw_Req");
                int withdraw_limit = getSharedInt("withdraw_limit");

                if (User_Withdraw_Req >= withdraw_limit) {
                    col2.setError(getString(R.string.Daily_Request_Limit_Reached));
                    col2.requestFocus();
                    return;
                }

                int balance = getSharedInt("Balance");
                // This checks the total including the fee. Example: an amount of 1000 at 2% gives
                // 1020, so a balance of 1010 fails here.
                if (total_withdraw > balance) {
                    col2.setError(getString(R.string.Current_Balance) + " " + getShared("Balance"));
                    col2.requestFocus();
                    return;
                }

                // Example: a balance of 1500 and a total of 1020 would leave 480. With minstay at
                // 500, the request is refused.
                if ((balance - total_withdraw) < getSharedInt("minstay")) {
                    col2.setError("You should leave " + getShared("minstay") + " in wallet after withdrawal");
                    col2.requestFocus();
                    return;
                }

                // The minimum is compared with the total including the fee, not with the typed
                // amount.
                if (total_withdraw < getSharedInt("withdrawl")) {
                    col2.setError(getString(R.string.Min_Withdraw_Points) + " " + getShared("withdrawl"));
                    col2.requestFocus();
                    return;
                }

                // The button stays disabled until Volley_Withdraw gets a reply or an error, and
                // both paths enable it again. This stops a second tap from queuing a duplicate
                // request in the meantime.
                withdrawButton.setEnabled(false);
                sendToast(getString(R.string.Processing_Request));
                Volley_Withdraw();
            } catch (Exception e) {
            }
        });

        findViewById(R.id.howto).setOnClickListener(v -> gotoUrl(getShared("How_Withdrow")));
        // Outside the time window this replaces the listener set above, so the checks and the
        // request cannot run from this screen instance.
        if (!inbetween_time(getShared("withdraw_start"), getShared("withdraw_end"), genDate("HH:mm:ss"))) {
            findViewById(R.id.pay).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray)));
            findViewById(R.id.pay).setOnClickListener(v -> sendToast(getString(R.string.Withdraw_Time) + intime(getShared("withdraw_start")) + " - " + intime(getShared("withdraw_end"))));
        }

        // Started last so that the views and the spinner it updates already exist.
        Volley_Bank();
    }

    /**
     * The fee is the amount times the selected row's percentage over 100. Example: 1000 at 2.5
     * gives a fee of 25.0 and a total of 1025.0. An empty or non-numeric amount falls to the outer
     * catch, which sets total_withdraw to 0 and resets the labels.
     */
    void calculateInterest() {
        try {
            Spinner spinner = sp(R.id.category);
            int selectedPos = spinner.getSelectedItemPosition();
            try {
                // getIdentifier returns 0 when no drawable has that name. The inner catch stops
                // any failure in the icon from blocking the fee figures.
                String resName = "app_" + payment_images.get(selectedPos);
                int imgID = getResources().getIdentifier(resName, "drawable", getPackageName());
                imv(R.id.payout).setImageResource(imgID);
            } catch (Exception e) {
            }

            int amount = Integer.parseInt(edt(R.id.col2).getText().toString());
            double withdraw_number = payment_charges.get(selectedPos);
            double interest = (amount * withdraw_number / 100d);
            total_withdraw = amount + interest;
            service_fee = interest;
            tv(R.id.pay).setText(Html.fromHtml("Withdraw ₹" + amount));
            tv(R.id.cutoff).setText(Html.fromHtml("+ Processing Fee ₹" + service_fee + " (" + withdraw_number + "% Charges") + ")");
        } catch (Exception e) {
            total_withdraw = 0;
            tv(R.id.pay).setText(getString(R.string.Withdraw));
            tv(R.id.cutoff).setText("");
        }
    }

    /**
     * Rebuilds the modes and charges from stored values. There is a single row, and its label
     * depends on enable_draw_upi. payment_images is not recreated here, so it gains one entry per
     * call, while its first entry, the one row 0 reads, stays "bank".
     */
    void setupSpinner() {
        payment_modes = new ArrayList<>();
        payment_charges = new ArrayList<>();

        if (getShared("enable_draw_upi").equals("Y")) {
            payment_modes.add("Bank + UPI (" + getShared("bank_service") + "% Service Charge)");
            payment_charges.add(getSharedDouble("bank_service"));
            payment_images.add("bank");
        } else {
            payment_modes.add("Bank (" + getShared("acc_number") + ") - " + getShared("bank_service") + "% Service Charge");
            payment_charges.add(getSharedDouble("bank_service"));
            payment_images.add("bank");
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, payment_modes);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp(R.id.category).setAdapter(spinnerArrayAdapter);

        // A change of selection recomputes the fee at the new row's rate. The spinner's initial
        // selection also fires this listener.
        sp(R.id.category).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calculateInterest();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //Volley Bank Details
    void Volley_Bank() {
        // Fetches the user's saved payout details and reads the reply as a JSON array whose first
        // element holds the fields. Each optional field is stored in its own try, so one missing
        // key does not skip the others. acc_phone has no try of its own, so if it is missing the
        // block ends after the earlier keys are saved.
        String myURL = getShared(SECURED_HOST) + "bankDetails.php?a=" + getShared(USER_PHONE);
        StringRequest request = new StringRequest(Request.Method.GET, myURL, response -> {
            try {
                JsonObject json = new JsonParser().parse(response).getAsJsonArray().get(0).getAsJsonObject();
                try {
                    putShared("acc_number", json.get("acc_number").getAsString());
                } catch (Exception e) {
                }
                try {
                    putShared("acc_holder", json.get("acc_holder").getAsString());
                } catch (Exception e) {
                }
                try {
                    putShared("acc_bank", json.get("acc_bank").getAsString());
                } catch (Exception e) {
                }
                try {
                    putShared("acc_ifsc", json.get("acc_ifsc").getAsString());
                } catch (Exception e) {
                }
                try {
                    putShared("acc_city", json.get("acc_city").getAsString());
                } catch (Exception e) {
                }
                try {
                    putShared("acc_pin", json.get("acc_pin").getAsString());
                } catch (Exception e) {
                }
                try {
                    putShared("acc_paytm", json.get("paytm").getAsString());
                } catch (Exception e) {
                }
                try {
                    putShared("acc_gpay", json.get("gpay").getAsString());
                } catch (Exception e) {
                }
                try {
                    putShared("acc_phonepe", json.get("phonepe").getAsString());
                } catch (Exception e) {
                }
                putShared("acc_phone", json.get("acc_phone").getAsString());
            } catch (Exception e) {
            }

            // An empty acc_pin means no bank details exist, and the user is sent to the bank form.
            // If parsing failed, these checks still see the values stored on earlier runs.
            if (getShared("acc_pin").isEmpty()) {
                sendToast(getString(R.string.Please_add_bank_details));
                startActivityFade(Amount_Bank.class);
            } else if (getShared("enable_draw_upi").equals("Y") && (getShared("acc_paytm") + getShared("acc_gpay") + getShared("acc_phonepe")).isEmpty()) {
                sendToast(getString(R.string.Please_add_bank_details));
                startActivityFade(Amount_Bank.class);
            } else {
                // Building the spinner again puts the freshly stored account number into its
                // label.
                setupSpinner();
            }
        }, error -> sendToast(getString(R.string.Network_Error)));
        mRequestQueue.add(request);

    }

    //Volley Withdraw
    void Volley_Withdraw() {
        // Builds a summary of the payout details with <br> separators. It is sent URL-encoded
        // together with the fee-inclusive total_withdraw.
        String bank_info = "Acc No : " + getShared("acc_number") + ",<br>Acc Name : " + getShared("acc_holder") + ",<br>IFSC Code : " + getShared("acc_ifsc") + ",<br>City : " + getShared("acc_city") + ",<br>Pin Code : " + getShared("acc_pin") + ",<br>Phone : " + getShared("acc_phone");
        String paytm_info = "Paytm : " + getShared("acc_paytm");
        String gpay_info = "Gpay : " + getShared("acc_gpay");
        String phone_pe_info = "Phonepe : " + getShared("acc_phonepe");

        // The array has one element in either case and is indexed by spinner position, which
        // matches the single row that setupSpinner produces.
        String[] sender_info = getShared("enable_draw_upi").equals("Y") ? new String[]{bank_info + "<br>" + paytm_info + "<br>" + gpay_info + "<br>" + phone_pe_info} : new String[]{bank_info};
        int selectedPos = sp(R.id.category).getSelectedItemPosition();
        // Example: a typed amount of 1000 with a 2% fee sends b=1020.0, and the summary ends with
        // Nett Amt : 1000.
        String senderInfo = sender_info[selectedPos] + ",<br>Nett Amt : " + user_entered_amt;

        String myURL = getShared(SECURED_HOST) + "Withdraw.php?a=" + getShared(USER_PHONE) + "&b=" + total_withdraw + "&c=" + Uri.encode(senderInfo);
        StringRequest request = new StringRequest(Request.Method.GET, myURL, response -> {
            try {
                // The button is enabled again before parsing, so it comes back whatever the reply
                // contains.
                findViewById(R.id.pay).setEnabled(true);
                JSONObject responseObject = new JSONObject(new JSONTokener(response));
                if (responseObject.get("status").toString().equals("true")) {
                    sendToast(getString(R.string.Request_Taken_Succesfully));
                    putShared("success_head", getString(R.string.Withdraw_Request_Taken_1));
                    putShared("success_subhead", getString(R.string.Withdraw_Request_Taken_2));
                    // The server's balance replaces the cached value that the pay checks rely on.
                    putShared("Balance", responseObject.get("balance").toString());
                    putShared(genDate("yyyyMMddHHmm") + "_Dashboard", "");
                    sendPushNotification(AD_ALERTS, "Withdraw Request", getShared(USER_NAME) + " - ₹" + total_withdraw + " - GK");
                    startActivityFade(ScreenSuccess.class);
                } else sendToast(responseObject.get("status").toString());
            } catch (Exception e) {
                // Any parse failure, including a success reply that has no balance, shows a server
                // error. The button has already been enabled again by then.
                sendToast(getString(R.string.Server_Error));
            }
        }, error -> {
            // A network error also enables the button again, undoing the disable done in the pay
            // handler.
            findViewById(R.id.pay).setEnabled(true);
            sendToast(getString(R.string.Network_Error));
        });
        mRequestQueue.add(request);
    }

    @Override
    public void onBackPressed() {
        // Back always opens the home screen instead of returning to the previous screen.
        startActivityFade(Activity_Home.class);
    }
}
