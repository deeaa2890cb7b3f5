/*
 * Shows a help screen inside the shared drawer layout: HTML text from the stored "HOW TO USE"
 * value, then one row per entry of the stored "app_videos" value, where each row shows a title and
 * its play button opens that entry's URL. Back goes to the home screen.
 */
package com.online.galiking.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.online.galiking.R;

public class Info_HowtoPlay extends Activity_Helper {

    String[] Contents ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu); viewStub = findViewById(R.id.include_layout);
        // The stub gets its layout and is inflated before the lookups of cntnt and ntcontainer,
        // which live in the included layout.
        viewStub.setLayoutResource(R.layout.activity_info_how_to_play); viewStub.inflate(); setup_sidemenu(); setBottomBar(0);
        tv(R.id.cntnt).setText(Html.fromHtml(getShared("HOW TO USE")));

        // Each entry is "title,url", entries separated by ';'
        Contents = getShared("app_videos").split(";");
        LayoutInflater inflater = (LayoutInflater) Info_HowtoPlay.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ntcontainer = findViewById(R.id.ntcontainer);
        for(int t=0;t<Contents.length;t++){
            String[] titleAndUrl = Contents[t].split(",");
            if (titleAndUrl.length < 2) continue;
            View row;
            row= inflater.inflate(R.layout.row_ytvideos, null);
            TextView title=row.findViewById(R.id.title);
            title.setText(Html.fromHtml(titleAndUrl[0]));
            // Each iteration has its own titleAndUrl, so each row opens its own URL.
            row.findViewById(R.id.play).setOnClickListener(v -> gotoUrl(titleAndUrl[1]));
            ntcontainer.addView(row) ;
        }
    }
    
    @Override
    public void onBackPressed() { startActivityFade(Activity_Home.class);}
}
