/*
 * Signs a user in with phone and password. onCreate makes sure an FCM value is stored, calling
 * generateFCM when the stored one is empty, and subscribes to the U_ALERTS topic. The login button
 * checks minimum lengths and calls Volley_Login. Volley_Login sends phone, password and the stored
 * FCM value in a GET request and expects a JSON array. A non-empty array means success: the first
 * object's fields are stored through putShared and Account_Splash is opened. Other buttons open
 * recovery, sign-up or a help link read through getShared.
 */
package com.online.galiking.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.BuildConfig;
import com.online.galiking.R;

public class Account_Signin extends Activity_Helper {

    String phone="";
    String password="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_signin);

        getWindow().setStatusBarColor(getResources().getColor(R.color.White_Dark));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.White_Dark));

        // The stored FCM value is sent as parameter c by Volley_Login, so it is requested here
        // before any login can happen.
        if(getShared(USER_FCM).isEmpty()) generateFCM();
        FirebaseMessaging.getInstance().subscribeToTopic(U_ALERTS);

        EditText et1=findViewById(R.id.col1);
        EditText et2=findViewById(R.id.col2);

        tv(R.id.signup).setText(Html.fromHtml(getString(R.string.Dont_have)+", <b>"+getString(R.string.Sign_Up)));

        tv(R.id.appversion).setText("App Version : "+BuildConfig.VERSION_NAME+" ("+BuildConfig.VERSION_CODE+")");

        findViewById(R.id.recover).setOnClickListener(v -> {
            startActivityFade(Account_Recover.class);
        });

        findViewById(R.id.signup).setOnClickListener(v -> {
            startActivityFade(Account_Signup.class);
        });

        findViewById(R.id.login).setOnClickListener(v -> {
            try{
                phone=et1.getText().toString();
                password=et2.getText().toString();
                // Only minimum lengths are checked here: at least 10 characters for the phone and
                // at least 4 for the password.
                if(phone.length()<10){
                    sendToast("Invalid Phone");
                }else if(password.length()<4){
                    sendToast("Invalid Password");
                }else {
                    Volley_Login(phone,password);
                }
            }catch (Exception e){ sendToast("Invalid Credentials"); }
        });

        findViewById(R.id.howto).setOnClickListener(v -> {
            gotoUrl(getShared("How_Sign_In"));
        });

    }//Oncreate


    void Volley_Login(String phone,String password){
        String url = getShared(SECURED_HOST)+"Signin.php?"
                +"a="+Uri.encode(phone)
                +"&b="+Uri.encode(password)
                +"&c="+getShared(USER_FCM);

        // The label is set to the waiting text before the request and reset in both the response
        // and error callbacks.
        tv(R.id.login).setText(getString(R.string.Please_wait));

        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try{
                tv(R.id.login).setText(getString(R.string.Sign_In));
                JsonParser parser = new JsonParser();
                // A response that is not a JSON array throws; the exception is ignored, and the
                // label has already been reset above.
                JsonArray rootArray = parser.parse(response).getAsJsonArray();

                // An empty array is the server's way of saying no account matched.
                if(!rootArray.isEmpty()){
                    JsonObject locObj = rootArray.get(0).getAsJsonObject();
                    // The same constants serve both as JSON field names in the response and as
                    // storage keys, so all four must be present or getAsString throws and sign-in
                    // silently stops.
                    putShared(USER_PHONE,locObj.get(USER_PHONE).getAsString());
                    putShared(USER_NAME,locObj.get(USER_NAME).getAsString());
                    putShared(USER_PASSWORD,locObj.get(USER_PASSWORD).getAsString());
                    putShared(USER_REFERRED_BY,locObj.get(USER_REFERRED_BY).getAsString());
                    sendToast(getString(R.string.Welcome_back)+" "+locObj.get(USER_NAME).getAsString());
                    startActivityFade(Account_Splash.class);
                }else{
                    sendToast("Incorrect Credentials");
                }
            }catch (Exception ignored){
            }
        }, error -> {
            // On a network error only the label is reset; no message is shown.
            tv(R.id.login).setText(getString(R.string.Sign_In));
        });
        mRequestQueue.add(request);
    }

}
