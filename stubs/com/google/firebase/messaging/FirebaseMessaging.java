package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging's client, which is not served here: it keeps the topics
 * the device is subscribed to and logs each subscription.
 */
public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseMessaging();
        return instance;
    }

    /** Subscribes the device to a topic. */
    public void subscribeToTopic(String topic) {
        // Returns void here; the real client returns a Task.
        topics.add(topic);
        Log.i(TAG, "Subscribed to topic " + topic);
    }
}
