/*
 * Shows an animated splash screen, syncs the account with a server, then picks the next screen.
 * onCreate waits 2.4 s, plays the verified animation and fades in the title, and one second later
 * calls Host_Check. Host_Check reads the host and domain from Firebase only when no host is saved.
 * Volley_NewCompany then sends the saved phone, password, FCM token and last sync time, saves each
 * field of the reply and routes on "status". fingerprint_Auth is reached only on status "true",
 * and asks for a biometric check when the device supports one and the saved "fingerprint" setting
 * is "true".
 */
package com.online.galiking.Activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import believe.cht.fadeintextview.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.R;

import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Account_Splash extends Activity_Helper {
    /**
     * Set once in onCreate when BiometricManager reports that the device can authenticate;
     * fingerprint_Auth needs both this flag and the saved "fingerprint" preference before it shows
     * a prompt.
     */
    boolean fingerprint = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        putShared("dialogopen", "false");
        // The key starts with the current time in yyyyMMddHHmm form, so it is twelve digits
        // followed by "_Dashboard" and changes every minute.
        putShared(genDate("yyyyMMddHHmm") + "_Dashboard", "");

        if(BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS)
            fingerprint = true;

        LottieAnimationView verifiedAnimation = findViewById(R.id.verified);

        findViewById(R.id.title).setVisibility(View.GONE);
        tv(R.id.title).setText(Html.fromHtml("Gali <font color='#018b00'>King"));
        // The outer runnable fires 2400 ms after onCreate. Inside it the subtitle text appears 500
        // ms later and Host_Check runs 1000 ms later, so the network sync starts about 3.4 s after
        // launch.
        new Handler().postDelayed(() -> {
            verifiedAnimation.playAnimation();
            findViewById(R.id.title).setVisibility(View.VISIBLE);
            findViewById(R.id.verified_t).setVisibility(View.VISIBLE);
            Animation anim_Fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
            anim_Fade.setDuration(300);
            findViewById(R.id.title).startAnimation(anim_Fade);
            findViewById(R.id.verified_t).startAnimation(anim_Fade);
            // Animates the title's textSize property from its current value to 50 over 1000 ms;
            // ObjectAnimator calls setTextSize with each intermediate value.
            ValueAnimator ss = ObjectAnimator.ofFloat(tv(R.id.title) ,"textSize",50f);
            ss.setDuration(1000);
            ss.start();
            new Handler().postDelayed(() -> ((TextView) findViewById(R.id.subtitle)).setText(getString(R.string.King_is_Always_a_King)), 500);
            new Handler().postDelayed(this::Host_Check, 1000);
        }, 2400);

    }
    void Host_Check(){
        // Without a stored host, fetch domain and host from Firebase first
        if(getShared(SECURED_HOST).isEmpty())
            FirebaseDatabase.getInstance().getReference("").child("App").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // getValue().toString() throws if the "Domain" or "Host" child is absent, so
                    // both must exist under "App".
                    putShared(NEW_DOMAIN, snapshot.child("Domain").getValue().toString());
                    putShared(SECURED_HOST, snapshot.child("Host").getValue().toString());
                    // Called only after both values are saved, because the request URL begins with
                    // SECURED_HOST.
                    Volley_NewCompany();
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A cancelled read only shows a toast, so the user stays on the splash screen
                    // with no retry.
                    sendToast(getString(R.string.Network_Error));
                }
            });
        else
            Volley_NewCompany();
    }
    void Volley_NewCompany(){
        String url = getShared(SECURED_HOST) + "Splash.php?a=" + getShared(USER_PHONE) + "&b=" + Uri.encode(getShared(USER_PASSWORD))+ "&c=" + getShared(USER_FCM)+ "&d=" + getShared(USER_SYNCHED, "0000/00/00 00:00:00");
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(new JSONTokener(response));
                // Each field is read in its own try, so a missing key skips only that putShared
                // and the rest are still processed.
                try {
                    putShared("status", jsonObject.getString("status"));
                }catch (Exception ignored){}
                try {
                    putShared("banners", jsonObject.getString("Slider"));
                }catch (Exception ignored){}
                try {
                    putShared("company_games", jsonObject.getString("Games"));
                }catch (Exception ignored){}
                try {
                    putShared("UPIIDs", jsonObject.getString("UPIIDs"));
                }catch (Exception ignored){}
                try {
                    putShared("FCM_KEY", jsonObject.getString("FCM_KEY"));
                }catch (Exception ignored){}
                try {
                    // Each content page is stored under its title
                    JsonArray jsonArray = new JsonParser().parse(jsonObject.get("Content").toString()).getAsJsonArray();
                    for(int i = 0; i < jsonArray.size(); i++) {
                        JsonObject page = jsonArray.get(i).getAsJsonObject();
                        try {
                            putShared(page.get("page_title").getAsString(),page.get("page_content").getAsString());
                        }catch (Exception exception){
                        }
                    }
                }catch (Exception ignored){}
                // The sync time is saved even when some fields were missing, and the next launch
                // sends it as parameter d.
                putShared(USER_SYNCHED, genDate("yyyy/MM/dd HH:mm:ss"));
                // "another" shows a popup that leads to Account_Signin. Any value other than
                // "true" marks the user logged out and opens the home screen. "true" marks the
                // user logged in and continues to fingerprint_Auth.
                if(getShared("status").equals("another"))
                    Send_Popup(getString(R.string.Device_t) , getString(R.string.Device_m), getString(R.string.Device_c), R.raw.alert, Account_Signin.class);
                else if (!getShared("status").equals("true")) {
                    putShared(USER_LOGGED, "false");
                    startActivityFade(Activity_Home.class);
                }else {
                    putShared(USER_LOGGED, "true");
                    fingerprint_Auth();
                }
            }catch (Exception ex){
                // A reply that is not a JSON object, or an exception thrown during routing, leaves
                // the user on the splash screen with a toast.
                sendToast(getString(R.string.Server_Error));
            }
        }, error -> {
            sendToast(getString(R.string.Network_Error));
        });
        mRequestQueue.add(request);
    }

    /**
     * A successful check opens the home screen. An error, which includes pressing Cancel, or a
     * single rejected fingerprint calls finishAffinity and closes the task's activities. When no
     * prompt is shown, the user goes straight to the home screen.
     */
    void fingerprint_Auth(){
        // The main executor makes the callbacks run on the UI thread, where startActivityFade and
        // finishAffinity are called.
        Executor executor = ContextCompat.getMainExecutor(this);
        BiometricPrompt biometricPrompt = new BiometricPrompt(this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                finishAffinity();
            }

            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                startActivityFade(Activity_Home.class);
            }
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                finishAffinity();
            }
        });


        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setDescription("Touch your fingerprint sensor to authenticate")
                .setNegativeButtonText("Cancel")
                .build();

        if(fingerprint && getShared("fingerprint").equals("true"))
            biometricPrompt.authenticate(promptInfo);
        else
            startActivityFade(Activity_Home.class);
    }
}
