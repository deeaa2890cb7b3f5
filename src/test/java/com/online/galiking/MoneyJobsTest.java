/*
 * Runs the app's money screens end to end against the test back end: UPI and QR deposits,
 * withdrawals, bank details, point sharing and the passbook. account() signs a phone up through
 * Signup.php, optionally deposits points, and returns home once the stored Balance matches, so
 * each test starts from a known balance. Direct call() requests act as another device, letting
 * tests check the app against a balance it has not yet seen. refusal, payAndAnswer, payWhenClosed
 * and filter bundle the taps each flow repeats, while rows and row read the passbook's
 * RecyclerView by binding its adapter directly.
 */
package com.online.galiking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.online.galiking.Activities.Activity_Helper;
import com.online.galiking.Activities.Activity_Home;
import com.online.galiking.Activities.Amount_Bank;
import com.online.galiking.Activities.Amount_Pay_QR;
import com.online.galiking.Activities.Amount_Pay_UPI;
import com.online.galiking.Activities.Amount_Share;
import com.online.galiking.Activities.Amount_Withdraw;
import com.online.galiking.Activities.Chat;
import com.online.galiking.Activities.HistoryPassbook;
import com.online.galiking.Activities.ScreenSuccess;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/** Money jobs: deposit by UPI app and by QR, withdraw, bank details, share points, passbook, success screen. */
public class MoneyJobsTest extends AppTestBase {

    /**
     * These names are matched against the passbook, push and success texts below.
     */
    static final String NAME = "Ravi Kumar", FRIEND = "Meena Shah";

    /** An account holding {@code points}, signed in on this device, on the home screen with its dashboard. */
    Activity_Home account(String phone, int points) throws Exception {
        call("Signup.php", NAME, phone, "secret123", "", "device");
        // Deposit.php is called only for a positive amount, so account(phone, 0) credits nothing.
        if (points > 0) call("Deposit.php", phone, "Test", "" + points, "");
        prefs().edit().putString("Wish", "Happy Festival Season").apply();  // greeting seen: home stays open
        Activity_Home home = signedIn(phone, NAME);
        // Waiting until the stored Balance equals the amount's decimal text, for example "1000",
        // means the dashboard has loaded before any tap.
        waitFor(() -> prefs().getString("Balance", "").equals("" + points));
        shadowOf(home).clearNextStartedActivities();  // home's permission request: the system's part
        return home;
    }

    /** Types {@code value} in {@code field}, taps {@code button} and returns the error the field then shows. */
    String refusal(Activity screen, int field, String value, int button) {
        // The caller compares the returned error with the message it expects for that value.
        type(screen, field, value);
        click(screen, button);
        return error(screen, field);
    }

    static String balanceOf(String phone) throws Exception {
        // Reads the balance from the back end's findBalance.php reply, not from the app's stored
        // copy.
        return JsonParser.parseString(call("findBalance.php", phone)).getAsJsonObject().get("balance").getAsString();
    }

