/*
 * Handles deposits by QR. As the user types, the amount field updates the button label and the
 * credited total. The pay button checks the amount against stored limits and loads a remote QR
 * page in a WebView, and that page's navigation to addPoints.php is taken as a finished payment.
 * Stored flags can hide deposit options or redirect to Amount_Withdraw, and outside the stored
 * deposit hours the pay button only shows the time window. An amount passed in the intent is
 * filled in and submitted automatically.
 */
package com.online.galiking.Activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.online.galiking.R;

public class Amount_Pay_QR extends Activity_Helper {
    String upilink = "";
    /**
     * Package name launched by UPI_Intent and the app label shown on its button.
     */
    String App = "", Appname = "";
    /**
     * Amount plus the QR commission, set by calculateInterest and used only for display.
     */
    double credit_amt;
    /**
     * Amount parsed on pay click; it is sent to the QR page and used in the success notifications.
     */
    int user_entered;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_amount_deposit_qr);
        viewStub.inflate();
        setup_sidemenu();
        setBottomBar(3);

        // With QR deposits disabled the screen switches to Amount_Withdraw, but onCreate still
        // runs to its end.
        if(!getShared("enable_dep_qr").equals("Y")){
            findViewById(R.id.depositqr).setVisibility(View.GONE);
            startActivityFade(Amount_Withdraw.class);
        }

        if(!getShared("enable_dep_upi").equals("Y"))
            findViewById(R.id.deposit).setVisibility(View.GONE);

        if(getShared("telegram").isEmpty())
            findViewById(R.id.telegram).setVisibility(View.GONE);


        tv(R.id.avamt).setText(Html.fromHtml(getString(R.string.Current_Balance) +" <b>\u20b9" + getShared("Balance")));
        tv(R.id.trouble).setText(Html.fromHtml(getShared("qrhelptext")));
        tv(R.id.telegraminfo).setText(Html.fromHtml(getShared("telegraminfo")));
        tv(R.id.timings).setText(getString(R.string.Deposit_Time) + " " +intime(getShared("deposit_start_qr"))+ " - "+ intime(getShared("deposit_end_qr")));
        tv(R.id.send).setText(Html.fromHtml(getString(R.string.Any_Issues)+" <font color=#ff1100>"+getString(R.string.Contact_Us)));

        EditText editText = findViewById(R.id.amt);

        // Every edit, including the intent prefill below, recomputes the label and the credited
        // amount.
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                calculateInterest();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        findViewById(R.id.telegramjoin).setOnClickListener(v -> gotoUrl(getShared("telegram")+getShared(USER_PHONE)));

        findViewById(R.id.send).setOnClickListener(v -> findViewById(R.id.contactus).performClick());

        // Accepts only whole numbers within minAddAmount and maxqramount inclusive. With limits of
        // 100 and 5000, the values 50 and 6000 are rejected and 100 loads the QR. Empty or
        // non-numeric text throws and shows the invalid amount error.
        findViewById(R.id.pay).setOnClickListener(v -> {
            try
            {
                user_entered = Integer.parseInt(editText.getText().toString());
                if(user_entered < getSharedInt("minAddAmount")){
                    editText.setError("Minimum Add : "+getShared("minAddAmount"));
                    editText.requestFocus();
                    return;
                }
                if(user_entered > getSharedInt("maxqramount")){
                    editText.setError("Maximum QR Add : "+getShared("maxqramount"));
                    editText.requestFocus();
                    return;
                }
                show_qr();
            }
            catch (Exception e) { editText.setError(getString(R.string.Please_Enter_Valid_Amount)); }
        });


        findViewById(R.id.howto).setOnClickListener(v -> gotoUrl(getShared("How_Deposit_QR")));

        // Outside the deposit window the pay button is greyed and its listener replaced, so the
        // amount checks above never run.
        if(!inbetween_time(getShared("deposit_start_qr"),getShared("deposit_end_qr"),genDate("HH:mm:ss"))) {
            findViewById(R.id.pay).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.Gray)));
            findViewById(R.id.pay).setOnClickListener(v -> sendToast(getString(R.string.Deposit_Time)+intime(getShared("deposit_start_qr"))+ " - "+ intime(getShared("deposit_end_qr"))));
        }

        // Runs after the time check, so an amount passed in the intent is only submitted during
        // deposit hours; otherwise the click just shows the window.
        try {

        Bundle bundle = getIntent().getExtras();

        if(bundle !=null) {

            editText.setText(bundle.getString("amt"));
            findViewById(R.id.pay).performClick();

        }

    } catch (Exception e) {}

    }

    /**
     * The credited amount is the input plus the input times qr_commission percent. For example,
     * 500 at 2 gives 500 + 10 = 510.0, shown as a double. Unparseable input resets the label and
     * clears the offer text.
     */
    void calculateInterest() {
        try {
            int userInput = Integer.parseInt(edt(R.id.amt).getText().toString());

            double interestRate = getSharedDouble("qr_commission");

            double originalAmount = userInput;
            double interestEarned = (userInput * interestRate) / 100;
            credit_amt = originalAmount + interestEarned;

            tv(R.id.pay).setText(Html.fromHtml("Scan & Pay \u20b9"+userInput));

            tv(R.id.cutoff).setText("You will add \u20b9" +credit_amt+" ("+interestRate+"% QR Offer)");

        } catch (Exception e) {
            tv(R.id.pay).setText(getString(R.string.Scan_Pay));
            tv(R.id.cutoff).setText("");
        }
    }


    public void show_qr() {

        WebView wvQRView = findViewById(R.id.qrpage);
        wvQRView.setBackgroundColor(Color.TRANSPARENT);
        // Amount, phone and name go into the query string without encoding.
        wvQRView.loadUrl(getShared("newqrpage")+"?a="+getShared(USER_PHONE)+"&b="+getShared(USER_NAME)+"&c="+ user_entered);
        WebSettings webSettings = wvQRView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Pop-up windows are disabled so the page cannot open extra windows.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDatabasePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        wvQRView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                long MAX_QUOTA = 5 * 1024 * 1024;
                quotaUpdater.updateQuota(MAX_QUOTA);
            }
        });
        wvQRView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // Suppress the alert but release the page's script
                result.confirm();
                return true;
            }
        });
        wvQRView.setWebViewClient(new WebViewClient() {
            // URLs starting with http, which covers https, load in the WebView; any other scheme
            // is passed to gotoUrl instead.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http"))
                {
                    gotoUrl(url);
                    return true;
                } else {
                    return false;
                }
            }
            // Every finished load swaps the amount form for the QR view. A URL containing
            // addPoints.php counts as a completed payment: it posts a local notification, stores
            // success_head and success_subhead, sends an alert push and opens ScreenSuccess.
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.qrenter).setVisibility(View.GONE);
                findViewById(R.id.qrui).setVisibility(View.VISIBLE);
                if(url.contains("addPoints.php")) {
                    Send_Notification(getApplicationContext(),getString(R.string.Recharge_done_Succesfully),user_entered +getString(R.string.Points_Added));
                    putShared("success_head", getString(R.string.Recharge_Success));
                    putShared("success_subhead", getString(R.string.Made_Payment));
                    sendPushNotification(AD_ALERTS, "Recharge Succesfull", getShared(USER_NAME) + " - \u20b9" + user_entered + " - " + getShared("upiapp") + " - GK (QR)");
                    startActivityFade(ScreenSuccess.class);
                }
            }
        });
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("qrhelptext")));
    }

    /**
     * Shows payment steps in a cancellable dialog. The positive button launches the App package,
     * and a missing package or failed launch ends in the catch with a toast.
     */
    void UPI_Intent() {

        new MaterialAlertDialogBuilder(this,R.style.CurvedAlertDialog)
                .setTitle("How to Pay")
                .setMessage("1. Please take the screenshot of this page.\n2. Open your desired payment app.\n3. Click on Scan & Pay option.\n4. Pick QR from gallery to pay the amount.")
                .setCancelable(true)
                .setPositiveButton("Open "+Appname, (dialogInterface, i) -> {
                        try {
                            startActivity(getPackageManager().getLaunchIntentForPackage(App));
                        } catch (Exception e) {
                            sendToast("App not found / registered");
                        }
                })
                .setNegativeButton("Cancel", (dialogInterface, i) -> { })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to Activity_Home.
        startActivityFade(Activity_Home.class);
    }
}
