/*
 * Shows the amount won, with the game name and bid, taken from the launching Intent's "win",
 * "gamename" and "bid" extras. Its invite button copies the user's phone as a referral code and
 * shares a message quoting the same win amount, and a timer or a back press returns to
 * Activity_Home.
 */
package com.online.galiking.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.online.galiking.R;

public class ScreenYouWin extends Activity_Helper {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_youwin);
        getWindow().setStatusBarColor(getResources().getColor(R.color.White_Dark));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.White_Dark));

        // The catch below is empty, so any failure leaves the screen partly filled and schedules
        // no timer.
        try {

            Intent intent = getIntent();
            String win = intent.getStringExtra("win");
            // For example a "win" extra of "50" shows "You Won - ₹50"; a missing extra is
            // concatenated as "null".
            tv(R.id.earned).setText("You Won - ₹" + win);
            tv(R.id.desc).setText("From the game you played on " + intent.getStringExtra("gamename") + " with ₹" + intent.getStringExtra("bid") + " today.");
            findViewById(R.id.invite).setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", getShared(USER_PHONE));
                clipboard.setPrimaryClip(clip);
                sendToast(getString(R.string.Referral_Code_Copied_Succesfully));
                shareText("I won ₹" + win + " from this awesome app. Install this app, Register with applying my referral code : " + getShared(USER_PHONE) + " and win like me.\n\n" + getShared("appUrl"));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            });
            final Handler handler = new Handler();
            // First fires after 500 seconds, then every 5 seconds until destroyed, going home only
            // while this window has focus.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) return;
                    try {
                        handler.postDelayed(this, 5000);
                        if (hasWindowFocus()) {
                            goback();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 500000);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goback();
    }

    void goback() {
        startActivityFade(Activity_Home.class);
    }
}
