package com.solrilia.parent_flutter_app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrilia.parent_flutter_app.model.StudentRecord;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Reads the students that the Flutter side of the app stores as a JSON array under
 * "flutter.students" in Flutter's shared preferences.
 */
public class StudentStore {

    public static ArrayList<StudentRecord> getStudents(Context context) {
        SharedPreferences pref = context.getSharedPreferences("FlutterSharedPreferences",
                Context.MODE_PRIVATE);
        // A missing key gives null, not an empty list, so callers must check for null before
        // iterating.
        String json = pref.getString("flutter.students", null);
        if (json == null)
            return null;
        // JSON numbers such as "yearId":12 are read into the String fields as "12".
        return new GsonBuilder().create().fromJson(json,
                new TypeToken<ArrayList<StudentRecord>>() {
                }.getType());
    }
}
