/*
 * Shows the privacy policy as HTML from the stored "Privacy Policy" value, on the terms layout
 * with White_Dark status and navigation bars. Back closes the screen with a slide-to-right
 * transition.
 */
package com.online.galiking.Activities;

import android.os.Bundle;
import android.text.Html;

import com.online.galiking.R;

public class Info_Privacy extends Activity_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_terms);  getWindow().setStatusBarColor(getResources().getColor(R.color.White_Dark));  getWindow().setNavigationBarColor(getResources().getColor(R.color.White_Dark));
        tv(R.id.title).setText(Html.fromHtml("Privacy Policy"));
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("Privacy Policy")));
    }

    @Override
    public void onBackPressed() { finish();overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);}
}
