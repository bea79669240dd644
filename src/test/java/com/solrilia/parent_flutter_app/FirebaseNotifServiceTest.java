/*
 * Checks, for each message TYPE, which notification texts appear and which "flutter."-prefixed
 * boolean flags are written, against two students that setUp stores in Flutter's shared
 * preferences. Messages go in either as an intent through the service's start command, or by
 * calling handleMessage directly when a test needs its boolean result. shownTexts reads every
 * notification active so far, so later checks in a test also see earlier deliveries.
 */
package com.solrilia.parent_flutter_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import com.solrilia.christcsbP.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseNotifServiceTest {

    /**
     * yearId is a JSON number here but a String in StudentRecord; Gson reads it as its text, e.g.
     * "13". Anna has class 7, map 301 and user 901; Ben has 8, 302 and 902.
     */
    private static final String TWO_STUDENTS = "["
            + "{\"yearId\":12,\"classMapId\":\"301\",\"alias\":\"Anna\",\"classId\":\"7\",\"userId\":\"901\"},"
            + "{\"yearId\":13,\"classMapId\":\"302\",\"alias\":\"Ben\",\"classId\":\"8\",\"userId\":\"902\"}]";

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        prefs.edit().putString("flutter.students", TWO_STUDENTS).commit();
    }

    /** Delivers a data message the way the platform does: an intent to the service. */
    private void deliver(String... keyValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keyValues.length; i += 2)
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        // Keys and values alternate, so an odd count throws; onMessageReceived returns nothing, so
        // no result comes back on this path.
        Robolectric.buildService(FirebaseNotifService.class, intent).create().startCommand(0, 1);
    }

    private boolean handle(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            data.put(keyValues[i], keyValues[i + 1]);
        // setupService creates the service first, and the same key/value map goes straight to
        // handleMessage.
        return Robolectric.setupService(FirebaseNotifService.class).handleMessage(data);
    }

    private List<String> shownTexts() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        List<String> texts = new ArrayList<>();
        for (StatusBarNotification shown : manager.getActiveNotifications())
            texts.add(shown.getNotification().extras.getString(Notification.EXTRA_TEXT));
        return texts;
    }

    @Test
    public void pushNotifiesOnlyTheMatchingStudentAndTapOpensMainActivity() {
        // 13 equals only Ben's yearId, so one notification, for Ben, is expected.
        deliver("TYPE", "N_NEWS", "ACDCYRID", "13");

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        StatusBarNotification[] shown = manager.getActiveNotifications();
        assertEquals(1, shown.length);
        Notification notification = shown[0].getNotification();
        assertEquals(context.getString(R.string.app_name),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New News Received - Ben", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(prefs.getBoolean("flutter.N_NEWS", false));

        // The notification's PendingIntent must carry an intent naming MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void eduNewsShowsOneNotificationWhateverTheStudents() {
        // One notification is expected even though two students are stored and no ACDCYRID is
        // sent.
        deliver("TYPE", "T_EDU_NEWS");

        assertEquals(1, shownTexts().size());
        assertTrue(prefs.getBoolean("flutter.T_EDU_NEWS", false));
    }

    @Test
    public void announcementGoesToTheStudentsWhoseClassIsListed() {
        // Class 7 is Anna's and 9 is nobody's, so only Anna is notified.
        deliver("TYPE", "N_ANNOUNC", "ACDCYRID", "{\"classIds\":[\"7\",\"9\"]}");

        assertEquals(List.of("New Announcement Received - Anna"), shownTexts());
        assertTrue(prefs.getBoolean("flutter.N_ANNOUNC", false));
    }

    @Test
    public void announcementWithoutClassIdJsonFails() {
        // A bare "12" is not the {"classIds":[...]} object this type reads, so handling reports
        // false.
        assertFalse(handle("TYPE", "N_ANNOUNC", "ACDCYRID", "12"));
        assertTrue(shownTexts().isEmpty());
    }

    @Test
    public void smsNeedsBothClassIdAndClassMapIdToMatch() {
        // 7 is Anna's class but 302 is Ben's map id; no one student has both, so nothing shows and
        // no flag is written.
        deliver("TYPE", "N_SMS", "CLASSID", "7", "STDCLSMAPID", "302");
        assertTrue(shownTexts().isEmpty());
        assertFalse(prefs.contains("flutter.N_SMS"));

        deliver("TYPE", "N_SMS", "CLASSID", "8", "STDCLSMAPID", "302");
        assertEquals(List.of("New SMS Recieved - Ben"), shownTexts());
        assertTrue(prefs.getBoolean("flutter.N_SMS", false));
    }

    @Test
    public void classMessageSetsTheFlagEvenWhenNoClassMatches() {
        // Unlike N_SMS, MSG "class" writes its flag even though class 99 matches no student.
        deliver("TYPE", "N_FEES", "MSG", "class", "CLASSID", "99");

        assertTrue(shownTexts().isEmpty());
        assertTrue(prefs.getBoolean("flutter.N_FEES", false));
    }

    @Test
    public void studentMessageNotifiesTheStudentWithThatClassMapId() {
        deliver("TYPE", "N_HOMEWORK", "MSG", "student", "STDCLSMAPID", "301");

        assertEquals(List.of("New Homework Notification - Anna"), shownTexts());
        assertTrue(prefs.getBoolean("flutter.N_HOMEWORK", false));
    }

    @Test
    public void otherMsgValueDoesNothing() {
        // The ids match Anna, yet a MSG other than "class" or "student" shows nothing and sets no
        // flag, while handling still returns true.
        assertTrue(handle("TYPE", "N_ASSIGNMENT", "MSG", "section", "CLASSID", "7", "STDCLSMAPID", "301"));

        assertTrue(shownTexts().isEmpty());
        assertFalse(prefs.contains("flutter.N_ASSIGNMENT"));
    }

    @Test
    public void chatStudentBranchComparesStdIdWithClassMapId() {
        // 902 is Ben's userId, not his classMapId, so it fails; 302 below matches. The flag
        // written is flutter.MSG, not one named after the type.
        deliver("TYPE", "N_CHAT", "MSG", "student", "STDID", "902");
        assertTrue(shownTexts().isEmpty());

        deliver("TYPE", "N_CHAT", "MSG", "student", "STDID", "302");
        assertEquals(List.of("New Chat Notification - Ben"), shownTexts());
        assertTrue(prefs.getBoolean("flutter.MSG", false));
    }

    @Test
    public void parentChatComparesStdIdWithUserId() {
        // The reverse of N_CHAT: Anna's classMapId 301 fails, and her userId 901 matches.
        deliver("TYPE", "FB_CHAT_PARENT", "STDID", "301");
        assertTrue(shownTexts().isEmpty());

        deliver("TYPE", "FB_CHAT_PARENT", "STDID", "901");
        assertEquals(List.of("New Chat Notification - Anna"), shownTexts());
        assertTrue(prefs.getBoolean("flutter.MSG", false));
    }

    @Test
    public void noStoredStudentsFailsAndShowsNothing() {
        // StudentStore.getStudents then returns null, and handling fails even for T_EDU_NEWS,
        // which otherwise ignores who is stored.
        prefs.edit().remove("flutter.students").commit();

        assertFalse(handle("TYPE", "T_EDU_NEWS"));
        assertTrue(shownTexts().isEmpty());
    }

    @Test
    public void missingTypeFailsAndWritesNoFlag() {
        assertFalse(handle("ACDCYRID", "12"));

        assertTrue(shownTexts().isEmpty());
        // The single entry left is flutter.students from setUp, so no flag of any name was
        // written.
        assertEquals(1, prefs.getAll().size());
    }

    @Test
    public void unknownTypeSucceedsAndShowsNothing() {
        // An unrecognised TYPE returns true, unlike a missing one.
        assertTrue(handle("TYPE", "N_UNKNOWN", "ACDCYRID", "12"));

        assertTrue(shownTexts().isEmpty());
    }
}
