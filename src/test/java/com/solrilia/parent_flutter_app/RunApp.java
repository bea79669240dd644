/*
 * The steps run in a fixed order. Subscription logs are printed right after launch. The students
 * are written before the push is delivered, because the service reads them while handling it.
 * Output is read only after startCommand has returned, from the notification manager and from the
 * boolean entries in Flutter's shared preferences.
 */
package com.solrilia.parent_flutter_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The start: Robolectric as the app's host. Launches MainActivity, stores the students of the
 * file given as -Dstudents where the Flutter side stores them, delivers the data message given as
 * -Dpush="KEY=VALUE ..." to FirebaseNotifService, and prints what the app then shows and sets.
 * Run with: mvn test -Dtest=RunApp -Dstudents=students.json -Dpush="TYPE=N_NEWS ACDCYRID=12"
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging"))
            System.out.println(item.msg);

        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        String students = System.getProperty("students");
        // Without -Dstudents nothing is written, so the service finds no students and, as the
        // tests show, nothing is shown.
        if (students != null)
            prefs.edit().putString("flutter.students", Files.readString(Paths.get(students))).commit();

        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Pairs are split on whitespace, so a value cannot contain spaces. trim stops leading
        // spaces from making an empty first token, and an unset -Dpush gives one empty token that
        // is skipped.
        for (String pair : System.getProperty("push", "").trim().split("\\s+")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips tokens without '=' or with an empty key; only the first '=' splits, so
            // "A=b=c" gives key A and value "b=c".
            if (eq > 0)
                push.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // With no valid pairs the intent has no extras, and onStartCommand then hands nothing to
        // onMessageReceived.
        Robolectric.buildService(FirebaseNotifService.class, push).create().startCommand(0, 1);

        for (StatusBarNotification shown : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = shown.getNotification();
            System.out.println("Notification " + shown.getId() + ": "
                    + n.extras.getString(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getString(Notification.EXTRA_TEXT) + " | tap opens "
                    + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Only Boolean entries are printed, which leaves out the flutter.students string.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
            if (entry.getValue() instanceof Boolean)
                System.out.println("Flag " + entry.getKey() + " = " + entry.getValue());
    }
}
