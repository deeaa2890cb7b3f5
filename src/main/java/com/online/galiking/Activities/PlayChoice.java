/*
 * Lets the user pick a bet type for the game chosen in PlayGame, using the game name and play
 * window that PlayGame stored. A countdown built from PlayStartTime and PlayEndTime is shown at
 * once and refreshed every second together with the cached balance. When the countdown text
 * contains "ended", the screen returns to PlayGame. Volley_Balance fetches the balance once and
 * stores it for the tick to display, and each play button records its choice under "playchoice"
 * before opening its screen.
 */
package com.online.galiking.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.online.galiking.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PlayChoice extends Activity_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu); viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_play_choice); viewStub.inflate(); setup_sidemenu(); setBottomBar(0);
        tv(R.id.gamename).setText(getShared("gamename"));
        putShared(genDate("yyyyMMddHHmm")+"_Dashboard","");
        // getCountdown's result is split on ';' and only its third part is displayed, so it must
        // hold at least three parts.
        String[] countdown = getCountdown(getShared("PlayStartTime"), getShared("PlayEndTime")).split(";");
        tv(R.id.timeleft).setText(Html.fromHtml(countdown[2]));
        if(countdown[2].contains("ended")){ startActivityFade( PlayGame.class );}
        // Refresh balance and countdown every second while the window has focus
        final Handler handler = new Handler();
        // The callback reschedules itself before doing any work, so an exception in the body does
        // not stop the loop; it ends only once the activity is destroyed.
        handler.postDelayed(new Runnable() { @Override public void run() { if (isDestroyed()) return; handler.postDelayed(this, 1000);
            // Without window focus nothing updates, so the "ended" check cannot relaunch PlayGame
            // while another window is on top.
            if(hasWindowFocus()) {
                try {
                    tv(R.id.bal).setText(Html.fromHtml("₹"+getShared("Balance")));
                    String[] countdown = getCountdown(getShared("PlayStartTime"), getShared("PlayEndTime")).split(";");
                    tv(R.id.timeleft).setText(Html.fromHtml(countdown[2]));
                    if(countdown[2].contains("ended")){ startActivityFade( PlayGame.class );} }
                catch (Exception ignored){ }
            }
        } }, 1000);
        Volley_Balance();
        findViewById(R.id.play).setOnClickListener(v -> { putShared("playchoice", "Jodi"); startActivityFade( PlayJodi.class ); });
        findViewById(R.id.play2).setOnClickListener(v -> { putShared("playchoice", "Cross"); startActivityFade( PlayOther.class ); });
        findViewById(R.id.play3).setOnClickListener(v -> { putShared("playchoice", "NtoN"); startActivityFade( PlayNtoN.class ); });
    }


    void Volley_Balance() {
        // The phone number is sent as query parameter a.
        String url =  getShared(SECURED_HOST)+"findBalance.php?a="+getShared(USER_PHONE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> { try { JSONTokener tokener = new JSONTokener(response); JSONObject object = new JSONObject(tokener); putShared("Balance", object.get("balance").toString()); } catch (Exception e) { }
                }, error -> sendToast(getString(R.string.Network_Error))) ; mRequestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() { startActivityFade( PlayGame.class ); }

}