    /** Taps pay, picks the sheet's second app and answers as that app would: {@code status} null = cancelled. */
    Intent payAndAnswer(Amount_Pay_UPI upi, String status) {
        // The sheet's second app is PhonePe, as the deposit test checks. It is launched for a
        // result with request code 0 through a chooser, and this method returns the pay intent
        // wrapped in that chooser.
        click(upi, R.id.pay);
        ShadowDialog.getLatestDialog().findViewById(R.id.upiapp2).performClick();
        // Idling the main looper runs the work queued by the app tap before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(upi).getNextStartedActivityForResult().requestCode);
        Intent started = shadowOf(upi).getNextStartedActivity();
        // The reply imitates a UPI app's response string, with only Status varying. A null status
        // sends RESULT_CANCELED.
        shadowOf(upi).receiveResult(started, status == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("response", "txnId=T1&responseCode=00&Status=" + status + "&txnRef=R1"));
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void depositByUpiAppPaysTheLeastUsedIdAndCreditsTheBalance() throws Exception {
        // payee1@upi has taken more than payee2@upi, so the payee is not simply the first id.
        backendData(data -> data.getAsJsonObject("upiIds").addProperty("payee1@upi", 500));
        String phone = newPhone();
        Activity_Home home = account(phone, 0);
        click(home, R.id.addpoints);
        Amount_Pay_UPI upi = follow(home, Amount_Pay_UPI.class);
        // The screen shows and copies payee1@upi, while the pay intent further down addresses
        // payee2@upi.
        assertEquals("UPI ID : payee1@upi", text(upi, R.id.upiid));
        click(upi, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) upi.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("payee1@upi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.UPI_ID_Copied_Succesfully), toast());

        // 50 is below the minimum add of 100.
        assertEquals("Minimum Add : 100", refusal(upi, R.id.amt, "50", R.id.pay));
        // Under minUPIAdd the amount goes on to the QR screen, which loads its page at once.
        type(upi, R.id.amt, "150");
        // Amounts under 1000 carry a 2% charge: 150 minus 3 gives 147.0.
        assertEquals("You will add ₹147.0 (2.0% Charge for <1000)", text(upi, R.id.cutoff));
        click(upi, R.id.pay);
        Amount_Pay_QR qr = follow(upi, Amount_Pay_QR.class);
        // The QR page loads at once, with the amount as its c parameter.
        assertTrue(shadowOf((WebView) qr.findViewById(R.id.qrpage)).getLastLoadedUrl().endsWith("&c=150"));
        // The QR screen's deposit button returns to the UPI screen for the app-payment path.
        click(qr, R.id.deposit);
        upi = follow(qr, Amount_Pay_UPI.class);

        type(upi, R.id.amt, "500");
        // At 500, the 2% charge of 10 leaves 490.0.
        assertEquals("You will add ₹490.0 (2.0% Charge for <1000)", text(upi, R.id.cutoff));
        // The system's chooser, through which the picked UPI app opens.
        shadowOf(upi.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER),
                ShadowResolveInfo.newResolveInfo("Chooser", "android", "com.android.internal.app.ChooserActivity"));
        // A cancelled answer toasts Payment_Terminated. The sheet hides its fifth app and shows a
        // name and an icon for the second and fourth.
        Intent pay = payAndAnswer(upi, null);
        assertEquals(string(R.string.Payment_Terminated), toast());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.upiapp5).getVisibility());
        assertEquals("PhonePe", ((TextView) sheet.findViewById(R.id.upi_txt2)).getText().toString());
        assertNotNull(((ImageView) sheet.findViewById(R.id.upi_ic2)).getDrawable());
        assertEquals("BHIM UPI", ((TextView) sheet.findViewById(R.id.upi_txt4)).getText().toString());
        assertNotNull(((ImageView) sheet.findViewById(R.id.upi_ic4)).getDrawable());
        assertEquals("com.phonepe.app", pay.getPackage());
        assertTrue(pay.getDataString().startsWith("upi://pay?pa=payee2%40upi&pn=" + Uri.encode(string(R.string.app_name))));
        assertEquals("500", pay.getData().getQueryParameter("am"));
        // FAILURE and then SUCCESS each give their own toast, and after the success the stored
        // balance is 490.
        payAndAnswer(upi, "FAILURE");
        assertEquals(string(R.string.Transaction_Declined_By_Application), toast());
        payAndAnswer(upi, "SUCCESS");
        assertEquals(string(R.string.Transaction_Succesful), toast());

