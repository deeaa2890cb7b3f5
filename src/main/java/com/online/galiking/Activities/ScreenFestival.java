/*
 * Shows a festival screen built from the first object of the JSON array that getShared returns for
 * "FestivalResponse": its HTML title and message, plus two Lottie animations fetched by URL. The
 * invite button copies the user's phone to the clipboard as a referral code and opens a share
 * chooser with a message built from the same title. A repeating Handler callback hands off to
 * Activity_Home once this window has focus, and a back press goes there too.
 */
package com.online.galiking.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.R;

public class ScreenFestival extends Activity_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_festival);
        getWindow().setStatusBarColor(getResources().getColor(R.color.White_Dark));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.White_Dark));

        try {

            // Any failure here, such as an empty array or a missing key, jumps to the outer catch,
            // so nothing after it runs: the invite button keeps its layout visibility and no
            // auto-return timer is scheduled.
            JsonObject jsonObject = new JsonParser().parse(getShared("FestivalResponse")).getAsJsonArray().get(0).getAsJsonObject();

            tv(R.id.title).setText(Html.fromHtml(jsonObject.get("title").getAsString()));
            tv(R.id.desc).setText(Html.fromHtml(jsonObject.get("message").getAsString()));
            ((LottieAnimationView) findViewById(R.id.top)).setAnimationFromUrl(getShared(NEW_DOMAIN) + ASSETS + jsonObject.get("top_anim").getAsString());
            ((LottieAnimationView) findViewById(R.id.middle)).setAnimationFromUrl(getShared(NEW_DOMAIN) + ASSETS + jsonObject.get("middle_anim").getAsString());
            ((LottieAnimationView) findViewById(R.id.top)).playAnimation();
            ((LottieAnimationView) findViewById(R.id.middle)).playAnimation();
            findViewById(R.id.invite).setVisibility(View.VISIBLE);
            findViewById(R.id.invite).setOnClickListener(v -> {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // With no stored phone the default "Error" is what gets copied.
                    ClipData clip = ClipData.newPlainText("label", getShared(USER_PHONE, "Error"));
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "Referral Code Copied Succesfully", Toast.LENGTH_SHORT).show();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The title goes in as its plain string, not rendered through Html like the heading.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, jsonObject.get("title").getAsString() + " from " + getString(R.string.app_name) + ", Install this app, Register with applying my referral code : " + getShared(USER_PHONE, "XX") + " and win like me.\n\n" + getShared("appUrl", "URL"));
                    startActivity(sendIntent);
                } catch (Exception e) {
                }
                // Runs even when sharing threw, because the catch above swallows the error.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            });
            final Handler handler = new Handler();
            // First fires after 10 seconds, then reposts itself every 5 seconds until the activity
            // is destroyed; it navigates only while this window holds focus, so it does nothing
            // while another window such as the chooser is on top.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) return;
                    try {
                        // Reposting before the focus check keeps the loop alive even if goback
                        // throws.
                        handler.postDelayed(this, 5000);
                        if (hasWindowFocus()) {
                            goback();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 10000);

        } catch (Exception e) {
            log(e.getMessage());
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
