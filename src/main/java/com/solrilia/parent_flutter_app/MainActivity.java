/*
 * Starts the Flutter activity, registers the generated plugins, and subscribes the device to two
 * FCM topics so that messages sent to those topics are delivered here.
 */
package com.solrilia.parent_flutter_app;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;

import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends io.flutter.app.FlutterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.subscribeToTopic("christedisappnet");
        firebaseMessaging.subscribeToTopic("common_modules");
    }
}
