package com.online.galiking.Activities;

import android.os.Bundle;
import android.os.Handler;

import com.online.galiking.R;

public class ScreenNoInternet extends Activity_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_nointernet);
        tv(R.id.message).setText(R.string.Please_turn_on_your_internet_connection);
        // Checks every half second and returns to the screen beneath once connected again
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) Finish();
                else handler.postDelayed(this, 500);
            }
        }, 500);
    }

    // Helper's half-second check runs here too; this screen is already the one it would open.
    @Override
    public void startActivityFadeNF(Class a) {
    }
}
