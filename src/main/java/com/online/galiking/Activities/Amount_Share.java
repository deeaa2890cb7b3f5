/*
 * Lets the user move wallet points to another account identified by a ten-digit phone number.
 * Typing the tenth digit into the phone field starts a Volley lookup, and the name it returns
 * fills the read-only name view. The share button then checks the amount, the balance, the phone,
 * the name and the confirmation box before it runs a prepared OkHttp request. The tap handler and
 * that request share the fields pointsToShare, recipientPhone and recipientName, so the tap must
 * set them before the request runs. When the server returns a true status, the new balance and the
 * success texts are saved and the success screen opens.
 */
package com.online.galiking.Activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.online.galiking.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Amount_Share extends Activity_Helper {
    /**
     * The share button copies form values into these fields, and the watcher records lookupPhone.
     * The background request and Volley_FindUser read them when they run, not when they are
     * created.
     */
    String pointsToShare = "", recipientPhone = "", recipientName = "", lookupPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_amount_share);
        viewStub.inflate();
        setup_sidemenu();
        setBottomBar(0);

        // The deposit shortcuts stay visible only when the stored flag is exactly "Y". Any other
        // value, including empty, hides them.
        if (!getShared("enable_dep_qr").equals("Y")) {
            findViewById(R.id.depositqr).setVisibility(View.GONE);
        }
        if (!getShared("enable_dep_upi").equals("Y")) {
            findViewById(R.id.deposit).setVisibility(View.GONE);
        }

        tv(R.id.trouble).setText(Html.fromHtml(getShared("sharepoints")));
        tv(R.id.avamt).setText(Html.fromHtml(getString(R.string.Current_Balance) + " <b>₹" + getShared("Balance")));
        tv(R.id.send).setText(Html.fromHtml(getString(R.string.Any_Issues) + " <font color=#ff1100>" + getString(R.string.Contact_Us)));

        EditText col1 = findViewById(R.id.col1), col2 = findViewById(R.id.col2);
        TextView col3 = findViewById(R.id.col3);
        CheckBox tandc_box = findViewById(R.id.checkBox);

        col1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Copies the typed amount onto the pay label on every edit. No number check
                // happens here, so any text is shown as typed.
                try {
                    tv(R.id.pay).setText(Html.fromHtml("Share ₹" + editable));
                } catch (Exception e) {
                }
            }
        });

        col2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit clears the looked-up name, so a name found for an earlier number
                // cannot stay attached to a changed one. The share button treats an empty name as
                // not yet found.
                col3.setText("");
                // The lookup fires only when the text is exactly ten characters long. Pasting
                // eleven or more characters clears the name without starting a new lookup.
                if (editable.toString().length() == 10) {
                    lookupPhone = editable.toString();
                    Volley_FindUser();
                }
            }
        });

        col3.setOnClickListener(v -> {
            // The name view cannot be edited, so a tap only explains itself. The message depends
            // on whether a lookup has filled the view yet.
            String text = col3.getText().toString().isEmpty() ? getString(R.string.Enter_phone_number_to_identify_user) : getString(R.string.This_field_is_not_editable);
            sendToast(text);
        });

        // This thread is built once but never started directly. The share button wraps it in a new
        // Thread, so each tap gets a fresh thread that runs this body. The URL is assembled inside
        // the body, so it uses the field values set by that tap.
        Thread thread = new Thread(() -> {
            OkHttpClient client = new OkHttpClient();
            String myURL = getShared(SECURED_HOST) + "sharePoints.php?a=" + getShared(USER_PHONE) + "&b=" + getShared(USER_NAME) + "&c=" + pointsToShare + "&d=" + recipientPhone;
            Request request = new Request.Builder().url(myURL).build();

            // enqueue runs the call off the main thread, and OkHttp calls back on one of its own
            // worker threads. That is why the result handling is posted with runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    // Responses without a success HTTP code skip all of the handling below.
                    if (response.isSuccessful()) {
                        runOnUiThread(() -> {
                            try {
                                final String myResponse = response.body().string();
                                JSONObject responseObject = new JSONObject(new JSONTokener(myResponse));
                                // The status field also carries the message. The literal string
                                // true means success, and any other value is shown as a toast.
                                if (responseObject.get("status").toString().equals("true")) {
                                    putShared("Balance", responseObject.get("balance").toString());
                                    putShared("success_head", getString(R.string.Points_Sent_1));
                                    // Example: sharing 50 builds a subheading from "50", the
                                    // second string resource and the name that the lookup filled
                                    // in.
                                    putShared("success_subhead", pointsToShare + getString(R.string.Points_Sent_2) + recipientName);
                                    startActivityFade(ScreenSuccess.class);
                                } else {
                                    sendToast(responseObject.get("status").toString());
                                }
                            } catch (Exception e) {
                            }
                        });
                    }
                }
            });
        });

        findViewById(R.id.send).setOnClickListener(v -> findViewById(R.id.contactus).performClick());

        View shareButton = tv(R.id.share);
        shareButton.setOnClickListener(v -> {
            try {
                pointsToShare = col1.getText().toString();
                recipientPhone = col2.getText().toString();
                recipientName = col3.getText().toString();

                // An empty or non-numeric amount makes parseInt throw, and the outer catch ends
                // the tap silently. Zero and negative amounts are stopped here.
                if (Integer.parseInt(pointsToShare) < 1) {
                    col1.setError(getString(R.string.Please_Enter_Valid_Amount));
                    col1.requestFocus();
                    return;
                }

                // Example: with a stored balance of "120", an amount of 150 fails this check and
                // shows 120 as the available figure.
                int balance = Integer.parseInt(getShared("Balance", "0"));
                if (Integer.parseInt(pointsToShare) > balance) {
                    col1.setError("Insufficient Balance, Available : " + getShared("Balance", "0"));
                    col1.requestFocus();
                    return;
                }

                // This checks only that the phone is exactly ten characters long; it does not
                // check that they are digits.
                if (recipientPhone.length() != 10) {
                    col2.setError(getString(R.string.Please_Enter_Valid_Number));
                    col2.requestFocus();
                    return;
                }

                // Compares the text with the user's own stored phone so points cannot be sent to
                // the same account.
                if (recipientPhone.equals(getShared(USER_PHONE, "0"))) {
                    col2.setError(getString(R.string.Cant_Share_to_Yourself));
                    col2.requestFocus();
                    return;
                }

                // An empty name means the lookup has not finished or did not find the user. The
                // tap starts another lookup for lookupPhone, the last ten-character value the
                // watcher saw, and stops without sending.
                if (recipientName.isEmpty()) {
                    Volley_FindUser();
                    sendToast(getString(R.string.Finding_User));
                    return;
                }

                // The box must be ticked as the user's confirmation that the looked-up name is the
                // intended recipient.
                if (!tandc_box.isChecked()) {
                    sendToast(getString(R.string.Please_verify_whether_you_are_sending_points_to_right_person));
                    return;
                }

                sendToast(getString(R.string.Sharing_Points));
                new Thread(thread).start();
            } catch (Exception e) {
            }
        });
    }

    /**
     * Asks the server who owns lookupPhone. A true status writes the returned name into the name
     * view, which the share button needs to be non-empty. Any other status is shown as a toast,
     * and a network error shows a generic message.
     */
    void Volley_FindUser() {
        String myURL = getShared(SECURED_HOST) + "findFriend.php?a=" + lookupPhone;
        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, myURL, response -> {
            try {
                JSONObject responseObject = new JSONObject(new JSONTokener(response));
                if (responseObject.get("status").toString().equals("true")) {
                    sendToast(responseObject.get("name").toString());
                    tv(R.id.col3).setText(responseObject.get("name").toString());
                } else {
                    sendToast(responseObject.get("status").toString());
                }
            } catch (Exception e) {
            }
        }, error -> sendToast(getString(R.string.Network_Error)));
        mRequestQueue.add(request);
    }

    @Override
    public void onBackPressed() {
        // Back always opens the home screen instead of returning to the previous screen.
        startActivityFade(Activity_Home.class);
    }
}
