/*
 * Feeds a ViewPager with one page per BannersModel, each inflated from row_slider. A page shows
 * its optional HTML text and, chosen by the image name, a Lottie animation, a video with a preview
 * and play button, or a plain image, all fetched from the stored NEW_DOMAIN; tapping the page
 * opens its onclick link with the user's name and phone filled in. instantiateItem returns the
 * page view itself as the key, which isViewFromObject compares by identity and destroyItem removes
 * from the pager.
 */
package com.online.galiking.Adapters;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.online.galiking.Activities.Activity_Helper;
import com.online.galiking.Models.BannersModel;
import com.online.galiking.R;

import java.util.List;

public class BannerAdapter extends PagerAdapter {


    public Context context;
    List<BannersModel> data_array;
    public LayoutInflater layoutInflater;

    public BannerAdapter(Context context, List<BannersModel> dataitem) {
        this.context = context;
        this.data_array = dataitem;
    }

    @Override
    public int getCount() {
        return data_array.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Looked up again for every page; the inflated view has no parent until it is added to the
        // pager at the end.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.row_slider, null);
        TextView txt = view.findViewById(R.id.txt);
        TextView vidtxt = view.findViewById(R.id.vidtxt);
        ImageView img = view.findViewById(R.id.img);
        LinearLayout play = view.findViewById(R.id.play);
        LottieAnimationView lottie = view.findViewById(R.id.gson);
        // Each block has its own try, so a null field or a failed load in one leaves the others
        // working.
        try {
            if (!data_array.get(position).getText().equals("")) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(Html.fromHtml(data_array.get(position).getText()));
            }
        } catch (Exception e) {
        }
        try {
            view.setOnClickListener(v -> {
                try {
                    // Replacing "$$" before "$" matters, since the other order would turn "$$"
                    // into the phone number twice.
                    if (!data_array.get(position).getOnclick().isEmpty()) {
                        // "$$" becomes the user name, then each "$" left in the link becomes the phone.
                        Activity_Helper.gotoUrl(context, data_array.get(position).getOnclick().replace("$$", Activity_Helper.getShared(Activity_Helper.USER_NAME)).replace("$", Activity_Helper.getShared(Activity_Helper.USER_PHONE)));
                    }
                } catch (Exception e) {
                    // Logs the first stack frame along with the message.
                    Log.e("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
            });
        } catch (Exception e) {
        }
        try {
            // The file kind is chosen by substring in this order, so a name containing both
            // ".json" and ".mp4" is treated as Lottie.
            if (data_array.get(position).getImage().contains(".json")) {
                lottie.setVisibility(View.VISIBLE);
                lottie.setAnimationFromUrl(Activity_Helper.getShared(Activity_Helper.NEW_DOMAIN)+Activity_Helper.ASSETS+data_array.get(position).getImage());
            }
            else if (data_array.get(position).getImage().contains(".mp4")) {
                // The text of a video banner moves from txt into vidtxt, hiding txt even if it was
                // just shown above.
                if (data_array.get(position).getText() != null && !data_array.get(position).getText().equals("")) {
                    txt.setVisibility(View.GONE);
                    vidtxt.setText(Html.fromHtml(data_array.get(position).getText()));
                }
                // The video file URL is given to Glide as a preview for img, with the launcher
                // icon shown on error.
                Glide.with(context)
                        .load(Activity_Helper.getShared(Activity_Helper.NEW_DOMAIN) + "/assets/" + data_array.get(position).getImage())
                        .error(R.drawable.ic_launcher_round)
                        .into(img);
                view.findViewById(R.id.video).setVisibility(View.VISIBLE);
                play.setVisibility(View.VISIBLE);
                // The video loads only on tap: it shows a toast, stores "videoplay" as "true",
                // hides the preview and button, then plays with a MediaController anchored to the
                // VideoView.
                view.findViewById(R.id.play).setOnClickListener(v -> {
                    Activity_Helper.sendToast(context, "Loading...");
                    Activity_Helper.putShared("videoplay", "true");
                    VideoView vid = view.findViewById(R.id.vid);
                    img.setVisibility(View.GONE);
                    play.setVisibility(View.GONE);
                    MediaController mediaController = new MediaController(context);
                    vid.setVideoPath(Activity_Helper.getShared(Activity_Helper.NEW_DOMAIN) + "/assets/" + data_array.get(position).getImage());
                    mediaController.setAnchorView(vid);
                    vid.setMediaController(mediaController);
                    vid.start();
                });
            } else if (!data_array.get(position).getImage().isEmpty()) {
                Glide.with(context)
                        .load(Activity_Helper.getShared(Activity_Helper.NEW_DOMAIN) + "/assets/" + data_array.get(position).getImage())
                        .error(R.drawable.ic_launcher_round)
                        .into(img);
            }
        } catch (Exception e) {
        }
        ViewPager vp = (ViewPager) container;
        // Attaching here is required, since ViewPager expects instantiateItem to add the page
        // itself.
        vp.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        vp.removeView(view);
    }
}
