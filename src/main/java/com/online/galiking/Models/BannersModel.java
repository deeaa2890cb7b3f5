package com.online.galiking.Models;

/**
 * One slide of the home banner, built by Gson from the pref "banners": field names are the JSON keys.
 */
public class BannersModel {
    private String text, onclick, image;

    public String getText() {
        return text;
    }

    public String getOnclick() {
        return onclick;
    }

    public String getImage() {
        return image;
    }
}
