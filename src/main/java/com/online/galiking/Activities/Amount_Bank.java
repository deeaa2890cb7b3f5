/*
 * Lets the user edit payout bank and wallet details. Fields are prefilled from shared preferences.
 * The save handler checks the login password and minimum field lengths, writes every field back to
 * preferences, and then Volley_Bank_Update sends the stored values to the server. Because the
 * request reads preferences rather than the fields, the putShared calls must run before it.
 */
package com.online.galiking.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewStub;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.online.galiking.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Amount_Bank extends Activity_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page body is inflated into the include_layout stub before any of its fields are
        // looked up.
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_amount_bank);
        viewStub.inflate();
        setup_sidemenu();
        setBottomBar(0);

        tv(R.id.trouble).setText(getShared("bankdetails"));

        // The UPI section stays in its layout default unless the flag is exactly "Y".
        if(getShared("enable_draw_upi").equals("Y")){
            findViewById(R.id.upienable).setVisibility(View.VISIBLE);
        }

        edt(R.id.acc_number).setText(getShared("acc_number"));
        edt(R.id.acc_holder).setText(getShared("acc_holder"));
        edt(R.id.acc_pin).setText(getShared("acc_pin"));
        edt(R.id.acc_city).setText(getShared("acc_city"));
        edt(R.id.acc_ifsc).setText(getShared("acc_ifsc"));
        // Uppercases IFSC input as it is typed; setFilters replaces any filters already on the
        // field.
        edt(R.id.acc_ifsc).setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        edt(R.id.acc_phone).setText(getShared("acc_phone"));
        edt(R.id.paytm).setText(getShared("acc_paytm"));
        edt(R.id.gpay).setText(getShared("acc_gpay"));
        edt(R.id.phonepe).setText(getShared("acc_phonepe"));

        findViewById(R.id.save).setOnClickListener(v -> {

            // Save is refused unless the typed text matches the stored password exactly.
            if (!edt(R.id.col1).getText().toString().equals(getShared(USER_PASSWORD)))
            {
                edt(R.id.col1).setError(getString(R.string.Incorrect_Password));
                edt(R.id.col1).requestFocus();
                return;
            }
            // Checks run in field order and stop at the first failure, which gets the error and
            // focus. Only lengths are tested, so a 4-character holder name fails while any 5
            // characters pass.
            if (edt(R.id.acc_holder).getText().toString().length() < 5)
            {
                edt(R.id.acc_holder).setError(getString(R.string.Required));
                edt(R.id.acc_holder).requestFocus();
                return;
            }

            if (edt(R.id.acc_number).getText().toString().length() < 10)
            {
                edt(R.id.acc_number).setError(getString(R.string.Required));
                edt(R.id.acc_number).requestFocus();
                return;
            }

            if (edt(R.id.acc_ifsc).getText().toString().length() < 6)
            {
                edt(R.id.acc_ifsc).setError(getString(R.string.Required));
                edt(R.id.acc_ifsc).requestFocus();
                return;
            }

            if (edt(R.id.acc_city).getText().toString().length() < 3)
            {
                edt(R.id.acc_city).setError(getString(R.string.Required));
                edt(R.id.acc_city).requestFocus();
                return;
            }

            if (edt(R.id.acc_pin).getText().toString().length() < 6)
            {
                edt(R.id.acc_pin).setError(getString(R.string.Required));
                edt(R.id.acc_pin).requestFocus();
                return;
            }

            if (edt(R.id.acc_phone).getText().toString().length() < 10)
            {
                edt(R.id.acc_phone).setError(getString(R.string.Required));
                edt(R.id.acc_phone).requestFocus();
                return;
            }

            // Values are stored locally before the request, so they stay saved even when the
            // server call fails.
            putShared("acc_number",edt(R.id.acc_number).getText().toString());
            putShared("acc_holder",edt(R.id.acc_holder).getText().toString());
            putShared("acc_city",edt(R.id.acc_city).getText().toString());
            putShared("acc_pin",edt(R.id.acc_pin).getText().toString());
            putShared("acc_ifsc",edt(R.id.acc_ifsc).getText().toString());
            putShared("acc_phone",edt(R.id.acc_phone).getText().toString());
            putShared("acc_paytm",edt(R.id.paytm).getText().toString());
            putShared("acc_gpay",edt(R.id.gpay).getText().toString());
            putShared("acc_phonepe",edt(R.id.phonepe).getText().toString());

            Volley_Bank_Update();

        });

    }

    /**
     * Builds a GET request with parameters a to k taken from preferences. acc_bank is sent but not
     * edited on this screen, and the phone in a is not URI-encoded. A "status" equal to the
     * literal string "true" means success and returns home; any other status text is shown as a
     * toast.
     */
    void Volley_Bank_Update() {

        // The label shows Saving while the request is pending; both callbacks restore it.
        tv(R.id.save).setText(getString(R.string.Saving));
        String url = getShared(SECURED_HOST)+"bankDetailsUpdate.php?a="+getShared(USER_PHONE)+"&b="+Uri.encode(getShared("acc_number"))+"&c="+Uri.encode(getShared("acc_holder"))+"&d="+Uri.encode(getShared("acc_bank"))+"&e="+Uri.encode(getShared("acc_ifsc"))+"&f="+Uri.encode(getShared("acc_paytm"))+"&g="+Uri.encode(getShared("acc_gpay"))+"&h="+Uri.encode(getShared("acc_phonepe"))+"&i="+Uri.encode(getShared("acc_phone"))+"&j="+Uri.encode(getShared("acc_city"))+"&k="+Uri.encode(getShared("acc_pin"));

        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                tv(R.id.save).setText(getString(R.string.Save));
                JSONObject data = new JSONObject(new JSONTokener(response));
                if (data.getString("status").equals("true")) {
                    sendToast(getString(R.string.Updated_Succesfully));
                    startActivityFade(Activity_Home.class);
                } else {
                    sendToast(data.getString("status"));
                }
            } catch (Exception e) {
                sendToast(getString(R.string.Server_Error));
            }
        }, volleyError -> {
            tv(R.id.save).setText(getString(R.string.Save));
            sendToast(getString(R.string.Network_Error));
        });
        mRequestQueue.add(mStringRequest);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the Setting screen rather than the previous activity.
        startActivityFade(Setting.class);
    }
}
