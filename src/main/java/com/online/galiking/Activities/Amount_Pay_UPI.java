package com.online.galiking.Activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

public class Amount_Pay_UPI extends Activity_Helper {
    /**
     * Whole-rupee amount taken from the field when pay is tapped; AddPoint uses it only in the
     * admin push message, which therefore shows the gross amount rather than the credited one.
     */
    int user_entered;
    /**
     * upi_ids and upi_sums are parallel lists from "UPIIDs", active_upi_ids and active_upi_sums
     * are parallel lists from "upiID", and upi_names and upi_packages are parallel lists from
     * "upiapps", so one index addresses the matching entries of each pair.
     */
    List<String> upi_names = new ArrayList<>(), upi_packages = new ArrayList<>(), upi_ids = new ArrayList<>(), active_upi_ids = new ArrayList<>();
    List<Integer> upi_sums = new ArrayList<>(), active_upi_sums = new ArrayList<>();
    String Selected_UPIID;
    /**
     * Amount after the service charge, set by calculateInterest and sent to the server by
     * AddPoint.
     */
    double credit_amt;
    /**
     * Raw reply string from the UPI app, appended as-is to the deposit URL.
     */
    String reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_amount_deposit_upi);
        viewStub.inflate();
        setup_sidemenu();
        setBottomBar(3);

        try {
            // "UPIIDs" holds a JSON array of objects with "upiid" and "sum"; a parse failure skips
            // the rest of this block, leaving both the active lists and the selection unset.
            JsonArray jsonArray = new JsonParser().parse(getShared("UPIIDs")).getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject object = jsonArray.get(i).getAsJsonObject();
                upi_ids.add(object.get("upiid").getAsString());
                upi_sums.add(object.get("sum").getAsInt());
            }
            // "upiID" is a semicolon-separated list of active IDs; an active ID with no entry in
            // "UPIIDs" gets a sum of 0, so it wins the selection below.
            for (String upiid : getShared("upiID").split(";")) {
                active_upi_ids.add(upiid);
                if (upi_ids.contains(upiid)) {
                    active_upi_sums.add(upi_sums.get(upi_ids.indexOf(upiid)));
                } else {
                    active_upi_sums.add(0);
                }
            }
            // Pick the active UPI ID with the lowest sum
            Selected_UPIID = active_upi_ids.get(0);
            int lowest = active_upi_sums.get(0);
            // Strict less-than keeps the earlier ID on a tie; for example, active "a;b" with sums
            // 300 and 300 selects "a", while sums 300 and 0 select "b".
            for (int i = 0; i < active_upi_ids.size(); i++) {
                if (active_upi_sums.get(i) < lowest) {
                    lowest = active_upi_sums.get(i);
                    Selected_UPIID = active_upi_ids.get(i);
                }
            }
        } catch (Exception e) {
        }
        try {
            // Each entry is "name-package"; an entry without a dash throws on split[1], which
            // stops parsing but keeps the entries already added.
            for (String upiapp : getShared("upiapps").split(";")) {
                String[] split = upiapp.split("-");
                upi_names.add(split[0]);
                upi_packages.add(split[1]);
            }
        } catch (Exception e) {

        }

        if (!getShared("enable_dep_qr").equals("Y"))
            findViewById(R.id.depositqr).setVisibility(View.GONE);
        if (!getShared("enable_dep_upi").equals("Y")) {
            findViewById(R.id.deposit).setVisibility(View.GONE);
            // With UPI deposits switched off the screen hands over straight to the QR deposit
            // screen.
            startActivityFade(Amount_Pay_QR.class);
        }
        if (getShared("telegram").isEmpty())
            findViewById(R.id.telegram).setVisibility(View.GONE);
        tv(R.id.avamt).setText(Html.fromHtml(getString(R.string.Current_Balance) + " <b>₹" + getShared("Balance")));
        tv(R.id.timings).setText(getString(R.string.Deposit_Time) + " " + intime(getShared("deposit_start_upi")) + " - " + intime(getShared("deposit_end_upi")));
        tv(R.id.trouble).setText(Html.fromHtml(getShared("addpointonline")));
        tv(R.id.telegraminfo).setText(Html.fromHtml(getShared("telegraminfo")));
        tv(R.id.send).setText(Html.fromHtml(getString(R.string.Any_Issues) + " <font color=#ff1100>" + getString(R.string.Contact_Us)));
        tv(R.id.upiid).setText(Html.fromHtml("UPI ID : <b>" + getShared("CopyUPI")));
        findViewById(R.id.telegramjoin).setOnClickListener(v -> gotoUrl(getShared("telegram") + getShared(USER_PHONE)));
        findViewById(R.id.copy).setOnClickListener(v -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("label", getShared("CopyUPI")));
                sendToast(getString(R.string.UPI_ID_Copied_Succesfully));
            } catch (Exception e) {
            }
        });
        // The watcher recalculates the charge text on every edit, including the amount prefilled
        // from the intent at the end of onCreate.
        EditText amt = findViewById(R.id.amt);
        amt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateInterest();
            }
        });
        findViewById(R.id.send).setOnClickListener(v -> findViewById(R.id.contactus).performClick());
        findViewById(R.id.pay).setOnClickListener(v -> {
            try {
                user_entered = Integer.parseInt(amt.getText().toString());
                // A non-numeric or empty field makes parseInt throw, and the catch below swallows
                // it, so the tap does nothing.
                if (user_entered < getSharedInt("minAddAmount")) {
                    amt.setError("Minimum Add : " + getShared("minAddAmount"));
                    amt.requestFocus();
                    return;
                }
                // Amounts between the overall minimum and the UPI minimum go to the QR screen with
                // the amount passed as the "amt" extra.
                if (user_entered < getSharedInt("minUPIAdd")) {
                    sendToast("Minimum UPI Payment is " + getSharedInt("minUPIAdd") + ", Anyways you can pay with QR");
                    startActivityFade(new Intent(this, Amount_Pay_QR.class).putExtra("amt", "" + user_entered));
                    return;
                }
                dialog_payment();
            } catch (Exception e) {

            }
        });
        findViewById(R.id.howto).setOnClickListener(v -> {
            gotoUrl(getShared("How_Deposit_UPI"));
        });
        // This listener replaces the pay listener set above, so outside the UPI deposit window the
        // button only shows the allowed hours; it must run after that assignment.
        if (!inbetween_time(getShared("deposit_start_upi"), getShared("deposit_end_upi"), genDate("HH:mm:ss"))) {
            findViewById(R.id.pay).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray)));
            findViewById(R.id.pay).setOnClickListener(v -> {
                sendToast(getString(R.string.Deposit_Time) + intime(getShared("deposit_start_upi")) + " - " + intime(getShared("deposit_end_upi")));
            });
        }
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Setting the text fires the watcher, so the pay label and charge line are filled
                // for a prefilled amount.
                amt.setText(bundle.getString("amt"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * The charge applies only below 1000; otherwise service stays 0. For 500 with
     * "deposit_service" of 2, credit_amt is 500 - 500*2/100 = 490.0 and the line reads "You will
     * add ₹490.0 (2.0% Charge for <1000)"; for 1500 it reads "You will add ₹1500.0 (0.0% Service
     * Charge)".
     */
    void calculateInterest() {
        try {
            int amt = Integer.parseInt(edt(R.id.amt).getText().toString());
            double service = 0;
            String type = "% Service Charge)";
            if(amt<1000){
                service=getSharedDouble("deposit_service");
                type = "% Charge for <1000)";
            }
            credit_amt = amt - ((double) amt * service / (double) 100);
            tv(R.id.pay).setText(Html.fromHtml("Pay ₹" + amt));
            tv(R.id.cutoff).setText("You will add ₹" + credit_amt + " (" + service + type);
        } catch (Exception e) {
            // An empty or non-numeric field resets the button label and clears the charge line.
            tv(R.id.pay).setText(getString(R.string.Pay));
            tv(R.id.cutoff).setText("");
        }
    }

    /**
     * Shows a bottom sheet with twelve fixed app slots; only slots up to the number of configured
     * apps are made visible and wired to payusingUPI.
     */
    public void dialog_payment() {
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setContentView(R.layout.dialog_payment_selectapp);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetDialog.show();
        TextView[] textViews = {tv(bottomSheetDialog.findViewById(R.id.upi_txt1)), tv(bottomSheetDialog.findViewById(R.id.upi_txt2)),
                tv(bottomSheetDialog.findViewById(R.id.upi_txt3)), tv(bottomSheetDialog.findViewById(R.id.upi_txt4)),
                tv(bottomSheetDialog.findViewById(R.id.upi_txt5)), tv(bottomSheetDialog.findViewById(R.id.upi_txt6)),
                tv(bottomSheetDialog.findViewById(R.id.upi_txt7)), tv(bottomSheetDialog.findViewById(R.id.upi_txt8)),
                tv(bottomSheetDialog.findViewById(R.id.upi_txt9)), tv(bottomSheetDialog.findViewById(R.id.upi_txt10)),
                tv(bottomSheetDialog.findViewById(R.id.upi_txt11)), tv(bottomSheetDialog.findViewById(R.id.upi_txt12))};
        ImageView[] imgView = {imv(bottomSheetDialog.findViewById(R.id.upi_ic1)), imv(bottomSheetDialog.findViewById(R.id.upi_ic2)),
                imv(bottomSheetDialog.findViewById(R.id.upi_ic3)), imv(bottomSheetDialog.findViewById(R.id.upi_ic4)),
                imv(bottomSheetDialog.findViewById(R.id.upi_ic5)), imv(bottomSheetDialog.findViewById(R.id.upi_ic6)),
                imv(bottomSheetDialog.findViewById(R.id.upi_ic7)), imv(bottomSheetDialog.findViewById(R.id.upi_ic8)),
                imv(bottomSheetDialog.findViewById(R.id.upi_ic9)), imv(bottomSheetDialog.findViewById(R.id.upi_ic10)),
                imv(bottomSheetDialog.findViewById(R.id.upi_ic11)), imv(bottomSheetDialog.findViewById(R.id.upi_ic12))};
        LinearLayout[] layouts = {ll(bottomSheetDialog.findViewById(R.id.upiapp1)), ll(bottomSheetDialog.findViewById(R.id.upiapp2)),
                ll(bottomSheetDialog.findViewById(R.id.upiapp3)), ll(bottomSheetDialog.findViewById(R.id.upiapp4)),
                ll(bottomSheetDialog.findViewById(R.id.upiapp5)), ll(bottomSheetDialog.findViewById(R.id.upiapp6)),
                ll(bottomSheetDialog.findViewById(R.id.upiapp7)), ll(bottomSheetDialog.findViewById(R.id.upiapp8)),
                ll(bottomSheetDialog.findViewById(R.id.upiapp9)), ll(bottomSheetDialog.findViewById(R.id.upiapp10)),
                ll(bottomSheetDialog.findViewById(R.id.upiapp11)), ll(bottomSheetDialog.findViewById(R.id.upiapp12))};
        // Relies on upi_names having at most twelve entries, one per slot.
        for (int i = 0; i < upi_names.size(); i++) {
            layouts[i].setVisibility(View.VISIBLE);
            textViews[i].setText(upi_names.get(i));
            try {
                // The icon is looked up by name, so "Google Pay" maps to drawable "app_googlepay";
                // getIdentifier returns 0 when no such drawable exists.
                int logo = getResources().getIdentifier("app_" + upi_names.get(i).replace(" ", "").toLowerCase(), "drawable", getPackageName());
                imgView[i].setImageResource(logo);
            } catch (Exception e) {
            }
            int finalI = i;
            layouts[i].setOnClickListener(v -> {
                bottomSheetDialog.dismiss();
                payusingUPI(finalI);
            });
        }
    }

    void payusingUPI(int index) {
        try {
            // The payee is Selected_UPIID, the note is the user's name, the amount is the raw
            // field text, and the transaction reference is the current time such as
            // "20240101_120000".
            Uri uri = Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", Selected_UPIID)
                    .appendQueryParameter("pn", getResources().getString(R.string.app_name))
                    .appendQueryParameter("tn", getShared(USER_NAME))
                    .appendQueryParameter("am", edt(R.id.amt).getText().toString())
                    .appendQueryParameter("mc", "5045")
                    .appendQueryParameter("tr", genDate("yyyyMMdd_HHmmss"))
                    .appendQueryParameter("cu", "INR")
                    .build();
            Intent payIntent = new Intent(Intent.ACTION_VIEW, uri);
            // The chosen app name is stored so AddPoint can report which app was used.
            putShared("upiapp", upi_names.get(index));
            // Limiting the intent to one package means the chooser offers only that app, or
            // nothing if it is not installed.
            payIntent.setPackage(upi_packages.get(index));
            Intent chooser = Intent.createChooser(payIntent, "pay with");
            if (null != chooser.resolveActivity(getPackageManager())) {
                // Request code 0 is the only one handled in onActivityResult.
                startActivityForResult(chooser, 0);
            } else {
                sendToast(getString(R.string.Open_App_Failed));
            }
        } catch (Exception e) {
            sendToast(e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    String txnstatus = "";
                    try {
                        // A null data intent or a missing "response" extra makes the steps below
                        // throw, and the catch treats that as declined.
                        reference = data.getStringExtra("response");
                        // The UPI app's response is a query string; read its status parameter
                        if (Uri.parse((getShared(SECURED_HOST) + "addPoints.php?a=1&" + reference).toLowerCase()).getQueryParameter("status").equalsIgnoreCase("SUCCESS")) {
                            txnstatus = getString(R.string.Transaction_Succesful);
                            sendToast(txnstatus);
                            // The network report runs off the UI thread; AddPoint reads
                            // credit_amt, Selected_UPIID and reference, so these must still hold
                            // this payment's values.
                            new Thread(new AddPoint()).start();
                        } else {
                            txnstatus = getString(R.string.Transaction_Declined_By_Application);
                            sendToast(txnstatus);
                        }
                    } catch (Exception e) {
                        txnstatus = getString(R.string.Transaction_Declined_By_Application);
                        sendToast(txnstatus);
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    sendToast(getString(R.string.Payment_Terminated));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always opens the home screen instead of returning to the previous one.
        startActivityFade(Activity_Home.class);
    }

    /**
     * Sends the deposit to the server and applies the result; it is started only after the UPI app
     * reports SUCCESS.
     */
    public class AddPoint implements Runnable {
        @Override
        public void run() {
            OkHttpClient client = new OkHttpClient();

            // Parameters are the user's phone, the stored app name, the net credited amount and
            // the payee ID, followed by the UPI app's reply appended unchanged as extra query
            // parameters.
            String depositUrl = getShared(SECURED_HOST) + "Deposit.php?a=" + getShared(USER_PHONE) + "&b=" + getShared("upiapp") + "&c=" + credit_amt + "&d=" + Selected_UPIID + "&" + reference;
            Request request = new Request.Builder()
                    .url(depositUrl)
                    .build();
            // enqueue runs the call on OkHttp's own threads, so the callbacks below are not on the
            // UI thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the callback thread, since reading it may block, and
                    // only the parsed result is handled on the UI thread.
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        runOnUiThread(() -> {
                            try {
                                JSONObject jsonObject = new JSONObject(new JSONTokener(body));
                                // Only a "status" of "true" counts as success; any other value is
                                // shown to the user as a toast.
                                if (jsonObject.get("status").toString().equals("true")) {
                                    Send_Notification(getApplicationContext(), getString(R.string.Recharge_done_Succesfully), credit_amt + getString(R.string.Points_Added));
                                    putShared("success_head", getString(R.string.Recharge_Success));
                                    putShared("success_subhead", getString(R.string.Made_Payment));
                                    // The balance returned by the server replaces the stored one,
                                    // so later screens show the updated amount.
                                    putShared("Balance", jsonObject.get("balance").toString());
                                    // Stores an empty value under a key built from the current
                                    // minute, for example "202401011200_Dashboard".
                                    putShared(genDate("yyyyMMddHHmm") + "_Dashboard", "");
                                    sendPushNotification(AD_ALERTS, "Recharge Succesfull", getShared(USER_NAME) + " - ₹" + user_entered + " - " + getShared("upiapp") + " - GK (UPI)");
                                    startActivityFade(ScreenSuccess.class);
                                } else {
                                    sendToast(jsonObject.get("status").toString());
                                }
                            } catch (Exception e) {
                                sendToast(getString(R.string.Server_Error));
                            }
                        });
                    } else response.close();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures only show a toast; the deposit is not retried.
                    runOnUiThread(() -> sendToast(getString(R.string.Network_Error)));
                }
            });
        }
    }

}
