/*
 * Turns each incoming Firebase Cloud Messaging message that has a notification part into a local
 * notification, passing its title and body to Activity_Helper.Send_Notification with
 * Activity_Helper.contextOfApplication.
 */
package com.online.galiking.Interfaces;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.online.galiking.Activities.Activity_Helper;

public class FirebaseMessageReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages carrying only a data payload have no notification part and are dropped without
        // any action.
        if (remoteMessage.getNotification() != null) {
            Activity_Helper.Send_Notification(Activity_Helper.contextOfApplication,remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
        }
    }

}
