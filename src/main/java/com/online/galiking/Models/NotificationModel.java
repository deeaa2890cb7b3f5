package com.online.galiking.Models;

/**
 * One notification, built by Gson from the Notifications list: field names are the JSON keys.
 */
public class NotificationModel {
    private String title, message, add_date, add_time;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getAdd_date() {
        return add_date;
    }

    public String getAdd_time() {
        return add_time;
    }
}
