package generated.plugins.registry;

import io.flutter.app.a_2;

/**
 * Stand-in for the plugin registrant that Flutter's tool generates. No Flutter plugin is part of
 * this build, so it registers none.
 */
public final class PluginRegistrant {

    public static void registerWith(a_2 registry) {
    }
}
