/*
 * Fetches the list of games and builds one row per game, showing its name, play window and a play
 * button. The parsed fields go into the parallel lists obj1 to obj7, and the row click handlers
 * read them by row index. Tapping an active game stores its id, start and end time and name in
 * shared storage, then opens PlayChoice, which reads these back. Inactive games and demo accounts
 * only get a toast with the opening time.
 */
package com.online.galiking.Activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.R;

public class PlayGame extends Activity_Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu); viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_play_game); viewStub.inflate(); setup_sidemenu(); setBottomBar(0);
        Volley_Games();
        findViewById(R.id.howto).setOnClickListener(v -> gotoUrl(getShared("How_PlayGame")));
    }

    void Volley_Games() {
        // loading1 is the spinner shown during the request, and loading2 later holds the holiday
        // message.
        findViewById(R.id.loading1).setVisibility(View.VISIBLE); findViewById(R.id.loading2).setVisibility(View.GONE);
        String url =  getShared(SECURED_HOST)+"PlayGame.php";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            response -> { try {
                    findViewById(R.id.loading1).setVisibility(View.GONE);
                    // The holiday text is set before parsing, and each added row hides loading2
                    // again, so the text only remains when there are no rows.
                    vtv(R.id.loading2).setText(getString(R.string.Today_Is_Holiday));
                    // Drop the trailing separator and close the JSON array
                    response = response.substring(0,response.length() - 2) +"]"; JsonParser parser = new JsonParser(); JsonArray jar = parser.parse(response).getAsJsonArray();
                    // A missing key throws before any row is built. Rows index the lists from 0,
                    // so they line up with jar only when the lists start empty.
                    int len = jar.size(); for(int i = 0 ; i < len; i++) { JsonObject jo = jar.get(i).getAsJsonObject();
                        obj1.add(jo.get("gameid").getAsString());obj2.add(jo.get("PlayStartTime").getAsString());obj3.add(jo.get("PlayEndTime").getAsString());
                        obj4.add(jo.get("resultTime").getAsString());obj5.add(GameTranslator(jo.get("GameName").getAsString()));
                        obj6.add(jo.get("active").getAsString());obj7.add(jo.get("Online").getAsString());
                    }
                    // Both fonts are loaded once per response and shared by all rows.
                    Typeface black=Typeface.createFromAsset(getAssets(), "font1.ttf");Typeface bold=Typeface.createFromAsset(getAssets(), "fontbold.ttf");
                    LayoutInflater inflater = (LayoutInflater) PlayGame.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout ntcontainer = findViewById(R.id.ntcontainer);
                    View rowView[] = new View[len];
                    for(int t=0;t<rowView.length;t++){
                        rowView[t] = inflater.inflate(R.layout.row_gamelists, null); TextView tv1=rowView[t].findViewById(R.id.gamename);tv1.setTypeface(bold);
                        TextView tv2=rowView[t].findViewById(R.id.gametime);tv2.setTypeface(black); TextView tv4=rowView[t].findViewById(R.id.play);tv4.setTypeface(bold);
                        tv1.setText(Html.fromHtml("<b>"+obj5.get(t))); tv2.setText(Html.fromHtml(intime(obj2.get(t))+" - "+intime(obj3.get(t))));
                        // A row is playable only when active is "1" and the user name does not
                        // start with "Demo_Account".
                        if(obj6.get(t).equals("1")&& !getShared(USER_NAME).startsWith("Demo_Account")){
                            tv4.setText(Html.fromHtml(getString(R.string.PLAY_GAME)));
                            rowView[t].findViewById(R.id.pl_icon1).setVisibility(View.VISIBLE); rowView[t].findViewById(R.id.pl_icon2).setVisibility(View.GONE);
                            // The loop index is copied to a final local so the click lambda can
                            // capture it.
                            rowView[t].findViewById(R.id.playbutton).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#"+"00aa00"))); final int finalT = t;
                            // Any exception here shows a "Transport Error" toast instead of
                            // opening PlayChoice.
                            rowView[t].findViewById(R.id.playbutton).setOnClickListener(v -> {try { putShared("gameid", obj1.get(finalT)); putShared("PlayStartTime", obj2.get(finalT));
                                putShared("PlayEndTime", obj3.get(finalT)); putShared("gamename", obj5.get(finalT)); startActivityFade( PlayChoice.class ); }
                            catch (Exception e){  Toast.makeText(getApplicationContext(), "Transport Error : "+e.getMessage(),Toast.LENGTH_SHORT).show(); } });
                        }else{ final int finalT1 = t; rowView[t].findViewById(R.id.playbutton).setOnClickListener(v -> sendToast("Game Will Open Again at "+intime(obj2.get(finalT1)))); }
                        ntcontainer.addView(rowView[t]) ;
                        findViewById(R.id.loading1).setVisibility(View.GONE);  findViewById(R.id.loading2).setVisibility(View.GONE);  } }
                catch (Exception e) { sendToast(getString(R.string.Server_Error)); } }, error -> { findViewById(R.id.loading1).setVisibility(View.GONE); sendToast(getString(R.string.Network_Error)); }); mRequestQueue.add(stringRequest);
    }

    /**
     * Back leaves the game list for the home screen.
     */
    @Override
    public void onBackPressed() { startActivityFade( Activity_Home.class ); }
}
