/*
 * Offers the app update download: if the stored app version already equals this build's version
 * code, a popup points to Activity_Home; otherwise one button runs loadApp and the other opens the
 * assets file on the stored domain.
 */
package com.online.galiking.Activities;

import android.os.Bundle;
import android.view.WindowManager;

import com.online.galiking.R;
import com.online.galiking.BuildConfig;

public class Activity_Update extends Activity_Helper {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_update);

        if (getSharedInt("appVersion") == BuildConfig.VERSION_CODE) Send_Popup("Latest Version","You're using a latest version of Gali King.","Okay", R.raw.alert, Activity_Home.class);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        findViewById(R.id.downloadll).setOnClickListener(v -> loadApp(findViewById(R.id.downloadll),findViewById(R.id.download1)));

        findViewById(R.id.download2).setOnClickListener(v -> gotoUrl(getShared(NEW_DOMAIN)+"assets/"+getShared("appFile")));
    }

    @Override
    public void onBackPressed() {
        // Ends the whole task, so back cannot return to earlier screens.
        finishAffinity();
    }

}
