/*
 * Lets a user recover a forgotten password. The recover button checks for a non-empty username and
 * a phone of exactly 10 characters, gets a device identifier from getIMEIDeviceId, and only then
 * calls Volley_Recover. Volley_Recover sends all three values to the server in a GET request. The
 * fields username, phone and imei are shared between the click handler, which fills them, and
 * Volley_Recover, which reads them, so they must be set before the request is built. A "true"
 * status swaps the send section for one showing the returned password; any other status text is
 * shown in a popup.
 */
package com.online.galiking.Activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.online.galiking.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Account_Recover extends Activity_Helper {

    String username="";
    String phone="";
    String imei="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_recover);

        getWindow().setStatusBarColor(getResources().getColor(R.color.White_Dark));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.White_Dark));

        EditText et1=findViewById(R.id.col1);
        EditText et2=findViewById(R.id.col2);

        // Read once at start-up; the click handler reads it again just before sending, so this
        // value is replaced on each submit that passes the checks.
        imei=getIMEIDeviceId();

        findViewById(R.id.recover).setOnClickListener(v -> {
            try{
                username=et1.getText().toString();
                phone=et2.getText().toString();
                // Checks run in order and stop at the first failure, putting the error and focus
                // on that field: an empty username first, then a phone whose length is not exactly
                // 10.
                if(username.isEmpty()){
                    et1.setError(getString(R.string.Please_Enter_Username));
                    et1.requestFocus();
                }else if(phone.length()!=10){
                    et2.setError(getString(R.string.Please_Enter_Valid_Phone_Number));
                    et2.requestFocus();
                }else{
                    imei=getIMEIDeviceId();
                    // getIMEIDeviceId returns an empty string when READ_PHONE_STATE is not granted
                    // on API levels M to P, and then no request is sent; a null identifier makes
                    // isEmpty throw, and the surrounding catch discards it.
                    if(imei.isEmpty()){
                        sendToast("This device is not eligible for recover password");
                    }else{
                        // The button label is restored to "Recover" only in the failure paths of
                        // Volley_Recover; on success that section is hidden instead.
                        tv(R.id.recover).setText(getString(R.string.Please_wait));
                        Volley_Recover();
                    }
                }
            }catch (Exception ignored){}
        });

        findViewById(R.id.howto).setOnClickListener(v -> {
            gotoUrl(getShared("How_Recover"));
        });

    }//Oncreate

    void Volley_Recover(){
        // Username and phone are Uri-encoded, so "a b" is sent as "a%20b", while the device
        // identifier is appended as it is.
        String url = getShared(SECURED_HOST)+"RecoverPassword.php?"
                +"a="+Uri.encode(username)
                +"&b="+Uri.encode(phone)
                +"&c="+imei;

        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try{
                JSONObject object=new JSONObject(new JSONTokener(response));
                    // The status is compared as text, so only the exact string "true" counts as
                    // success; any other status value becomes the popup message.
                    if(object.get("status").toString().equals("true")){
                        findViewById(R.id.sendpart).setVisibility(View.GONE);
                        findViewById(R.id.passwordpart).setVisibility(View.VISIBLE);
                        tv(R.id.password).setText(object.get("password").toString());
                    }else{
                        Send_Popup("Error",object.get("status").toString(),"Thats OK",R.raw.alert,null);
                    }
            }catch (Exception ex){
                sendToast(getString(R.string.Server_Error));
                tv(R.id.recover).setText("Recover");
            }
        }, error -> {
            //Connection error
            sendToast(getString(R.string.Network_Error));
            tv(R.id.recover).setText("Recover");
        });
        // Only queues the request; the callbacks above run later, when the response or error
        // arrives.
        mRequestQueue.add(request);
    }

    /**
     * Picks an identifier by platform level. From Q on it returns ANDROID_ID. Below Q it first
     * needs READ_PHONE_STATE, checked from M on, and returns "" without it. It then uses getImei
     * on O and later or getDeviceId before O, and falls back to ANDROID_ID when getDeviceId gives
     * null.
     */
    public String getIMEIDeviceId() {
        String deviceId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
            }

            if (mTelephony.getDeviceId() != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = mTelephony.getImei();
                } else {
                    deviceId = mTelephony.getDeviceId();
                }
            } else {
                deviceId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        }

        return deviceId;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the sign-in screen is opened with the fade transition.
        startActivityFade(Account_Signin.class);
    }
}