        ScreenSuccess success = waitAndFollow(upi, ScreenSuccess.class);
        assertEquals("490", prefs().getString("Balance", ""));
        // The passbook records the payee2 id and PhonePe as the app.
        assertTrue(call("Passbook.php", phone).contains("\"Deposit\",\"upiid\":\"payee2@upi\",\"upiapp\":\"PhonePe\""));
        assertEquals(string(R.string.Recharge_Success), text(success, R.id.heading));
        assertEquals(string(R.string.Made_Payment), text(success, R.id.subheading));
        // firstuserll stays hidden on a deposit; the withdrawal test shows it.
        assertEquals(View.GONE, success.findViewById(R.id.firstuserll).getVisibility());
        // On top, the screen has the window's focus; it goes home after 10 s.
        ((ShadowViewRootImpl) Shadow.extract(success.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        // After 9 s nothing has started, and the next 1 s opens home, so the delay falls between 9
        // and 10 s.
        advance(9000);
        assertNull(shadowOf(success).getNextStartedActivity());
        advance(1000);
        follow(success, Activity_Home.class);
    }

    @Test
    public void depositPaidButNotReportedSaysSo() throws Exception {
        // The UPI app reports success, but the back end is out of reach, so reporting the payment
        // ends in a Network_Error toast.
        Activity_Home home = account(newPhone(), 0);
        click(home, R.id.addpoints);
        Amount_Pay_UPI upi = follow(home, Amount_Pay_UPI.class);
        type(upi, R.id.amt, "500");
        shadowOf(upi.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER),
                ShadowResolveInfo.newResolveInfo("Chooser", "android", "com.android.internal.app.ChooserActivity"));
        offline();
        payAndAnswer(upi, "SUCCESS");
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
    }

    @Test
    public void depositOutsideItsHoursOnlyToasts() throws Exception {
        // Deposit hours for both UPI and QR end two seconds after midnight, which the screens show
        // as "12:00 AM - 12:00 AM".
        backendData(data -> {
            data.getAsJsonObject("content").addProperty("deposit_end_upi", "00:00:02");
            data.getAsJsonObject("content").addProperty("deposit_end_qr", "00:00:02");
        });
        Activity_Home home = account(newPhone(), 0);
        click(home, R.id.addpoints);
        Amount_Pay_UPI upi = follow(home, Amount_Pay_UPI.class);
        // The latest dialog is kept from before the tap, so the assertSame below shows that pay
        // opened no app sheet.
        Dialog before = ShadowDialog.getLatestDialog();
        payWhenClosed(upi);
        assertSame(before, ShadowDialog.getLatestDialog());
        click(upi, R.id.depositqr);
        Amount_Pay_QR qr = follow(upi, Amount_Pay_QR.class);
        payWhenClosed(qr);
        // On the QR screen, the refused pay loads no page and starts nothing.
        assertNull(shadowOf((WebView) qr.findViewById(R.id.qrpage)).getLastLoadedUrl());
        assertNull(shadowOf(qr).getNextStartedActivity());
    }

    void payWhenClosed(Activity screen) {
        // The pay button is tinted gray while deposits are closed. Typing 500 and tapping still
        // only toasts the hours.
        assertEquals(screen.getColor(R.color.Gray), screen.findViewById(R.id.pay).getBackgroundTintList().getDefaultColor());
        type(screen, R.id.amt, "500");
        click(screen, R.id.pay);
        assertEquals(string(R.string.Deposit_Time) + "12:00 AM - 12:00 AM", toast());
    }

