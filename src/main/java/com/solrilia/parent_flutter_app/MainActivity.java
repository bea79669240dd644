package com.solrilia.parent_flutter_app;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;

import generated.plugins.registry.PluginRegistrant;

/**
 * Launcher activity, and the target of every notification tap.
 */
public class MainActivity extends io.flutter.app.a_2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginRegistrant.registerWith(this);
        FirebaseMessaging mFirebaseMessaging = FirebaseMessaging.getInstance();
        // Subscribes this device to both topics each time the activity is created.
        mFirebaseMessaging.a("christedisappnet");
        mFirebaseMessaging.a("common_modules");
    }
}
