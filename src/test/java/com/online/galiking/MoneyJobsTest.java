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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Money jobs: deposit by UPI app and by QR, withdraw, bank details, share points, passbook, success screen. */
public class MoneyJobsTest extends AppTestBase {

    static final String NAME = "Ravi Kumar", FRIEND = "Meena Shah";

    @Before
    public void keepPushesHere() {
        // The admin pushes go to FCM, outside this machine: they are kept, not sent.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    /** An account holding {@code points}, signed in on this device, on the home screen with its dashboard. */
    Activity_Home account(String phone, int points) throws Exception {
        call("Signup.php", NAME, phone, "secret123", "", "device");
        if (points > 0) call("Deposit.php", phone, "Test", "" + points, "");
        Activity_Home home = signedIn(phone, NAME);
        waitFor(() -> prefs().getString("Balance", "").equals("" + points));
        return home;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    static int gray(Activity screen) {
        return screen.getResources().getColor(R.color.Gray);
    }

    static String balanceOf(String phone) throws Exception {
        return JsonParser.parseString(call("findBalance.php", phone)).getAsJsonObject().get("balance").getAsString();
    }

    /** Taps pay, picks the app in {@code slot} of the sheet, and returns the intent started for the UPI app's answer. */
    Intent payWith(Amount_Pay_UPI upi, int slot) {
        click(upi, R.id.pay);
        ShadowDialog.getLatestDialog().findViewById(slot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(upi).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        return started.intent;
    }

    @Test
    public void depositByUpiAppPaysTheLeastUsedIdAndCreditsTheBalance() throws Exception {
        // Make galiking2@upi the active id with the lowest sum, so the payee is not simply the first one.
        Map<String, Long> sums = new HashMap<>();
        for (JsonElement id : JsonParser.parseString(call("Splash.php")).getAsJsonObject().getAsJsonArray("UPIIDs"))
            sums.put(id.getAsJsonObject().get("upiid").getAsString(), id.getAsJsonObject().get("sum").getAsLong());
        String other = newPhone();
        call("Signup.php", "Other", other, "pw", "", "d");
        call("Deposit.php", other, "Test", "" + (sums.get("galiking2@upi") - sums.get("galiking1@upi") + 100), "galiking1@upi");

        String phone = newPhone();
        Activity_Home home = account(phone, 0);
        String end = prefs().getString("deposit_end_upi", "");
        prefs().edit().putString("deposit_end_upi", "00:00:02").apply();
        click(home, R.id.addpoints);
        Amount_Pay_UPI upi = follow(home, Amount_Pay_UPI.class);
        assertEquals(gray(upi), upi.findViewById(R.id.pay).getBackgroundTintList().getDefaultColor());
        type(upi, R.id.amt, "500");
        Dialog before = ShadowDialog.getLatestDialog();
        click(upi, R.id.pay);
        assertEquals(upi.getString(R.string.Deposit_Time) + "12:00:01 AM - 12:00:02 AM", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());

        prefs().edit().putString("deposit_end_upi", end).apply();
        click(upi, R.id.deposit);
        upi = follow(upi, Amount_Pay_UPI.class);
        assertEquals("UPI ID : galiking1@upi", text(upi, R.id.upiid));
        click(upi, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("galiking1@upi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(upi.getString(R.string.UPI_ID_Copied_Succesfully), ShadowToast.getTextOfLatestToast());

        type(upi, R.id.amt, "50");
        click(upi, R.id.pay);
        assertEquals("Minimum Add : 100", error(upi, R.id.amt));
        // Under minUPIAdd the amount goes on to the QR screen, which loads its page at once.
        type(upi, R.id.amt, "150");
        assertEquals("You will add ₹147.0 (2.0% Charge for <1000)", text(upi, R.id.cutoff));
        click(upi, R.id.pay);
        Amount_Pay_QR qr = follow(upi, Amount_Pay_QR.class);
        assertEquals("150", text(qr, R.id.amt));
        assertTrue(shadowOf((WebView) qr.findViewById(R.id.qrpage)).getLastLoadedUrl().endsWith("&c=150"));
        click(qr, R.id.deposit);
        upi = follow(qr, Amount_Pay_UPI.class);

        type(upi, R.id.amt, "500");
        assertEquals("You will add ₹490.0 (2.0% Charge for <1000)", text(upi, R.id.cutoff));
        // The system's chooser, through which the picked UPI app opens.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        shadowOf(upi.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);

        Intent started = payWith(upi, R.id.upiapp2);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.upiapp4).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.upiapp5).getVisibility());
        assertEquals("PhonePe", ((TextView) sheet.findViewById(R.id.upi_txt2)).getText().toString());
        assertNotNull(((ImageView) sheet.findViewById(R.id.upi_ic2)).getDrawable());
        Intent pay = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.phonepe.app", pay.getPackage());
        Uri uri = pay.getData();
        assertEquals("upi://pay", uri.getScheme() + "://" + uri.getHost());
        assertEquals("galiking2@upi", uri.getQueryParameter("pa"));
        assertEquals(upi.getString(R.string.app_name), uri.getQueryParameter("pn"));
        assertEquals("500", uri.getQueryParameter("am"));
        assertEquals("INR", uri.getQueryParameter("cu"));
        shadowOf(upi).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(upi.getString(R.string.Payment_Terminated), ShadowToast.getTextOfLatestToast());

        started = payWith(upi, R.id.upiapp2);
        shadowOf(upi).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T1&responseCode=ZD&Status=FAILURE"));
        assertEquals(upi.getString(R.string.Transaction_Declined_By_Application), ShadowToast.getTextOfLatestToast());

        started = payWith(upi, R.id.upiapp2);
        shadowOf(upi).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T2&responseCode=00&Status=SUCCESS&txnRef=R2"));
        assertEquals(upi.getString(R.string.Transaction_Succesful), ShadowToast.getTextOfLatestToast());
        ScreenSuccess success = waitAndFollow(upi, ScreenSuccess.class);
        assertEquals("490", prefs().getString("Balance", ""));
        assertEquals("490", balanceOf(phone));
        String passbook = call("Passbook.php", phone);
        assertTrue(passbook, passbook.contains("\"upiid\":\"galiking2@upi\",\"upiapp\":\"PhonePe\""));
        assertEquals(upi.getString(R.string.Recharge_Success), text(success, R.id.heading));
        assertEquals(upi.getString(R.string.Made_Payment), text(success, R.id.subheading));
        assertEquals(View.GONE, success.findViewById(R.id.firstuserll).getVisibility());
        advance(10000);
        follow(success, Activity_Home.class);
    }

    @Test
    public void depositByQrCreditsWhenThePageReachesAddPoints() throws Exception {
        String phone = newPhone();
        Activity_Home home = account(phone, 0);
        String end = prefs().getString("deposit_end_qr", "");
        prefs().edit().putString("deposit_end_qr", "00:00:02").apply();
        click(home, R.id.addpoints);
        Amount_Pay_UPI upi = follow(home, Amount_Pay_UPI.class);
        click(upi, R.id.depositqr);
        Amount_Pay_QR qr = follow(upi, Amount_Pay_QR.class);
        assertEquals(gray(qr), qr.findViewById(R.id.pay).getBackgroundTintList().getDefaultColor());
        type(qr, R.id.amt, "200");
        click(qr, R.id.pay);
        assertEquals(qr.getString(R.string.Deposit_Time) + "12:00:01 AM - 12:00:02 AM", ShadowToast.getTextOfLatestToast());
        WebView web = qr.findViewById(R.id.qrpage);
        assertNull(shadowOf(web).getLastLoadedUrl());

        prefs().edit().putString("deposit_end_qr", end).apply();
        click(qr, R.id.depositqr);
        qr = follow(qr, Amount_Pay_QR.class);
        web = qr.findViewById(R.id.qrpage);
        type(qr, R.id.amt, "50");
        click(qr, R.id.pay);
        assertEquals("Minimum Add : 100", error(qr, R.id.amt));
        type(qr, R.id.amt, "20000");
        click(qr, R.id.pay);
        assertEquals("Maximum QR Add : 10000", error(qr, R.id.amt));
        type(qr, R.id.amt, "200");
        assertEquals("You will add ₹210.0 (5.0% QR Offer)", text(qr, R.id.cutoff));
        click(qr, R.id.pay);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(prefs().getString("newqrpage", "") + "?a=" + phone + "&b=" + NAME + "&c=200", page);

        // The browser's part: the page loads, the user taps its link, the WebView follows it.
        WebViewClient browser = shadowOf(web).getWebViewClient();
        browser.onPageFinished(web, page);
        assertEquals(View.GONE, qr.findViewById(R.id.qrenter).getVisibility());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.qrui).getVisibility());
        assertNull(shadowOf(qr).getNextStartedActivity());
        Matcher link = Pattern.compile("href='([^']*)'").matcher(call("qr.php", phone, NAME, "200"));
        assertTrue(link.find());
        String paid = new URL(new URL(page), link.group(1)).toString();
        assertTrue(paid.contains("addPoints.php"));
        assertFalse(browser.shouldOverrideUrlLoading(web, paid));
        try (InputStream in = new URL(paid).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("points added"));
        }
        browser.onPageFinished(web, paid);
        ScreenSuccess success = follow(qr, ScreenSuccess.class);
        assertEquals(qr.getString(R.string.Recharge_Success), text(success, R.id.heading));
        assertEquals("210", balanceOf(phone));
    }

    @Test
    public void withdrawChecksLimitBalanceAndMinimumsThenRequests() throws Exception {
        String phone = newPhone();
        Activity_Home home = account(phone, 1000);
        call("bankDetailsUpdate.php", phone, "12345678901", NAME, "SBI", "SBIN0001234", "ravi@paytm", "", "", "9876543210", "Pune", "411001");
        click(home, R.id.withdraw);
        Amount_Withdraw withdraw = follow(home, Amount_Withdraw.class);
        waitFor(() -> prefs().getString("acc_pin", "").equals("411001"));
        assertEquals("Bank + UPI (2% Service Charge)", ((Spinner) withdraw.findViewById(R.id.category)).getSelectedItem());
        type(withdraw, R.id.col2, "100");
        assertEquals("Withdraw ₹100", text(withdraw, R.id.pay));
        assertEquals("+ Processing Fee ₹2.0 (2.0% Charges)", text(withdraw, R.id.cutoff));

        prefs().edit().putString("User_Withdraw_Req", "3").apply();
        click(withdraw, R.id.pay);
        assertEquals(withdraw.getString(R.string.Daily_Request_Limit_Reached), error(withdraw, R.id.col2));
        prefs().edit().putString("User_Withdraw_Req", "0").apply();
        type(withdraw, R.id.col2, "990");
        click(withdraw, R.id.pay);
        assertEquals(withdraw.getString(R.string.Current_Balance) + " 1000", error(withdraw, R.id.col2));
        type(withdraw, R.id.col2, "980");
        click(withdraw, R.id.pay);
        assertEquals("You should leave 10 in wallet after withdrawal", error(withdraw, R.id.col2));
        type(withdraw, R.id.col2, "50");
        click(withdraw, R.id.pay);
        assertEquals(withdraw.getString(R.string.Min_Withdraw_Points) + " 100", error(withdraw, R.id.col2));

        type(withdraw, R.id.col2, "500");
        click(withdraw, R.id.pay);
        assertFalse(withdraw.findViewById(R.id.pay).isEnabled());
        ScreenSuccess success = waitAndFollow(withdraw, ScreenSuccess.class);
        assertEquals("490", prefs().getString("Balance", ""));
        assertEquals("490", balanceOf(phone));
        assertTrue(call("Passbook.php", phone).contains("Nett Amt : 500"));
        assertEquals(withdraw.getString(R.string.Withdraw_Request_Taken_1), text(success, R.id.heading));
        assertEquals(View.VISIBLE, success.findViewById(R.id.firstuserll).getVisibility());
        assertEquals(prefs().getString("firstuserdraw", "-"), text(success, R.id.firstuserdraw));
        click(success, R.id.send);
        assertEquals(Chat.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bankDetailsAreCheckedAndSavedWhenWithdrawFindsNone() throws Exception {
        String phone = newPhone();
        Activity_Home home = account(phone, 0);
        click(home, R.id.withdraw);
        Amount_Bank bank = waitAndFollow(follow(home, Amount_Withdraw.class), Amount_Bank.class);
        assertEquals(bank.getString(R.string.Please_add_bank_details), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, bank.findViewById(R.id.upienable).getVisibility());
        Map<Integer, String[]> fields = new HashMap<>();  // field: valid value, too short
        fields.put(R.id.acc_holder, new String[]{NAME, "Ravi"});
        fields.put(R.id.acc_number, new String[]{"12345678901", "123456789"});
        fields.put(R.id.acc_ifsc, new String[]{"sbin0001234", "SBIN0"});
        fields.put(R.id.acc_city, new String[]{"Pune", "Pu"});
        fields.put(R.id.acc_pin, new String[]{"411001", "41100"});
        fields.put(R.id.acc_phone, new String[]{"9876543210", "987654321"});
        fields.forEach((id, values) -> type(bank, id, values[0]));
        type(bank, R.id.paytm, "ravi@paytm");
        type(bank, R.id.col1, "wrong");
        click(bank, R.id.save);
        assertEquals(bank.getString(R.string.Incorrect_Password), error(bank, R.id.col1));
        type(bank, R.id.col1, "secret123");
        fields.forEach((id, values) -> {
            type(bank, id, values[1]);
            click(bank, R.id.save);
            assertEquals(bank.getResources().getResourceEntryName(id), bank.getString(R.string.Required), error(bank, id));
            type(bank, id, values[0]);
        });
        assertEquals("SBIN0001234", text(bank, R.id.acc_ifsc));
        click(bank, R.id.save);
        waitAndFollow(bank, Activity_Home.class);
        assertEquals(bank.getString(R.string.Updated_Succesfully), ShadowToast.getTextOfLatestToast());
        String saved = call("bankDetails.php", phone);
        for (String value : new String[]{NAME, "12345678901", "SBIN0001234", "Pune", "411001", "9876543210", "ravi@paytm"})
            assertTrue(value, saved.contains("\"" + value + "\""));
    }

    @Test
    public void shareFindsTheUserAndMovesThePoints() throws Exception {
        String friend = newPhone(), phone = newPhone();
        call("Signup.php", FRIEND, friend, "pw", "", "d");
        Activity_Home home = account(phone, 500);
        click(home, R.id.sharing);
        Amount_Share share = follow(home, Amount_Share.class);
        assertTrue(text(share, R.id.avamt).endsWith("₹500"));
        type(share, R.id.col1, "0");
        click(share, R.id.share);
        assertEquals(share.getString(R.string.Please_Enter_Valid_Amount), error(share, R.id.col1));
        type(share, R.id.col1, "600");
        click(share, R.id.share);
        assertEquals("Insufficient Balance, Available : 500", error(share, R.id.col1));
        type(share, R.id.col1, "200");
        assertEquals("Share ₹200", text(share, R.id.pay));
        type(share, R.id.col2, "12345");
        click(share, R.id.share);
        assertEquals(share.getString(R.string.Please_Enter_Valid_Number), error(share, R.id.col2));
        type(share, R.id.col2, phone);
        click(share, R.id.share);
        assertEquals(share.getString(R.string.Cant_Share_to_Yourself), error(share, R.id.col2));
        type(share, R.id.col2, "8000000001");
        waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
        click(share, R.id.share);
        assertTrue(ShadowToast.showedToast(share.getString(R.string.Finding_User)));
        type(share, R.id.col2, friend);
        waitFor(() -> text(share, R.id.col3).equals(FRIEND));
        click(share, R.id.share);
        assertEquals(share.getString(R.string.Please_verify_whether_you_are_sending_points_to_right_person), ShadowToast.getTextOfLatestToast());
        ((CheckBox) share.findViewById(R.id.checkBox)).setChecked(true);
        click(share, R.id.share);
        assertEquals(share.getString(R.string.Sharing_Points), ShadowToast.getTextOfLatestToast());
        ScreenSuccess success = waitAndFollow(share, ScreenSuccess.class);
        assertEquals(share.getString(R.string.Points_Sent_1), text(success, R.id.heading));
        assertEquals("200" + share.getString(R.string.Points_Sent_2) + FRIEND, text(success, R.id.subheading));
        assertEquals("300", prefs().getString("Balance", ""));
        assertEquals("200", balanceOf(friend));
    }

    @Test
    public void shareStaysOpenWhenUpiDepositIsOff() throws Exception {
        Activity_Home home = account(newPhone(), 0);
        prefs().edit().putString("enable_dep_upi", "N").apply();
        click(home, R.id.sharing);
        Amount_Share share = follow(home, Amount_Share.class);
        assertEquals(View.GONE, share.findViewById(R.id.deposit).getVisibility());
        assertNull(shadowOf(share).getNextStartedActivity());
        assertFalse(share.isFinishing());
    }

    @Test
    public void shareSendsAgainAfterTheBackEndRefuses() throws Exception {
        String friend = newPhone(), phone = newPhone();
        call("Signup.php", FRIEND, friend, "pw", "", "d");
        Activity_Home home = account(phone, 500);
        call("sharePoints.php", phone, NAME, "400", friend);  // spent from another device: this one still shows 500
        click(home, R.id.sharing);
        Amount_Share share = follow(home, Amount_Share.class);
        type(share, R.id.col1, "300");
        type(share, R.id.col2, friend);
        waitFor(() -> text(share, R.id.col3).equals(FRIEND));
        ((CheckBox) share.findViewById(R.id.checkBox)).setChecked(true);
        click(share, R.id.share);
        waitFor(() -> "Insufficient Balance".equals(ShadowToast.getTextOfLatestToast()));
        type(share, R.id.col1, "50");
        click(share, R.id.share);
        ScreenSuccess success = waitAndFollow(share, ScreenSuccess.class);
        assertEquals("50" + share.getString(R.string.Points_Sent_2) + FRIEND, text(success, R.id.subheading));
        assertEquals("450", balanceOf(friend));
    }

    /** The passbook's row {@code i}, drawn by its adapter as the list draws it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(HistoryPassbook passbook, int i) {
        RecyclerView list = passbook.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    static int rows(HistoryPassbook passbook) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) passbook.findViewById(R.id.recycler)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static String cells(HistoryPassbook passbook, int i) {
        View row = row(passbook, i);
        StringBuilder s = new StringBuilder(row.findViewById(R.id.date).getVisibility() == View.VISIBLE ? "[" + ((TextView) row.findViewById(R.id.date)).getText() + "] " : "");
        for (int id : new int[]{R.id.cnt1, R.id.cnt3, R.id.cnt4}) s.append(((TextView) row.findViewById(id)).getText()).append(" | ");
        return s.toString();
    }

    void filter(HistoryPassbook passbook, boolean deposits) {
        click(passbook, R.id.filter);
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.chk1, R.id.chk2, R.id.chk3, R.id.chk4, R.id.chk5, R.id.chk6})
            assertTrue(((CheckBox) sheet.findViewById(id)).isChecked());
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
        waitFor(() -> rows(passbook) == 4);
        String today = "[" + Activity_Helper.indate(Activity_Helper.genDate("yyyy-MM-dd")) + "] ";
        assertEquals(today + "Withdrawal Pending to Acc No : 12345678901 | ₹-200 | Balance : ₹850 | ", cells(passbook, 0));
        assertEquals("Bid on DISAWAR on number 45 | ₹-50 | Balance : ₹850 | ", cells(passbook, 1));
        assertTrue(((TextView) row(passbook, 1).findViewById(R.id.cnt2)).getText().toString().endsWith(" (jodi )"));
        assertEquals("Shared to " + FRIEND + " | ₹-100 | Balance : ₹900 | ", cells(passbook, 2));
        assertEquals("Deposit Succesfull via Test | ₹1000 | Balance : ₹1000 | ", cells(passbook, 3));
        assertTrue(text(passbook, R.id.lastsynch).startsWith(passbook.getString(R.string.Last_Synched)));

        // Cached until reload.
        call("Deposit.php", phone, "Test", "10", "");
        click(passbook, R.id.nav2);
        HistoryPassbook again = follow(passbook, HistoryPassbook.class);
        assertEquals(4, rows(again));
        click(again, R.id.reload);
        waitFor(() -> rows(again) == 5);
        assertEquals(today + "Deposit Succesfull via Test | ₹10 | Balance : ₹860 | ", cells(again, 0));

        filter(again, false);
        assertEquals("Withdrawal;Referral;Reward;Share;Bid;Win;", prefs().getString("passbooktodisplay", ""));
        assertEquals(3, rows(again));
        assertTrue(cells(again, 0).startsWith(today + "Withdrawal"));
        // Ticked again, the list has one date header, not one left over from the last filter.
        filter(again, true);
        assertEquals(5, rows(again));
        assertTrue(cells(again, 0).startsWith(today + "Deposit"));
        for (int i = 1; i < 5; i++) assertFalse(cells(again, i), cells(again, i).startsWith("["));
    }
}
