// Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging.FirebaseMessaging), whose real
// token and topic calls go to Google's servers: this device's token is a fixed value and the subscribed topics
// are kept in the process. It takes the place of the class of the same name in the firebase-messaging AAR.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessaging {
    public static final String TOKEN = "stand-in-fcm-token";
    public static final List<String> topics = new ArrayList<>();
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }
}
