/*
 * Checks that setting up MainActivity subscribes to exactly two messaging topics, in this order.
 */
package com.solrilia.parent_flutter_app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchSubscribesToBothTopics() {
        // setup() runs the launch lifecycle; FirebaseMessaging logs each subscribeToTopic call
        // under its tag, and ShadowLog captures those lines, so the log serves as the subscription
        // list.
        Robolectric.buildActivity(MainActivity.class).setup();

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging"))
            logged.add(item.msg);
        assertEquals(Arrays.asList("Subscribed to topic christedisappnet",
                "Subscribed to topic common_modules"), logged);
    }
}
