package io.flutter.app;

import android.app.Activity;

/**
 * Stand-in for the Flutter engine's activity, which is not part of this build: a plain Activity.
 */
public class FlutterActivity extends Activity {
}
