/*
 * Presents the refer-and-earn screen. The user's stored phone number is shown as the referral
 * code, and the stored referral percentage and referral earnings fill the text fields. Buttons
 * copy the code, share it with the stored share text and PLAY_REFER_LINK, list past referrals, or
 * open the stored help URL. Every value shown comes from shared storage; nothing is fetched here.
 */
package com.online.galiking.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.online.galiking.R;

public class Info_ReferEarn extends Activity_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);  getWindow().setNavigationBarColor(getResources().getColor(R.color.light_dark));
        viewStub = findViewById(R.id.include_layout); viewStub.setLayoutResource(R.layout.activity_info_referearn); viewStub.inflate();
        setup_sidemenu();
        // The display reads the phone without a default, while the copy and share handlers fall
        // back to "XX" when it is absent.
        tv(R.id.mycode).setText(getShared(USER_PHONE));
        tv(R.id.percent2).setText(getString(R.string.You_will_get_)+" "+getShared("referral")+getString(R.string.their_add_points));
        tv(R.id.percent).setText("Get "+getShared("referral")+"% Bid Points");
        tv(R.id.mywinnings).setText("₹"+getShared("stats_referral"));
        findViewById(R.id.myreferrals).setOnClickListener(v -> startActivityFade( HistoryReferrals.class ));
        findViewById(R.id.copy).setOnClickListener(v -> {
            // If any clipboard step throws, the exception is dropped and no toast appears.
            try { ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); ClipData clip = ClipData.newPlainText("label", getShared(USER_PHONE,"XX")); clipboard.setPrimaryClip(clip); sendToast(getString(R.string.Referral_Code_Copied_Succesfully)); } catch (Exception ignored) { }
        });
        findViewById(R.id.share).setOnClickListener(v -> {
            // Sharing first copies the code to the clipboard like the copy button, then passes the
            // share text, a blank line and the link to shareText.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); ClipData clip = ClipData.newPlainText("label", getShared(USER_PHONE,"XX")); clipboard.setPrimaryClip(clip); sendToast(getString(R.string.Referral_Code_Copied_Succesfully));
            shareText(getShared("sharetext")+"\n\n"+PLAY_REFER_LINK);
        });
        findViewById(R.id.howto).setOnClickListener(v -> gotoUrl(getShared("How_Referral")));
    }

    @Override
    public void onBackPressed() { startActivityFade(Activity_Home.class);}
}
