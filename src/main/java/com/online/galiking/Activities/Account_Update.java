/*
 * Changes the user's password. The change button reads the current, new and confirm fields and
 * checks them in a fixed order, and the first failure sets an error on that field. When every
 * check passes, the biometric prompt is shown if the device supports it; otherwise
 * Volley_ChangePassword is called directly. Only a successful biometric result leads from the
 * prompt to the request. Volley_ChangePassword sends the phone with the old and new passwords, and
 * on status "true" saves the new password and returns home. The generate button fills the
 * new-password field with a random ten-character value.
 */
package com.online.galiking.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.online.galiking.R;

import java.security.SecureRandom;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Account_Update extends Activity_Helper {

    /**
     * Filled by the change-button handler before either path to Volley_ChangePassword, which
     * builds its URL from these fields.
     */
    String currentPassword = "" , newPassword = "" , confirmPassword = "";

    boolean fingerprint = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_update);
        getWindow().setStatusBarColor(getResources().getColor(R.color.White_Dark));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.White_Dark));

        if(BiometricManager.from(this).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS)
            fingerprint = true;

        Executor executor = ContextCompat.getMainExecutor(this);
        // Built once in onCreate and reused on every click. The error and failure callbacks do
        // nothing, so the form stays as it is and no request is sent.
        BiometricPrompt biometricPrompt = new BiometricPrompt(this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }
            @Override
            public void onAuthenticationSucceeded(
                    @NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Volley_ChangePassword();
            }
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setDescription("To avoid misleading of your account, please verify your identity")
                .setNegativeButtonText("Cancel")
                .build();

        findViewById(R.id.back).setOnClickListener(v -> {
            startActivityFade(Activity_Home.class);
        });

        EditText col1 = findViewById(R.id.col1);
        EditText col2 = findViewById(R.id.col2);
        EditText col3 = findViewById(R.id.col3);

        findViewById(R.id.changepassword).setOnClickListener(v -> {
            try {
                currentPassword = col1.getText().toString();
                newPassword = col2.getText().toString();
                confirmPassword = col3.getText().toString();
                // Order of checks: non-empty current password, match with the saved password,
                // length of at least 8, a letter, a digit, then matching confirmation. For
                // example, "abcdefgh" passes the length and letter checks but stops at the digit
                // check.
                if (currentPassword.isEmpty()) {
                    col1.setError(getString(R.string.Enter_Current_Password));
                    col1.requestFocus();
                } else if (!currentPassword.equals(getShared(USER_PASSWORD))) {
                    Send_Popup("Error", "Incorrect Current Password", "OK", R.raw.alert, null);
                    col1.requestFocus();
                } else if (newPassword.length() < 8) {
                    col2.setError(getString(R.string.Enter_Strong_Password));
                    col2.requestFocus();
                } else {
                    // find() succeeds on any single letter anywhere in the string, so "1234567a"
                    // passes this check.
                    Pattern letter = Pattern.compile("([a-zA-Z])");
                    Matcher hasLetter = letter.matcher(newPassword);
                    if (!hasLetter.find()) {
                        col2.setError(getString(R.string.Should_have_atleast_one_alphabet));
                        col2.requestFocus();
                    } else {
                        Pattern digit = Pattern.compile("([0-9])");
                        Matcher hasDigit = digit.matcher(newPassword);
                        if (!hasDigit.find()) {
                            col2.setError(getString(R.string.Should_have_atleast_one_number));
                            col2.requestFocus();
                        } else if (!confirmPassword.equals(newPassword)) {
                            col3.setError(getString(R.string.Passwords_Do_Not_Match));
                            col3.requestFocus();
                        } else if(fingerprint)
                            biometricPrompt.authenticate(promptInfo);
                        else{
                            Volley_ChangePassword();
                        }
                    }
                }
            }catch (Exception ignored){}
        });
        // Generated password: one digit, one letter, then 8 random characters
        findViewById(R.id.generate).setOnClickListener(v -> {
            StringBuilder generatedString = new StringBuilder();
            String characters = "0123456789";
            generatedString.append(characters.charAt(new SecureRandom().nextInt(10)));
            characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            generatedString.append(characters.charAt(new SecureRandom().nextInt(52)));
            characters = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_-";
            for (int i = 0; i < 8; i++) {
                // nextInt(64) matches the 64-character set exactly, so every index is valid. The
                // result always has ten characters, with at least one digit and one letter in its
                // first two positions.
                int index = new SecureRandom().nextInt(64);
                char ch = characters.charAt(index);
                generatedString.append(ch);
            }
            col2.setText(generatedString + "");
            // The confirm field is cleared, so the match check blocks submission until the user
            // types the generated value again.
            col3.setText("");
        });
    }
    void Volley_ChangePassword(){

        // The button label is restored to "Change Password" only in the parse-error and
        // network-error branches.
        tv(R.id.changepassword).setText(getString(R.string.Updating_Password));

        String url = getShared(SECURED_HOST) + "UpdatePassword.php?a=" + getShared(USER_PHONE) + "&b=" + Uri.encode(currentPassword) + "&c=" + Uri.encode(newPassword);

        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(new JSONTokener(response));
                // Any status other than "true" is shown to the user as a toast containing the
                // server's own text.
                if (jsonObject.get("status").toString().equals("true")) {
                    // The saved password changes only after the server confirms, so later
                    // current-password checks compare against the new value.
                    putShared(USER_PASSWORD, newPassword);
                    sendToast(getString(R.string.Password_Updated));
                    // The home screen opens 500 ms after the toast is shown.
                    Delayer.postDelayed(() -> startActivityFade(Activity_Home.class), 500);
                } else
                    sendToast(jsonObject.get("status").toString());
            } catch(Exception ex){
                sendToast(getString(R.string.Server_Error));
                tv(R.id.changepassword).setText("Change Password");
            }
        }, error -> {
            sendToast(getString(R.string.Network_Error));
            tv(R.id.changepassword).setText("Change Password");
        });
        mRequestQueue.add(request);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, then the Setting screen is started.
        startActivityFade(Setting.class);
    }
}
