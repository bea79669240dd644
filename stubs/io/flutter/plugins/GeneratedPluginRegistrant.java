package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

/**
 * Stand-in for the plugin registrant that Flutter's tool generates. No Flutter plugin is part of
 * this build, so it registers none.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterActivity registry) {
    }
}
