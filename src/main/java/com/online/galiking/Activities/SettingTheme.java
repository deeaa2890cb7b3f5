/*
 * Lets the user pick two theme indexes from eight tappable images each and a UI mode from three
 * radio buttons, storing each choice under App_Theme_1, App_Theme_2 or App_Theme_M. Every change
 * restarts this screen so the ticks and the radio button reflect the new stored values.
 */
package com.online.galiking.Activities;

import android.os.Bundle;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.online.galiking.R;

public class SettingTheme extends Activity_Helper {

    RadioGroup radioGroup;

    /**
     * Positions matter: a stored index selects the view at that position, so App_Theme_1 and
     * App_Theme_2 must hold 0 to 7 and App_Theme_M 0 to 2.
     */
    int[] p_imgs = {R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5, R.id.p6, R.id.p7, R.id.p8};
    int[] s_imgs = {R.id.s1, R.id.s2, R.id.s3, R.id.s4, R.id.s5, R.id.s6, R.id.s7, R.id.s8};
    int[] t_radios = {R.id.uimode_id1, R.id.uimode_id2, R.id.uimode_id3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_settings_theme);
        viewStub.inflate();
        setup_sidemenu();
        setBottomBar(0);

        imv(p_imgs[getSharedInt(App_Theme_1, "0")]).setImageResource(R.drawable.tick);
        imv(s_imgs[getSharedInt(App_Theme_2, "1")]).setImageResource(R.drawable.tick);
        // Checked before the group's listener is set, so this does not trigger a restart.
        rd(t_radios[getSharedInt(App_Theme_M)]).setChecked(true);

        radioGroup = findViewById(R.id.groupradio);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = group.findViewById(checkedId);
            // Matches on the button's visible text, storing "0", "1" or "2"; any other label
            // stores nothing but still restarts.
            switch (radioButton.getText().toString()) {
                case "System":
                    putShared(App_Theme_M, "0");
                    break;
                case "Light":
                    putShared(App_Theme_M, "1");
                    break;
                case "Dark":
                    putShared(App_Theme_M, "2");
                    break;
            }
            startActivityFade(SettingTheme.class);
        });


        // Both arrays have eight entries; finalI gives each lambda its own index, so tapping s3
        // stores "2" under App_Theme_2.
        for (int i = 0; i < s_imgs.length; i++) {
            int finalI = i;
            imv(p_imgs[i]).setOnClickListener(v -> {
                putShared(App_Theme_1, finalI + "");
                startActivityFade(SettingTheme.class);
            });
            imv(s_imgs[i]).setOnClickListener(v -> {
                putShared(App_Theme_2, finalI + "");
                startActivityFade(SettingTheme.class);
            });
        }
    }

    @Override
    public void onBackPressed() {
        startActivityFade(Activity_Home.class);
    }
}
