/*
 * Confirms that a bid went through and returns to PlayChoice when the home button or back is
 * pressed, or by itself after four seconds.
 */
package com.online.galiking.Activities;

import android.os.Bundle;
import android.os.Handler;

import com.online.galiking.R;

public class ScreenBidsPlaced extends Activity_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_bids_placed);
        getWindow().setStatusBarColor(getResources().getColor(R.color.White_Dark));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.White_Dark));

        findViewById(R.id.btn_home).setOnClickListener(v -> {
            goback();
        });
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // If another window has focus when the four seconds pass, no automatic return
                    // happens and the check does not run again.
                    if (hasWindowFocus()) {
                        goback();
                    }
                } catch (Exception ignored) {
                }
            }
        }, 4000);

    }

    @Override
    public void onBackPressed() {
        goback();
    }

    void goback() {
        startActivityFade(PlayChoice.class);
    }
}