    @Test
    public void depositByQrCreditsWhenThePageReachesAddPoints() throws Exception {
        String phone = newPhone();
        Activity_Home home = account(phone, 0);
        click(home, R.id.addpoints);
        Amount_Pay_UPI upi = follow(home, Amount_Pay_UPI.class);
        click(upi, R.id.depositqr);
        Amount_Pay_QR qr = follow(upi, Amount_Pay_QR.class);
        WebView web = qr.findViewById(R.id.qrpage);
        // QR accepts 100 to 10000. For 200, the 5% QR offer adds 10, giving 210.0.
        assertEquals("Minimum Add : 100", refusal(qr, R.id.amt, "50", R.id.pay));
        assertEquals("Maximum QR Add : 10000", refusal(qr, R.id.amt, "20000", R.id.pay));
        type(qr, R.id.amt, "200");
        assertEquals("You will add ₹210.0 (5.0% QR Offer)", text(qr, R.id.cutoff));
        click(qr, R.id.pay);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page URL is the stored newqrpage with the phone as a, the name as b and the amount
        // as c.
        assertEquals(prefs().getString("newqrpage", "") + "?a=" + phone + "&b=" + NAME + "&c=200", page);

        // The browser's part: the page loads, the user taps its link, the WebView follows it.
        WebViewClient browser = shadowOf(web).getWebViewClient();
        browser.onPageFinished(web, page);
        assertEquals(View.GONE, qr.findViewById(R.id.qrenter).getVisibility());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.qrui).getVisibility());
        // The back end's qr.php reply holds the paid link in an href, which is resolved against
        // the page URL as a browser would resolve it.
        Matcher link = Pattern.compile("href='([^']*)'").matcher(call("qr.php", phone, NAME, "200"));
        assertTrue(link.find());
        String paid = new URL(new URL(page), link.group(1)).toString();
        // A false return means the WebView itself loads the link rather than the app taking it
        // over.
        assertFalse(browser.shouldOverrideUrlLoading(web, paid));
        // Fetching the link here plays the WebView's load, and the reply says the points were
        // added. Nothing starts in the app until onPageFinished reports the paid URL.
        try (InputStream in = new URL(paid).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("points added"));
        }
        assertNull(shadowOf(qr).getNextStartedActivity());
        browser.onPageFinished(web, paid);
        ScreenSuccess success = follow(qr, ScreenSuccess.class);
        assertEquals(string(R.string.Recharge_Success), text(success, R.id.heading));
        assertEquals("210", balanceOf(phone));
    }

    @Test
    public void withdrawChecksLimitBalanceAndMinimumsThenRequests() throws Exception {
        String phone = newPhone();
        Activity_Home home = account(phone, 1000);
        // Bank details are saved straight to the back end. The withdraw screen looks them up when
        // it opens, and acc_pin holding the saved pin shows that the look-up has finished.
        call("bankDetailsUpdate.php", phone, "12345678901", "R & K Traders", "SBI", "SBIN0001234", "ravi@paytm", "", "", "9876543210", "Pune", "411001");
        click(home, R.id.withdraw);
        Amount_Withdraw withdraw = follow(home, Amount_Withdraw.class);
        waitFor(() -> prefs().getString("acc_pin", "").equals("411001"));
        // The default payout is bank plus UPI with a 2% service charge, so 100 shows a ₹2.0 fee.
        assertEquals("Bank + UPI (2% Service Charge)", ((Spinner) withdraw.findViewById(R.id.category)).getSelectedItem());
        type(withdraw, R.id.col2, "100");
        assertEquals("+ Processing Fee ₹2.0 (2.0% Charges)", text(withdraw, R.id.cutoff));
        // Cleared, the field's last amount is not what goes out.
        assertEquals(string(R.string.Min_Withdraw_Points) + " 100", refusal(withdraw, R.id.col2, "", R.id.pay));

        // A stored request count of 3 is refused as the daily request limit, and the count is then
        // set back to 0.
        prefs().edit().putString("User_Withdraw_Req", "3").apply();
        assertEquals(string(R.string.Daily_Request_Limit_Reached), refusal(withdraw, R.id.col2, "100", R.id.pay));
        prefs().edit().putString("User_Withdraw_Req", "0").apply();
        // With 1000 held, 990 plus its 2% fee is 1009.8 and is refused against the balance. 980
        // plus its fee is 999.6, leaving 0.4, so it is refused for the 10 that must stay. 50 is
        // under the minimum of 100.
        assertEquals(string(R.string.Current_Balance) + " 1000", refusal(withdraw, R.id.col2, "990", R.id.pay));
        assertEquals("You should leave 10 in wallet after withdrawal", refusal(withdraw, R.id.col2, "980", R.id.pay));
        assertEquals(string(R.string.Min_Withdraw_Points) + " 100", refusal(withdraw, R.id.col2, "50", R.id.pay));

        // 500 goes out with a fee of 10, so 510 is taken. The local balance becomes 490, and the
        // passbook holds -510 with the account name and a nett amount of 500.
        type(withdraw, R.id.col2, "500");
        click(withdraw, R.id.pay);
        ScreenSuccess success = waitAndFollow(withdraw, ScreenSuccess.class);
        assertEquals("490", prefs().getString("Balance", ""));
        String passbook = call("Passbook.php", phone);
        assertTrue(passbook, passbook.contains("\"amount\":\"-510\"") && passbook.contains("Acc Name : R & K Traders,<br>IFSC") && passbook.contains("Nett Amt : 500\""));
        assertEquals(string(R.string.Withdraw_Request_Taken_1), text(success, R.id.heading));
        // Unlike a deposit, the withdrawal success screen shows the firstuserdraw text from
        // preferences.
        assertEquals(View.VISIBLE, success.findViewById(R.id.firstuserll).getVisibility());
        assertEquals(prefs().getString("firstuserdraw", "-"), text(success, R.id.firstuserdraw));
        // The admin hears of it through the push that Content's fcm_url points at the back end.
        waitFor(() -> BackendServer.pushes.contains(Map.of("to", "/topics/ADMINALERTS", "title", "Withdraw Request", "body", NAME + " - ₹510.0 - GK")));
        // The success screen's send button starts Chat.
        click(success, R.id.send);
        assertEquals(Chat.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withdrawRefusedOrFailedCanBeTappedAgain() throws Exception {
        String phone = newPhone();
        Activity_Home home = account(phone, 1000);
        call("bankDetailsUpdate.php", phone, "12345678901", NAME, "SBI", "SBIN0001234", "ravi@paytm", "", "", "9876543210", "Pune", "411001");
        // The back end now holds 400 while the app still shows 1000, so 500 passes the app's
        // checks and the back end refuses it.
        call("Withdraw.php", phone, "600", "another device");  // this one still shows 1000
        click(home, R.id.withdraw);
        Amount_Withdraw withdraw = follow(home, Amount_Withdraw.class);
        waitFor(() -> prefs().getString("acc_pin", "").equals("411001"));
        type(withdraw, R.id.col2, "500");
        click(withdraw, R.id.pay);
        waitFor(() -> "Insufficient Balance".equals(toast()));
        // After both a refusal and a network failure, the pay button is enabled again.
        assertTrue(withdraw.findViewById(R.id.pay).isEnabled());
        offline();
        click(withdraw, R.id.pay);
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
        assertTrue(withdraw.findViewById(R.id.pay).isEnabled());
        // Opened with the back end out of reach, the bank details look-up says so once.
        ShadowToast.reset();
        open(Amount_Withdraw.class);
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
    }

    @Test
    public void bankDetailsAreCheckedAndSavedWhenWithdrawFindsNone() throws Exception {
        String phone = newPhone();
        Activity_Home home = account(phone, 0);
        click(home, R.id.withdraw);
        // With no saved details, the withdraw screen moves on to Amount_Bank with a toast asking
        // for them, and the UPI field is shown.
        Amount_Bank bank = waitAndFollow(follow(home, Amount_Withdraw.class), Amount_Bank.class);
        assertEquals(string(R.string.Please_add_bank_details), toast());
        assertEquals(View.VISIBLE, bank.findViewById(R.id.upienable).getVisibility());
        int[] fields = {R.id.acc_holder, R.id.acc_number, R.id.acc_ifsc, R.id.acc_city, R.id.acc_pin, R.id.acc_phone};
        String[] good = {"R & K Traders", "12345678901", "sbin0001234", "Pune", "411001", "9876543210"};
        String[] tooShort = {"Ravi", "123456789", "SBIN0", "Pu", "41100", "987654321"};
        for (int i = 0; i < fields.length; i++) type(bank, fields[i], good[i]);
        type(bank, R.id.paytm, "ravi@paytm");
        // With every field filled, a wrong password in col1 is refused with Incorrect_Password.
        assertEquals(string(R.string.Incorrect_Password), refusal(bank, R.id.col1, "wrong", R.id.save));
        type(bank, R.id.col1, "secret123");
        // Each field in turn takes a shorter value and shows Required, then gets its good value
        // back, so only one field is wrong at a time. The assertion message names the good value.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(good[i], string(R.string.Required), refusal(bank, fields[i], tooShort[i], R.id.save));
            type(bank, fields[i], good[i]);
        }
        // The IFSC typed in lower case shows, and is saved, in upper case.
        assertEquals("SBIN0001234", text(bank, R.id.acc_ifsc));
        click(bank, R.id.save);
        waitAndFollow(bank, Activity_Home.class);
        assertEquals(string(R.string.Updated_Succesfully), toast());
        String saved = call("bankDetails.php", phone);
        assertTrue(saved, saved.contains("\"SBIN0001234\"") && saved.contains("\"ravi@paytm\"") && saved.contains("\"R & K Traders\""));
        // With the back end out of reach, the save says so once and can be tapped again.
        Amount_Bank again = open(Amount_Bank.class);
        // With the back end unreachable, the save toasts Network_Error and the button text returns
        // to Save, ready for another tap.
        type(again, R.id.col1, "secret123");
        offline();
        click(again, R.id.save);
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
        assertEquals(string(R.string.Save), text(again, R.id.save));
    }

    @Test
    public void shareFindsTheUserAndSendsAgainAfterTheBackEndRefuses() throws Exception {
        String friend = newPhone(), phone = newPhone();
        call("Signup.php", FRIEND, friend, "pw", "", "d");
        Activity_Home home = account(phone, 500);
        // Another device has spent 250, so the back end holds 250 while the app still shows 500.
        call("sharePoints.php", phone, NAME, "250", friend);  // spent from another device: this one still shows 500
        click(home, R.id.sharing);
        Amount_Share share = follow(home, Amount_Share.class);
        // 0 is refused as invalid and 600 against the shown 500; 300 passes and labels the button.
        assertEquals(string(R.string.Please_Enter_Valid_Amount), refusal(share, R.id.col1, "0", R.id.share));
        assertEquals("Insufficient Balance, Available : 500", refusal(share, R.id.col1, "600", R.id.share));
        type(share, R.id.col1, "300");
        assertEquals("Share ₹300", text(share, R.id.pay));
        // Five digits is not a valid number. Entering a phone fills col3 with its owner's name
        // from a look-up, and sharing to one's own phone is refused.
        assertEquals(string(R.string.Please_Enter_Valid_Number), refusal(share, R.id.col2, "12345", R.id.share));
        type(share, R.id.col2, phone);
        waitFor(() -> text(share, R.id.col3).equals(NAME));
        click(share, R.id.share);
        assertEquals(string(R.string.Cant_Share_to_Yourself), error(share, R.id.col2));
        // An unknown phone toasts User not found. Tapping share then starts a new look-up, which
        // toasts Finding_User.
        type(share, R.id.col2, "8000000001");
        waitFor(() -> "User not found".equals(toast()));
        click(share, R.id.share);
        assertTrue(ShadowToast.showedToast(string(R.string.Finding_User)));
        waitFor(() -> "User not found".equals(toast()));  // this look-up's answer, before it can come over the toasts read below
        type(share, R.id.col2, friend);
        waitFor(() -> text(share, R.id.col3).equals(FRIEND));
        // Without the confirmation box ticked, the tap only toasts the request to verify the
        // person.
        click(share, R.id.share);
        assertEquals(string(R.string.Please_verify_whether_you_are_sending_points_to_right_person), toast());
        ((CheckBox) share.findViewById(R.id.checkBox)).setChecked(true);
        press(share, R.id.share);
        assertEquals(string(R.string.Sharing_Points), toast());
        // The back end refuses 300 against the 250 it holds.
        waitFor(() -> "Insufficient Balance".equals(toast()));
        // Tapped again with less, the request goes out again.
        type(share, R.id.col1, "200");
        // 200 is within the back end's 250, so 50 remains. The friend's back-end balance reaches
        // 450: 250 from the earlier share plus these 200.
        click(share, R.id.share);
        ScreenSuccess success = waitAndFollow(share, ScreenSuccess.class);
        assertEquals(string(R.string.Points_Sent_1), text(success, R.id.heading));
        assertEquals("200" + string(R.string.Points_Sent_2) + FRIEND, text(success, R.id.subheading));
        assertEquals("50", prefs().getString("Balance", ""));
        assertEquals("450", balanceOf(friend));
    }

    @Test
    public void shareStaysOpenWhenUpiDepositIsOff() throws Exception {
        // With UPI deposit off, the share screen hides its deposit button, starts nothing and
        // stays open.
        backendData(data -> data.getAsJsonObject("content").addProperty("enable_dep_upi", "N"));
        Activity_Home home = account(newPhone(), 0);
        click(home, R.id.sharing);
        Amount_Share share = follow(home, Amount_Share.class);
        assertEquals(View.GONE, share.findViewById(R.id.deposit).getVisibility());
        assertNull(shadowOf(share).getNextStartedActivity());
        assertFalse(share.isFinishing());
        // A look-up that can't reach the back end says so once.
        offline();
        // A look-up of a number while offline toasts Network_Error.
        type(share, R.id.col2, "8000000001");
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
    }

    @Test
    public void passbookStatusesReadAsWords() {
        // N, R and Y map to Rejected, Pending and Succesfull, in that order.
        assertEquals("Rejected Pending Succesfull", Activity_Helper.tr_status("N") + " " + Activity_Helper.tr_status("R") + " " + Activity_Helper.tr_status("Y"));
    }

    static int rows(HistoryPassbook passbook) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) passbook.findViewById(R.id.recycler)).getAdapter();
        // Before the list loads, the adapter is null, which counts as no rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Row {@code i} as the passbook's adapter draws it: "[date] statement | amount | balance | time". */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static String row(HistoryPassbook passbook, int i) {
        RecyclerView list = passbook.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a fresh holder for position i, so rows that are not laid out can be
        // read too. The date is prefixed in brackets only when its view is visible, which in these
        // tests is only the first row of a day.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        TextView date = holder.itemView.findViewById(R.id.date);
        StringBuilder s = new StringBuilder(date.getVisibility() == View.VISIBLE ? "[" + date.getText() + "] " : "");
        for (int id : new int[]{R.id.cnt1, R.id.cnt3, R.id.cnt4, R.id.cnt2})
            s.append(((TextView) holder.itemView.findViewById(id)).getText()).append(id == R.id.cnt2 ? "" : " | ");
        return s.toString();
    }

    void filter(HistoryPassbook passbook, boolean deposits) {
        click(passbook, R.id.filter);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Expects chk6 ticked and the deposit box chk0 in the opposite of the wanted state, then
        // sets it and submits. Idling the looper afterwards lets the list redraw.
        assertTrue(((CheckBox) sheet.findViewById(R.id.chk6)).isChecked());
        CheckBox deposit = sheet.findViewById(R.id.chk0);
        assertEquals(!deposits, deposit.isChecked());
        deposit.setChecked(deposits);
        sheet.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passbookListsTransactionsNewestFirstCachedAndFiltered() throws Exception {
        String friend = newPhone(), phone = newPhone();
        call("Signup.php", FRIEND, friend, "pw", "", "d");
        Activity_Home home = account(phone, 1000);
        call("sharePoints.php", phone, NAME, "100", friend);
        call("placeBid.php", phone, "1", "jodi", "", "45", "50");
        call("Withdraw.php", phone, "200", "Acc No : 12345678901,<br>Acc Name : " + NAME);
        click(home, R.id.passbook);
        HistoryPassbook passbook = follow(home, HistoryPassbook.class);
        // Four transactions appear newest first: deposit 1000, share 100 leaving 900, bid 50
        // leaving 850, and the pending withdrawal of 200, whose row still shows 850.
        waitFor(() -> rows(passbook) == 4);
        String today = "[" + Activity_Helper.indate(Activity_Helper.genDate("yyyy-MM-dd")) + "] ";
        assertTrue(row(passbook, 0).startsWith(today + "Withdrawal Pending to Acc No : 12345678901 | ₹-200 | Balance : ₹850 | "));
        assertTrue(row(passbook, 1).matches("Bid on DISAWAR on number 45 \\| ₹-50 \\| Balance : ₹850 \\| \\d+:\\d\\d [AP]M \\(jodi \\)"));
        assertTrue(row(passbook, 2).startsWith("Shared to " + FRIEND + " | ₹-100 | Balance : ₹900 | "));
        assertTrue(row(passbook, 3).startsWith("Deposit Succesfull via Test | ₹1000 | Balance : ₹1000 | "));
        assertTrue(text(passbook, R.id.lastsynch).startsWith(string(R.string.Last_Synched)));

        // Cached until reload.
        call("Deposit.php", phone, "Test", "10", "");
        // Moving to another tab and back shows the cached four rows even though the back end now
        // has a fifth. Only reload fetches it, and the new deposit of 10 shows a balance of 860.
        click(passbook, R.id.nav2);
        HistoryPassbook again = follow(passbook, HistoryPassbook.class);
        assertEquals(4, rows(again));
        click(again, R.id.reload);
        waitFor(() -> rows(again) == 5);
        assertTrue(row(again, 0).startsWith(today + "Deposit Succesfull via Test | ₹10 | Balance : ₹860 | "));

        // Unticking deposits stores the shown types without Deposit and leaves three rows, headed
        // by today's withdrawal.
        filter(again, false);
        assertEquals("Withdrawal;Referral;Reward;Share;Bid;Win;", prefs().getString("passbooktodisplay", ""));
        assertEquals(3, rows(again));
        assertTrue(row(again, 0).startsWith(today + "Withdrawal"));
        // Ticked again, the list has one date header, not one left over from the last filter.
        filter(again, true);
        // Ticked again, all five rows return, with only the first carrying a date.
        assertEquals(5, rows(again));
        assertTrue(row(again, 0).startsWith(today + "Deposit"));
        for (int i = 1; i < 5; i++) assertFalse(row(again, i), row(again, i).startsWith("["));
    }

    @Test
    public void passbookShowsAnUnknownGamesBidAndSaysWhenItsReplyFailsOrCantBeRead() throws Exception {
        String phone = newPhone();
        Activity_Home home = account(phone, 100);
        call("placeBid.php", phone, "1", "jodi", "", "45", "50");
        // a stored reply that can't be read, and a game since gone from the stored list
        prefs().edit().putString("Volley_History", "<b>Warning</b>").putString("company_games", "[]").commit();
        // The stored reply that cannot be read makes the screen toast Server_Error and hide
        // loading1.
        click(home, R.id.passbook);
        HistoryPassbook passbook = follow(home, HistoryPassbook.class);
        assertEquals(string(R.string.Server_Error), toast());
        assertEquals(View.GONE, passbook.findViewById(R.id.loading1).getVisibility());
        click(passbook, R.id.nav2);
        HistoryPassbook again = follow(passbook, HistoryPassbook.class);
        // On the next visit two rows show, and the bid names its game by id 1 because
        // company_games is empty.
        waitFor(() -> rows(again) == 2);
        assertTrue(row(again, 0), row(again, 0).contains("Bid on 1 on number 45 | ₹-50"));

        offline();
        // An offline reload toasts Network_Error and leaves loading1 hidden.
        click(again, R.id.reload);
        waitFor(() -> string(R.string.Network_Error).equals(toast()));
        assertEquals(View.GONE, again.findViewById(R.id.loading1).getVisibility());
    }
}
