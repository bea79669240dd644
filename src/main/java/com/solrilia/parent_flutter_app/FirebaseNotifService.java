/*
 * Receives Firebase Cloud Messaging data messages and turns them into system notifications for the
 * students stored on the device. onMessageReceived passes the payload map to handleMessage.
 * handleMessage reads the TYPE key and compares the payload's year, class, student-class-map or
 * user ids with each StudentRecord from StudentStore. For each match it calls showNotification,
 * which creates the channel on Android O and later and posts a notification from
 * buildNotification. Matches also set "flutter."-prefixed boolean flags in
 * FlutterSharedPreferences, written once at the end, so the Flutter side can see which kinds of
 * update arrived.
 */
package com.solrilia.parent_flutter_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import com.solrilia.christcsbP.R;
import com.solrilia.parent_flutter_app.data.StudentStore;
import com.solrilia.parent_flutter_app.model.AnnouncementList;
import com.solrilia.parent_flutter_app.model.StudentRecord;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseNotifService extends FirebaseMessagingService {

    /**
     * Used both by the builder on Android O and later and by the channel created in
     * showNotification, so the two stay tied to the same channel.
     */
    String channelId = "notification_channel_christcsbP";
    NotificationManager notificationManager;
    /**
     * Static, so it is shared across service instances; each posted notification pre-increments it
     * to get its id. handleMessage resets it to 0 once it exceeds 100, but only at the start of a
     * message, so several matching students in one message can push it past 101 first.
     */
    static int notificationCount;
    NotificationChannel channel;

    public FirebaseNotifService() {

    }

    /**
     * Listens for push notifications from FCM
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Map<String, String> data = message.getData();
        if (data != null)
            handleMessage(data);
    }

    /**
     * Returns the builder unbuilt so the caller builds it. On Android O and later, sound and
     * importance come from the channel, so only the older branch sets the default notification
     * sound itself. A tap opens MainActivity, and auto-cancel removes the notification.
     */
    public Notification.Builder buildNotification(String title, String body) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        Notification.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationBuilder = new Notification.Builder(getApplicationContext(), channelId)
                    .setContentTitle(title).setContentText(body)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setAutoCancel(true);

        }else{
            notificationBuilder = new Notification.Builder(getApplicationContext()).setContentTitle(title).setContentText(body)
                    .setSmallIcon(R.drawable.ic_stat_name).setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        // Every notification uses request code 1 with FLAG_UPDATE_CURRENT, so all of them share
        // one PendingIntent that the latest call updates; the intent has no extras, so a tap just
        // opens MainActivity.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(
                getApplicationContext(), 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return notificationBuilder;
    }

    /**
     * Shows a notification with the given text; id is the notification id.
     */
    public void showNotification(String body, int id) {

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists keeps the user's settings for it, so running
        // this before every notification does not reset them.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            channel = new NotificationChannel(channelId,  "parentdemo", NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.GREEN);
            // Alternating off and on durations in milliseconds, starting with a 100 ms delay.
            channel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 500, 200, 500 });
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = buildNotification(getString(R.string.app_name), body).build();
        // Calling this again with the same id replaces the notification shown before.
        notificationManager.notify(id, notification);

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Returns false when the map is null, no students are stored, TYPE is missing or any step
     * throws. Otherwise it returns true, even when no student matched and nothing was shown.
     */
    public boolean handleMessage(Map<String, String> data) {
        if (data == null)
            return false;

        if(notificationCount > 100)
            notificationCount = 0;

        try {
            Context context = getApplicationContext();

            // Flutter's shared_preferences plugin keeps its values in this file and prefixes each
            // key with "flutter.", which is why every flag below carries that prefix.
            SharedPreferences pref = context.getSharedPreferences("FlutterSharedPreferences",
                    MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            if (pref == null) return false;
            // This early return also means T_EDU_NEWS is not shown when no student is stored.
            ArrayList<StudentRecord> students = StudentStore.getStudents(context);
            if (students == null || students.isEmpty())
                return false;

            // T_EDU_NEWS is not tied to a student, so it is handled once before the loop and
            // returns early. A missing TYPE throws in this switch and is caught here; the loop's
            // switch then throws again, and the outer catch returns false.
            boolean eduNews = false;
            try {
                String type = data.get("TYPE");
                switch (type) {
                    case "T_EDU_NEWS":
                        showNotification("Edisapp today updates published", ++notificationCount);
                        editor.putBoolean("flutter.T_EDU_NEWS", true);
                        eduNews = true;
                        break;
                    default:
                        eduNews = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                eduNews = false;
            }

            if (eduNews) {
                editor.apply();
                return true;
            }

            // Each student is checked on its own, so one message can raise one notification per
            // matching student, each with its own id and alias. String.valueOf turns the ids into
            // text for comparison with the payload strings, and a null object becomes "null".
            for (StudentRecord rec : students) {
                String yearId = String.valueOf(rec.getYearId());
                String classMap = String.valueOf(rec.getClassMapId());
                String alias = String.valueOf(rec.getAlias());
                String classId = String.valueOf(rec.getClassId());
                String userId = String.valueOf(rec.getUserId());

                switch (data.get("TYPE")) {
                    // Here ACDCYRID carries JSON for an AnnouncementList, not a year id. A student
                    // is notified only when its classId is in that list's class ids. A missing key
                    // makes Gson return null, and the student is skipped. Malformed JSON throws to
                    // the outer catch, which stops the loop and saves no flags.
                    case "N_ANNOUNC":
                        AnnouncementList annList = new GsonBuilder().create()
                                .fromJson(data.get("ACDCYRID"),
                                        new TypeToken<AnnouncementList>() {
                                        }.getType());
                        if (annList == null)
                            continue;
                        List<String> classList = annList.getClassIds();
                        if(!classList.contains(classId))
                            continue;
                        showNotification("New Announcement Received - " + alias, ++notificationCount);
                        editor.putBoolean("flutter.N_ANNOUNC", true);
                        break;
                    case "N_NEWS":
                        // The year comparison ignores case. For example, ACDCYRID "12" matches a
                        // student whose year id is 12; any other student is skipped, and continue
                        // moves on to the next one.
                        if (data.get("ACDCYRID") == null || !data.get("ACDCYRID").equalsIgnoreCase(yearId))
                            continue;
                        showNotification("New News Received - " + alias, ++notificationCount);
                        editor.putBoolean("flutter.N_NEWS", true);
                        break;
                    case "N_EVENTS":
                        if (data.get("ACDCYRID") == null || !data.get("ACDCYRID").equalsIgnoreCase(yearId))
                            continue;
                        showNotification("New Event Created - " + alias, ++notificationCount);
                        editor.putBoolean("flutter.N_EVENTS", true);
                        break;
                    case "N_SMS":
                        // Both the class id and the student-class-map id must match, so the
                        // message reaches one student.
                        if (data.get("CLASSID") == null || !data.get("CLASSID").equalsIgnoreCase(classId))
                            continue;
                        if (data.get("STDCLSMAPID") == null || !data.get("STDCLSMAPID").equalsIgnoreCase(classMap))
                            continue;
                        showNotification("New SMS Recieved - " + alias, ++notificationCount);
                        editor.putBoolean("flutter.N_SMS", true);
                        break;
                    case "N_FEES":
                        // MSG picks the audience: "class" matches on CLASSID, "student" on
                        // STDCLSMAPID. A missing or other MSG value shows nothing for this
                        // student.
                        if (data.get("MSG") != null && data.get("MSG").equalsIgnoreCase("class")) {
                            if (data.get("CLASSID") != null && data.get("CLASSID").equalsIgnoreCase(classId))
                                showNotification("Fee Payment Received - " + alias, ++notificationCount);
                            editor.putBoolean("flutter.N_FEES", true);
                        } else if (data.get("MSG") != null && data.get("MSG").equalsIgnoreCase("student")) {
                            if (data.get("STDCLSMAPID") == null || !data.get("STDCLSMAPID").equalsIgnoreCase(classMap))
                                continue;
                            showNotification("Fee Payment Received - " + alias, ++notificationCount);
                            editor.putBoolean("flutter.N_FEES", true);
                        }
                        break;
                    case "N_LEAVE":
                        if (data.get("CLASSID") == null || !data.get("CLASSID").equalsIgnoreCase(classId))
                            continue;
                        if (data.get("STDCLSMAPID") == null || !data.get("STDCLSMAPID").equalsIgnoreCase(classMap))
                            continue;
                        showNotification("New Leave Notification - " + alias, ++notificationCount);
                        editor.putBoolean("flutter.N_LEAVE", true);
                        break;
                    case "N_HOMEWORK":
                        // Same class-or-student split as N_FEES.
                        if (data.get("MSG") != null && data.get("MSG").equalsIgnoreCase("class")) {
                            if (data.get("CLASSID") != null && data.get("CLASSID").equalsIgnoreCase(classId))
                                showNotification("New Homework Notification - " + alias, ++notificationCount);
                            editor.putBoolean("flutter.N_HOMEWORK", true);
                        } else if (data.get("MSG") != null && data.get("MSG").equalsIgnoreCase("student")) {
                            if (data.get("STDCLSMAPID") == null || !data.get("STDCLSMAPID").equalsIgnoreCase(classMap))
                                continue;
                            showNotification("New Homework Notification - " + alias, ++notificationCount);
                            editor.putBoolean("flutter.N_HOMEWORK", true);
                        }
                        break;
                    case "N_ASSIGNMENT":
                        if (data.get("MSG") != null && data.get("MSG").equalsIgnoreCase("class")) {
                            if (data.get("CLASSID") != null && data.get("CLASSID").equalsIgnoreCase(classId))
                                showNotification("New Assignment Notification - " + alias, ++notificationCount);
                            editor.putBoolean("flutter.N_ASSIGNMENT", true);
                        } else if (data.get("MSG") != null && data.get("MSG").equalsIgnoreCase("student")) {
                            if (data.get("STDCLSMAPID") == null || !data.get("STDCLSMAPID").equalsIgnoreCase(classMap))
                                continue;
                            showNotification("New Assignment Notification - " + alias, ++notificationCount);
                            editor.putBoolean("flutter.N_ASSIGNMENT", true);
                        }
                        break;
                    // Both chat types set the shared flutter.MSG flag rather than a flag named
                    // after the type.
                    case "N_CHAT":
                        if (data.get("MSG") != null && data.get("MSG").equalsIgnoreCase("class")) {
                            if (data.get("CLASSID") != null && data.get("CLASSID").equalsIgnoreCase(classId))
                                showNotification("New Chat Notification - " + alias, ++notificationCount);
                            editor.putBoolean("flutter.MSG", true);
                        } else if (data.get("MSG") != null && data.get("MSG").equalsIgnoreCase("student")) {
                            if (data.get("STDID") == null || !data.get("STDID").equalsIgnoreCase(classMap))
                                continue;
                            showNotification("New Chat Notification - " + alias, ++notificationCount);
                            editor.putBoolean("flutter.MSG", true);
                        }
                        break;
                    // Matched against the student's user id, not a class id.
                    case "FB_CHAT_PARENT":
                        if (data.get("STDID") == null || !data.get("STDID").equalsIgnoreCase(userId))
                            continue;
                        showNotification("New Chat Notification - " + alias, ++notificationCount);
                        editor.putBoolean("flutter.MSG", true);
                        break;

                    default:
                }
            }
            // All flags gathered across students are written in one asynchronous apply. An
            // exception before this point loses every flag from this message, even when some
            // notifications were already shown.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
