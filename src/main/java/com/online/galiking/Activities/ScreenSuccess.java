/*
 * Shows a success message whose heading and subheading come from stored strings with built-in
 * defaults, then returns to Activity_Home on a back press or automatically.
 */
package com.online.galiking.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.online.galiking.R;

public class ScreenSuccess extends Activity_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_success);
        getWindow().setStatusBarColor(getResources().getColor(R.color.White_Dark));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.White_Dark));
        tv(R.id.heading).setText(getShared("success_head", "Success !"));
        tv(R.id.subheading).setText(getShared("success_subhead", "Task was succesfull"));
        // Reads the heading without a default; only a heading containing "Withdraw" reveals the
        // first-user block.
        if (getShared("success_head").contains("Withdraw")) {
            findViewById(R.id.firstuserll).setVisibility(View.VISIBLE);
        }
        tv(R.id.firstuserdraw).setText(getShared("firstuserdraw"));
        // The send button just forwards its tap to the contactus view's click handling.
        findViewById(R.id.send).setOnClickListener(v -> findViewById(R.id.contactus).performClick());
        final Handler handler = new Handler();
        // First fires after 10 seconds, then every 2 seconds until destroyed, going home only
        // while this window has focus.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) return;
                try {
                    handler.postDelayed(this, 2000);
                    if (hasWindowFocus()) {
                        goback();
                    }
                } catch (Exception e) {
                }
            }
        }, 10000);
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
