/*
 * Builds the home screen inside the drawer layout. onCreate inflates the home content, restores
 * the theme and language radio choices, and starts a one-second loop that redraws the balance and
 * blinks the live marker. It then runs ResultFiller, Home and Banners in that order. Home loads
 * the dashboard JSON, either from a per-minute shared-preference entry or from a Volley GET, and
 * passes it to Dashboard_Filler. Dashboard_Filler stores balance, notifications, winners,
 * festivals and results in shared preferences and may open a win screen, a festival screen or a
 * dialog. Shared preferences carry state between these methods, and back presses open an exit
 * confirmation.
 */
package com.online.galiking.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.online.galiking.Adapters.BannerAdapter;
import com.online.galiking.Models.BannersModel;
import com.online.galiking.Models.GameResultsModel;
import com.online.galiking.Models.NotificationModel;
import com.online.galiking.R;
import com.online.galiking.BuildConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Activity_Home extends Activity_Helper {

    RadioGroup languageradiogroup, uimoderadiogroup;
    /**
     * bannerCurrent is the pager index that both the ten-second rotation runnable and the
     * page-change listener in Banners read and write; bannersCount is set once from the adapter
     * there.
     */
    int bannerCurrent = 0, bannersCount;
    // List of Notifications Model
    List<NotificationModel> Notifications = new ArrayList<>();

    /**
     * Indexed by the stored App_Theme_M number, so a stored 0, 1 or 2 selects the first, second or
     * third button; any other stored value throws in onCreate.
     */
    int[] uimoderadio = {
            R.id.uimode_id1,
            R.id.uimode_id2,
            R.id.uimode_id3
    };
    /**
     * Indexed by the stored App_Language number, which the listener below only ever writes as 0 or
     * 1.
     */
    int[] languageradio = {
            R.id.language_id1,
            R.id.language_id2
    };

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_home);
        viewStub.inflate();
        setup_sidemenu();
        setBottomBar(1);
        // Request code 5 identifies this notification-permission request in the permission result
        // callback.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 5);
        putShared("App_Location", getFilesDir().toString());
        putShared("Down_Location", getFilesDir().toString());
        tv(R.id.marqh).setText(getShared("marque_head"));
        tv(R.id.marqueue).setText(getShared("marqueue"));
        tv(R.id.marqueue).setSelected(true);
        tv(R.id.appversion).setText("You're Using GK 1.0.29 (29)");
        findViewById(R.id.visitwebsite).setOnClickListener(view -> gotoUrl(getShared("website")));
        // Reuses whatever click handler the contactus view already has instead of repeating it.
        findViewById(R.id.chatting).setOnClickListener(view -> findViewById(R.id.contactus).performClick());
        findViewById(R.id.viewall).setOnClickListener(viewall -> startActivityFade(ChartResult.class));
        findViewById(R.id.play).setOnClickListener(play -> startActivityFade(PlayGame.class));
        findViewById(R.id.nav_add).setOnClickListener(view -> startActivityFade(Amount_Pay_UPI.class));
        findViewById(R.id.nav_with).setOnClickListener(view -> startActivityFade(Amount_Withdraw.class));
        findViewById(R.id.refresh).setOnClickListener(view -> {
            // Overwrites the stored sync marker before reopening the splash screen, so the splash
            // does not see the previous sync value.
            putShared(USER_SYNCHED,"0000/00/00 00:00:00");
            startActivityFade(Account_Splash.class);
        });

        SwipeRefreshLayout swiperefresh = findViewById(R.id.swiperefresh);
        swiperefresh.setOnRefreshListener(() -> {
            putShared(USER_SYNCHED,"0000/00/00 00:00:00");
            startActivityFade(Account_Splash.class);
            // The spinner is cleared at once because the refresh work happens in the splash
            // screen, not here.
            swiperefresh.setRefreshing(false);
        });
        // stores the latest notification key, then updates the chat notification indicator
        FirebaseDatabase.getInstance().getReference("Notifications/"+getShared(USER_PHONE)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each child key overwrites the previous one, so after the loop UnseenMSG holds
                // the last key in snapshot order; with no children it keeps its old value.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    putShared("UnseenMSG",snapshot.getKey());
                }
                // Runs only on success; a cancelled read leaves the chat indicator untouched.
                ChatNotifyUser();

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // UI MODE CHANGER
        RadioButton uimoderadiobtn = rd(uimoderadio[getSharedInt(App_Theme_M)]);
        // Checked before the group listener is attached, so restoring the saved choice does not
        // trigger the listener and restart the screen.
        uimoderadiobtn.setChecked(true);
        uimoderadiogroup = findViewById(R.id.uimoderadio);
        uimoderadiogroup.setOnCheckedChangeListener((radiogroup, checkedId) -> {
            RadioButton radio = radiogroup.findViewById(checkedId);
            // Matches on the button's visible label rather than its id, so the stored value is 1
            // for Light, 2 for Dark and 0 for System regardless of the button's position.
            String selectedOption = radio.getText().toString();
            switch (selectedOption) {
                case "Light":
                    putShared(App_Theme_M,"1");
                    break;
                case "Dark":
                    putShared(App_Theme_M,"2");
                    break;
                case "System":
                    putShared(App_Theme_M,"0");
                    break;
            }
            // Restarts the home screen so the new theme value is applied on the next creation.
            startActivityFade(Activity_Home.class);
        });

        // LANGUAGE CHANGER
        RadioButton languageradiobtn = rd(languageradio[getSharedInt(App_Language)]);
        // Same ordering as the theme group: checking before the listener is set avoids a restart
        // loop on every launch.
        languageradiobtn.setChecked(true);
        languageradiogroup = findViewById(R.id.languageradio);
        languageradiogroup.setOnCheckedChangeListener((radioGroup, id) -> {
            // Maps the first button to 0 and the second to 1, matching the languageradio index
            // used when restoring.
            switch (id) {
                case R.id.language_id1:
                    putShared(App_Language,"0");
                    break;
                case R.id.language_id2:
                    putShared(App_Language,"1");
                    break;
            }
            sendToast(getString(R.string.Language_will_be_updated_shortly));
            startActivityFade(Activity_Home.class);
        });

        // BLINKING BALANCE LIVE
        Handler blink=new Handler();

        blink.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops the loop once the activity is destroyed; otherwise the handler would keep
                // re-posting the runnable forever.
                if (isDestroyed()) return;
                // Reposted before the UI work, so a later exception in this run does not stop the
                // one-second cycle.
                blink.postDelayed(this,1000);
                // Reads Balance from shared preferences on every tick, so a value written later by
                // Dashboard_Filler shows within a second.
                tv(R.id.bal).setText(Html.fromHtml("\u20b9" + getShared("Balance")));
                // Toggling between VISIBLE and INVISIBLE each second makes the live marker blink
                // while keeping its layout space.
                if(findViewById(R.id.live).getVisibility()==View.VISIBLE)
                    findViewById(R.id.live).setVisibility(View.INVISIBLE);
                else
                    findViewById(R.id.live).setVisibility(View.VISIBLE);
            }
        },1000);


        // Prompt an update when a newer version is published
        int latestVersion = getSharedInt("appVersion");
        // A published version code above the installed one sends the user to the update screen,
        // but onCreate still continues with the calls below.
        if (latestVersion > BuildConfig.VERSION_CODE) {
            sendToast(getString(R.string.Please_Update_App_to_Latest_Version));
            startActivityFade(Activity_Update.class);
        }
        show_updatelog();

        // Fills result rows from the previously stored ResultResponse before any new dashboard
        // arrives; Dashboard_Filler calls it again with fresh data.
        ResultFiller();
        Home();
        Banners();
    }

    void Home() {
        // Guests get a reduced screen: money, play and menu actions are hidden and a login prompt
        // is shown.
        if (!getShared(USER_LOGGED).equals("true")) {
            // Setting dialogopen to "true" keeps Dashboard_Filler from showing the low-balance and
            // disclaimer dialogs, which require "false".
            putShared("dialogopen","true");
            findViewById(R.id.nav_add).setVisibility(View.GONE);
            findViewById(R.id.nav_with).setVisibility(View.GONE);
            findViewById(R.id.play).setVisibility(View.GONE);
            findViewById(R.id.bottombar).setVisibility(View.INVISIBLE);
            findViewById(R.id.bottombar2).setVisibility(View.VISIBLE);
            findViewById(R.id.viewall).setVisibility(View.GONE);
            findViewById(R.id.sidebar).setVisibility(View.GONE);
            findViewById(R.id.nav13).setVisibility(View.GONE);
            findViewById(R.id.notifications).setVisibility(View.GONE);
            findViewById(R.id.bal).setVisibility(View.GONE);
            findViewById(R.id.chatting).setVisibility(View.GONE);
            findViewById(R.id.referearns).setVisibility(View.GONE);
            findViewById(R.id.asklogin).setVisibility(View.VISIBLE);
            findViewById(R.id.login_now).setOnClickListener(Login -> startActivityFade(Account_Signin.class));
            findViewById(R.id.top_ic).setOnClickListener(view -> sendToast("Login to access menu"));
        }
        // The add-money entry stays only if at least one of the QR or UPI deposit flags equals
        // "Y".
        if (!getShared("enable_dep_qr").equals("Y") && !getShared("enable_dep_upi").equals("Y")) findViewById(R.id.nav_add).setVisibility(View.GONE);

        // The key includes genDate's minute-level string, so any response already stored under the
        // current minute's key is reused and no request is sent.
        String homeKey = genDate("yyyyMMddHHmm")+"_Dashboard";
        if (!getShared(homeKey).isEmpty()) {
            Dashboard_Filler(getShared(homeKey));
        } else {
            String URL = getShared(SECURED_HOST)+"Home.php?a=" + getShared(USER_PHONE);
            final StringRequest stringRequest = new StringRequest(
                    Request.Method.GET, URL, response -> {
                // The response is cached under this minute's key before parsing, so a restart
                // within the same minute skips the network.
                putShared(homeKey,response);
                Dashboard_Filler(response);
            }, error -> sendToast(getString(R.string.Network_Error)));
            mRequestQueue.add(stringRequest);
        }
    }

    /**
     * Parses the dashboard JSON into shared preferences section by section; each section has its
     * own try block, so a missing or malformed field skips only that section. A win alert or a new
     * festival returns early, which also skips results, dialogs and the dialogopen update.
     */
    void Dashboard_Filler(String dashboard) {
        try {
            JSONObject object_response = new JSONObject(new JSONTokener(dashboard));
            try {
                putShared("Balance", object_response.getString("Balance"));
            } catch (Exception ignore) {
            }
            try {
                putShared("stats_referral", object_response.getString("Referral"));
            } catch (Exception ignore) {
            }
            try {
                putShared("User_Withdraw_Req", object_response.getString("Withdraw_Req"));
            } catch (Exception ignore) {
            }
            // Current Notifications
            try {
                // Removes ",null" entries from the array text, so "[{...},null]" becomes "[{...}]"
                // before it is converted to models.
                String notif_response = object_response.get("Notifications").toString().replace(",null", "");
                putShared("NotificationResponse", notif_response);
                Notifications = custstrToNotiList(notif_response);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Sorting by time first and then by date relies on List.sort being stable, so
                    // the final order is by date, with entries of the same date kept in time
                    // order.
                    Notifications.sort(new TimeSorter());
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Notifications.sort(new DateSorter());
                }
                // An empty list makes get(0) throw; the catch then skips title, message, count and
                // the bell update, while NotificationResponse is already stored.
                putShared("title", Notifications.get(0).getTitle());
                putShared("message", Notifications.get(0).getMessage());
                putShared("count1", "" + Notifications.size());
                NotifyUser(R.id.belltxt);
            } catch (Exception ignore) {
            }

            // WINNERS
            try {
                String winner_response = object_response.get("Winners").toString();
                putShared("WinnersResponse", winner_response);
                JsonArray array = new JsonParser().parse(winner_response).getAsJsonArray();
                for (int i = 0, len = array.size(); i < len; i++) {
                    JsonObject jsonObject = array.get(i).getAsJsonObject();
                    // A win matches when its name equals the stored user name and its per-game
                    // "GAME:" flag is still "false"; the default "false" covers games never seen
                    // before.
                    if (jsonObject.get("name").getAsString().equals(getShared(USER_NAME, USER_NAME)) && getShared("GAME:" + jsonObject.get("GameName").getAsString(), "false").equals("false")) {
                        // Marking the game first means the same game's win opens the alert only
                        // once.
                        putShared("GAME:" + jsonObject.get("GameName").getAsString(), "true");
                        showwinalert(GameTranslator(jsonObject.get("GameName").getAsString()), jsonObject.get("type").getAsString(), jsonObject.get("bid_amount").getAsString(), jsonObject.get("win_amount").getAsString());
                        // Only the first unseen win is shown per call; the remaining sections wait
                        // for a later dashboard load.
                        return;
                    }
                }
            } catch (Exception ignore) {
            }

            // Festivals
            try {
                String festival = object_response.get("Festivals").toString();
                putShared("FestivalResponse", festival);
                JsonArray array = new JsonParser().parse(festival).getAsJsonArray();
                // Only the first festival entry is considered; an empty array throws here and the
                // section is skipped.
                JsonObject jsonObject = array.get(0).getAsJsonObject();
                // The festival screen opens only when the title differs from the stored Wish, and
                // storing the title afterwards keeps it from opening again for the same festival.
                if (!getShared("Wish").equals(jsonObject.get("title").getAsString())) {
                    startActivityFade(ScreenFestival.class);
                    putShared("Wish", jsonObject.get("title").getAsString());

                    return;
                }
            } catch (Exception ignore) {
            }
            // Result
            try {
                // Null entries are stripped the same way as notifications before ResultFiller
                // reads this value back.
                putShared("ResultResponse", object_response.get("Results").toString().replace(",null", ""));
                ResultFiller();
            } catch (Exception ignore) {
            }
            if (getSharedInt("Balance") < 200 && getShared("dialogopen").equals("false")) {
                dialog_lowbalance();
            } if (!getShared("disclaimer").isEmpty() && getShared("dialogopen").equals("false")) {
                Send_Popup("Information",getShared("disclaimer"), "Confirm", R.raw.alert, null);
            }
            putShared("dialogopen","true");
        } catch (Exception ignore) {
        }
    }

    void Banners() {
        try {
            // Rotation runs only while videoplay equals "false", so it starts unpaused here.
            putShared("videoplay","false");
            List<BannersModel> list = stringToBannersModel(getShared("banners"));
            ViewPager bannerViewpager = findViewById(R.id.bannerViewpager);
            LinearLayout bannerDotsLL = findViewById(R.id.bannerDotsLL);
            // Clears old dots so the dot count matches the new adapter count.
            bannerDotsLL.removeAllViews();

            BannerAdapter bannerAdapter = new BannerAdapter(Activity_Home.this, list);
            bannerViewpager.setAdapter(bannerAdapter);
            bannersCount = bannerAdapter.getCount();
            ImageView[] bannerDots = new ImageView[bannersCount];
            // One dot per banner, with 8-pixel side margins, all starting inactive.
            for (int i = 0; i < bannersCount; i++) {
                bannerDots[i] = new ImageView(Activity_Home.this);
                bannerDots[i].setImageDrawable(ContextCompat.getDrawable(Activity_Home.this, R.drawable.inactive_dots));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 8, 0);
                bannerDotsLL.addView(bannerDots[i], params);
            }
            // BANNER AUTO SWAITCHER
            Handler handler = new Handler();
            // Advances the pager every ten seconds; the runnable reposts itself before the work
            // and stops once the activity is destroyed.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (isDestroyed()) return;
                    handler.postDelayed(this, 10000);
                    try {
                        if(getShared("videoplay").equals("false")) {
                            bannerCurrent++;
                            // Wraps around, for example with 3 banners index 2 becomes 3 and is
                            // reset to 0.
                            if (bannerCurrent == bannersCount) bannerCurrent = 0;
                            bannerViewpager.setCurrentItem(bannerCurrent, true);
                            for (int i = 0; i < bannersCount; i++) {
                                bannerDots[i].setImageDrawable(ContextCompat.getDrawable(Activity_Home.this, R.drawable.inactive_dots));
                            }
                            // All dots are reset first so only the current banner's dot is active.
                            bannerDots[bannerCurrent].setImageDrawable(ContextCompat.getDrawable(Activity_Home.this, R.drawable.active_dots));
                        }
                    } catch (Exception ignore) {
                    }
                }
            }, 10000);

            // With zero banners this index throws, the outer catch ends the method, and the page
            // listener below is never attached.
            bannerDots[0].setImageDrawable(ContextCompat.getDrawable(Activity_Home.this, R.drawable.active_dots));
            bannerViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < bannersCount; i++) {
                        bannerDots[i].setImageDrawable(ContextCompat.getDrawable(Activity_Home.this, R.drawable.inactive_dots));
                    }
                    bannerDots[position].setImageDrawable(ContextCompat.getDrawable(Activity_Home.this, R.drawable.active_dots));
                    // Keeps the rotation in step with manual swipes, so the next automatic move
                    // goes to the page after the one the user chose.
                    bannerCurrent = position;
                    if (bannerCurrent == bannersCount) bannerCurrent = 0;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception ignore) {
        }
    }

    @SuppressLint("SetTextI18n")
    void ResultFiller() {
        try {
            JsonArray array = new JsonParser().parse(getShared("ResultResponse")).getAsJsonArray();
            int len = array.size();
            List<GameResultsModel> results = new ArrayList<>();
            List<GameResultsModel> onprocess = new ArrayList<>();

            for (int i = 0; i < len; i++) {
                GameResultsModel obj_result = new GameResultsModel();
                JsonObject jsonObject = array.get(i).getAsJsonObject();
                obj_result.setGamename(GameTranslator(jsonObject.get("Gamename").getAsString()));
                obj_result.setResult(jsonObject.get("resultt").getAsString());
                obj_result.setResult2(jsonObject.get("resulty").getAsString());
                obj_result.setTime(jsonObject.get("resulttime").getAsString());
                // "XX" in resultt marks a game without a result yet; these go after the released
                // ones.
                if (jsonObject.get("resultt").getAsString().equals("XX")) {
                    onprocess.add(obj_result);
                } else {
                    results.add(obj_result);
                }
            }
            // SORTING AS PER PROCESSED OR NOT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Only released results are sorted; pending ones keep their array order.
                results.sort(new ReleasedSorter());
            }
            int l_name[] = {R.id.lrname, R.id.lrname1, R.id.lrname2, R.id.lrname3, R.id.lrname4};
            int l_t[] = {R.id.lrtime, R.id.lrtime1, R.id.lrtime2, R.id.lrtime3, R.id.lrtime4};
            int l_val[] = {R.id.lrscore, R.id.lrscore1, R.id.lrscore2, R.id.lrscore3, R.id.lrscore4};
            int l_all[] = {R.id.lr, R.id.lr1, R.id.lr2, R.id.lr3, R.id.lr4};
            int setters = 0;

            for (int i = 0; i < results.size(); i++) {
                if (setters < 5) {
                    ll(l_all[setters]).setVisibility(View.VISIBLE);
                    tv(l_name[setters]).setText(results.get(i).getGamename());
                    tv(l_t[setters]).setText(intime(results.get(i).getTime()));
                    // Shows resulty before resultt, separated by " - ".
                    tv(l_val[setters]).setText(results.get(i).getResult2() + " - " + results.get(i).getResult());
                    setters++;
                }
            }
            for (int i = 0; i < onprocess.size(); i++) {
                if (setters < 5) {
                    ll(l_all[setters]).setVisibility(View.VISIBLE);
                    tv(l_name[setters]).setText(onprocess.get(i).getGamename());
                    tv(l_t[setters]).setText(intime(onprocess.get(i).getTime()));
                    tv(l_val[setters]).setText(onprocess.get(i).getResult2() + " - " + onprocess.get(i).getResult());
                    setters++;
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Passes the win details to ScreenYouWin as string extras under the keys gamename, type, bid
     * and win.
     */
    void showwinalert(String gamename, String type, String bid, String win) {
        Intent i = new Intent(this, ScreenYouWin.class);
        i.putExtra("gamename", gamename);
        i.putExtra("type", type);
        i.putExtra("bid", bid);
        i.putExtra("win", win);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    void dialog_lowbalance() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_lowbalance);
        // The transparent window background lets the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.findViewById(R.id.yes).setOnClickListener(yes_add_money -> {
            dialog.dismiss();
            startActivityFade(Amount_Pay_UPI.class);
        });
        dialog.findViewById(R.id.no).setOnClickListener(v -> dialog.dismiss());
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the dialog's current window attributes so only the width and height change.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        // Applied after show(), giving the shown dialog full screen width.
        dialog.getWindow().setAttributes(layoutParams);
    }

    public void show_updatelog() {
        // The update log sheet shows only when the stored myappversion is below the build's
        // version code; storing "29" makes later calls compare against 29.
        if (getSharedInt("myappversion") < BuildConfig.VERSION_CODE) {
            putShared("myappversion","29");
            bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            bottomSheetDialog.setContentView(R.layout.dialog_updatelog);
            bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetDialog.show();
            // Listeners are set after setContentView, because findViewById on the sheet only finds
            // views from that layout.
            bottomSheetDialog.findViewById(R.id.yes).setOnClickListener(play -> gotoUrl(PLAY_REFER_LINK));
            bottomSheetDialog.findViewById(R.id.no).setOnClickListener(no -> bottomSheetDialog.dismiss());
            // UpdateLog is rendered as HTML, so its markup formats the text.
            tv(bottomSheetDialog.findViewById(R.id.cntnt)).setText(Html.fromHtml(getShared("UpdateLog")));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void show_dialog_exit(String title, String message, int drawableId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        tv(dialog.findViewById(R.id.yes)).setText(getString(R.string.YES));
        tv(dialog.findViewById(R.id.no)).setText(getString(R.string.NO));
        tv(dialog.findViewById(R.id.title)).setText(title);
        tv(dialog.findViewById(R.id.message)).setText(message);
        LottieAnimationView anim = dialog.findViewById(R.id.anim);
        anim.setAnimation(drawableId);
        anim.playAnimation();
        dialog.findViewById(R.id.yes).setOnClickListener(v -> {
            dialog.dismiss();
            // finishAffinity closes this activity and the activities below it with the same
            // affinity in the task.
            finishAffinity();

        });
        dialog.findViewById(R.id.no).setOnClickListener(v -> dialog.dismiss());

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; the exit dialog decides.
        show_dialog_exit(getString(R.string.Exit_App),getString(R.string.Exit_App_Confirm),R.raw.power);
    }
}
