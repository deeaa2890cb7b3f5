/*
 * Lists the notifications held in shared storage as rows of title, message and time. onCreate
 * first copies the stored count1 value into count2 and count3, then sets up the menus.
 * Notifications_Filler then parses the stored response, orders it and inflates one row per
 * notification. An empty list shows the content view in place of the scroll area.
 */
package com.online.galiking.Activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.online.galiking.Models.NotificationModel;
import com.online.galiking.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryNotification extends Activity_Helper{

    List<NotificationModel> Notifications = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);

        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_history_notifications);
        viewStub.inflate();

        // Done before setup_sidemenu and setBottomBar, so both run after the counts are updated.
        putShared("count3", getShared("count1","0"));
        putShared("count2", getShared("count1","0"));

        setup_sidemenu(); setBottomBar(0);

        Notifications_Filler();
    }


    /**
     * Any exception, such as a stored response that cannot be parsed, hides the loader and shows a
     * server-error toast; rows added before it stay.
     */
    void Notifications_Filler() {
        try {
            Notifications = custstrToNotiList(getShared("NotificationResponse"));

            // Sort by time
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Collections.sort is stable, so sorting by time and then by date orders
                // notifications by date and keeps time order within each date. Both sorts run only
                // on API 24 and up; older devices show the stored order.
                Collections.sort(Notifications, new TimeSorter());
            }

            // Then sort by date
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Collections.sort(Notifications, new DateSorter());
            }

            Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "font1.ttf");
            Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "fontbold.ttf");

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout ntcontainer = findViewById(R.id.ntcontainer);

            findViewById(R.id.loading1).setVisibility(View.VISIBLE);

            if (Notifications.isEmpty()) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.light_dark));
                findViewById(R.id.content).setVisibility(View.VISIBLE);
                findViewById(R.id.scroller).setVisibility(View.GONE);
            }

            for (int s = 0; s < Notifications.size(); s++) {

                TextView text[] = new TextView[3];
                View view = inflater.inflate(R.layout.row_notifications, null);

                text[0] = view.findViewById(R.id.title);
                text[0].setTypeface(boldTypeface);
                text[1] = view.findViewById(R.id.desc);
                text[1].setTypeface(regularTypeface);
                text[2] = view.findViewById(R.id.time);
                text[2].setTypeface(regularTypeface);

                // Font-colour tags in the title are replaced with string-resource text before the
                // HTML is parsed.
                text[0].setText(Html.fromHtml("<b>"+Notifications.get(s).getTitle()
                        .replace("font color=blue",getResources().getString(R.string.blue_repl))
                        .replace("font color=red",getString(R.string.red_repl))
                        .replace("font color=#007d00",getString(R.string.green_repl))));
                text[1].setText(Html.fromHtml(Notifications.get(s).getMessage()));

                // The time cell joins the reformatted date and time with " at ".
                text[2].setText(Html.fromHtml(inday(Notifications.get(s).getAdd_date()) + " at " + intime(Notifications.get(s).getAdd_time())));

                ntcontainer.addView(view);
                // The loader is hidden once the first row is added; with no notifications it stays
                // as set above.
                findViewById(R.id.loading1).setVisibility(View.GONE);
            }


        } catch (Exception e) {
            findViewById(R.id.loading1).setVisibility(View.GONE);
            sendToast(getString(R.string.Server_Error));
        }
    }


    @Override
    public void onBackPressed() {
        startActivityFade(Activity_Home.class);
    }
}
