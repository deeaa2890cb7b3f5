/*
 * Registers a new account. The register button validates username, phone, password strength,
 * password confirmation, device identifier, referral and acceptance of the terms, in that order,
 * before calling Volley_Register. The fields username, phone, password, referral and imei are
 * filled by the click handler and read by Volley_Register to build a GET request. A "true" status
 * opens the sign-in screen; any other status text is shown in a popup. A generate button fills in
 * a random password that passes the strength checks, and other buttons show the terms, the privacy
 * page or a help link.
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
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.online.galiking.R;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Account_Signup extends Activity_Helper {

    String username="";
    String phone="";
    String password="";
    String cfrmpass="";
    String referral="";
    String imei="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_signup);

        getWindow().setStatusBarColor(getResources().getColor(R.color.White_Dark));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.White_Dark));

        EditText et1=findViewById(R.id.col1);
        EditText et2=findViewById(R.id.col2);
        EditText et3=findViewById(R.id.col3);
        EditText et4=findViewById(R.id.col4);
        EditText et5=findViewById(R.id.col5);
        CheckBox agree=findViewById(R.id.checkBox);

        // An initial read only; the identifier is read again just before registering.
        imei=getIMEIDeviceId();

        findViewById(R.id.cnt2).setOnClickListener(v -> {
            startActivityFadeNF(Info_Terms.class);
        });

        findViewById(R.id.cnt4).setOnClickListener(v -> {
            startActivityFadeNF(Info_Privacy.class);
        });

        // Builds a 10-character password: one digit, one letter, then eight characters from a
        // 64-symbol set. It therefore always meets the length, letter and digit checks below.
        findViewById(R.id.generate).setOnClickListener(v -> {
            String alph="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            String nums="0123456789";
            // 64 symbols: 10 digits, 52 letters, underscore and hyphen.
            String alphnum="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-";
            StringBuilder generatedPassword=new StringBuilder();
            //first character is a number
            int randInt = new SecureRandom().nextInt(nums.length());
            char randChar = nums.charAt(randInt);
            generatedPassword.append(randChar);
            //Second character is an alphabet
            randInt = new SecureRandom().nextInt(alph.length());
            randChar = alph.charAt(randInt);
            generatedPassword.append(randChar);
            //remaining 8 characters
            for(int i=0;i<8;i++){
                randInt = new SecureRandom().nextInt(alphnum.length());
                randChar = alphnum.charAt(randInt);
                generatedPassword.append(randChar);
            }
            // The confirm field is cleared, so the user must type the generated password again
            // before the match check passes.
            et3.setText(""+generatedPassword);
            et4.setText("");
        });

        findViewById(R.id.register).setOnClickListener(v -> {
            try{
                username=et1.getText().toString();
                phone=et2.getText().toString();
                password=et3.getText().toString();
                cfrmpass=et4.getText().toString();
                referral=et5.getText().toString();

                // The first failing check sets the error and focus on its field and stops the
                // rest.
                if(username.isEmpty()){
                    et1.setError(getString(R.string.Please_Enter_Username));
                    et1.requestFocus();
                }else if(phone.length()!=10){
                    et2.setError(getString(R.string.Please_Enter_Valid_Phone_Number));
                    et2.requestFocus();
                }else if(password.length()<8){
                    et3.setError(getString(R.string.Please_Enter_Strong_Password));
                    et3.requestFocus();
                }else if(!Pattern.compile("([a-zA-Z])").matcher(password).find()){
                    et3.setError(getString(R.string.Should_have_atleast_one_alphabet));
                    et3.requestFocus();
                }else if(!Pattern.compile("([0-9])").matcher(password).find()){
                    et3.setError(getString(R.string.Should_have_atleast_one_number));
                    et3.requestFocus();
                }else if(!cfrmpass.equals(password)){
                    et4.setError(getString(R.string.Passwords_Do_Not_Match));
                    et4.requestFocus();
                }else{
                    imei=getIMEIDeviceId();
                    // An empty identifier comes back when READ_PHONE_STATE is missing on API
                    // levels M to P; then registration is refused.
                    if(imei.isEmpty()){
                        sendToast("This device is not eligible for signup");
                    }else{
                        // Any referral shorter than 10 characters, including an empty one, is
                        // replaced by the fixed value "555555". Since the phone is exactly 10
                        // characters, the self-referral check below can only match a referral of
                        // 10 or more characters.
                        if(referral.length()<10){referral="555555";}
                        if(phone.equals(referral)){
                            edt(R.id.col5).requestFocus();
                            edt(R.id.col5).setError("Referral Cannot Be Yourself");
                            return;}
                        // Terms acceptance is checked last, so the popup appears only once every
                        // field is valid.
                        if(agree.isChecked()){
                            tv(R.id.register).setText(getString(R.string.Please_wait));
                            Volley_Register();
                        }else{
                            Send_Popup("Error","Accept Terms & Conditions","OK",R.raw.alert,null);
                        }
                    }
                }
            }catch (Exception ignored){}
        });

        findViewById(R.id.howto).setOnClickListener(v -> {
            gotoUrl(getShared("How_Register"));
        });

    }//Oncreate

    void Volley_Register(){
        // Every value except the device identifier is Uri-encoded; the referral sent is the one
        // possibly replaced above.
        String url = getShared(SECURED_HOST)+"Signup.php?"
                +"a="+Uri.encode(username)
                +"&b="+Uri.encode(phone)
                +"&c="+Uri.encode(password)
                +"&d="+Uri.encode(referral)
                +"&e="+imei;

        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try{
                JSONObject object=new JSONObject(new JSONTokener(response));
                    // Only the exact status text "true" is success; other values become the popup
                    // message, and the button label is left unchanged there.
                    if(object.get("status").toString().equals("true")){
                        tv(R.id.register).setText(getString(R.string.Success));
                        startActivityFade(Account_Signin.class);
                    }else{
                        Send_Popup("Error",object.get("status").toString(),"OK",R.raw.alert,null);
                    }
            }catch (Exception ex){
                sendToast(getString(R.string.Server_Error));
                tv(R.id.register).setText(getString(R.string.Sign_Up));
            }
        }, error -> {
            //Connection error
            sendToast(getString(R.string.Network_Error));
            tv(R.id.register).setText(getString(R.string.Sign_Up));
        });
        mRequestQueue.add(request);
    }

    /**
     * Uses the same selection rule as the recovery screen: ANDROID_ID from Q on; below Q, ""
     * without READ_PHONE_STATE (checked from M on), else getImei or getDeviceId, with ANDROID_ID
     * when getDeviceId is null.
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
