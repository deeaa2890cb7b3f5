/*
 * Shows the settings page inside the drawer layout and, only when the device can authenticate
 * biometrically, a switch whose state is stored as the "fingerprint" string.
 */
package com.online.galiking.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;

import androidx.biometric.BiometricManager;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.online.galiking.R;

public class Setting extends Activity_Helper {

    /**
     * Set only when the biometric check below reports success.
     */
    boolean fingerprint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        // viewStub is inherited; its layout must be set before inflate, which swaps the stub for
        // the settings content.
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_settings); // set the layout resource
        viewStub.inflate();
        setup_sidemenu();

        setBottomBar(0);
        BiometricManager biometricManager = BiometricManager.from(this);
        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            fingerprint = true;
        }
        // Hidden first so the card appears only when the check above succeeded.
        findViewById(R.id.fingerprintcv).setVisibility(View.GONE);
        if (fingerprint) {
            findViewById(R.id.fingerprintcv).setVisibility(View.VISIBLE);
            SwitchMaterial fingerprintSwitch = findViewById(R.id.fingerprint);
            // The switch is set before its listener is attached, so restoring the stored state
            // writes nothing back.
            if(getShared("fingerprint").equals("true")){
                fingerprintSwitch.setChecked(true);
            }
            fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores "true" or "false", the same text compared above.
                    putShared("fingerprint", isChecked + "");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        startActivityFade(Activity_Home.class);
    }
}
