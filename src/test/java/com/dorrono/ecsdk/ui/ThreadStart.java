/*
 * A manual runner rather than a check. It serves stubs/events.json on port 8099 and opens the
 * thread list for the thread and organizationId system properties. It then waits a real second for
 * the background request, runs pending main-thread work and prints each listed message.
 */
package com.dorrono.ecsdk.ui;

import android.content.Intent;
import android.widget.ListView;

import com.dorrono.ecsdk.api.model.event.ECEventData;
import com.dorrono.ecsdk.stubs.ECApiServer;
import com.dorrono.ecsdk.ui.activity.ECMessageThreadListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ThreadStart {

    @Test
    public void start() throws Exception {
        ECApiServer.start(8099, Paths.get("stubs/events.json"));
        ListView list = Robolectric.buildActivity(ECMessageThreadListActivity.class, new Intent()
                .putExtra("thread", System.getProperty("thread"))
                .putExtra("organizationId", Integer.getInteger("organizationId")))
                .setup().get().findViewById(android.R.id.list);
        // Gives the request thread real time to finish before idling delivers its event.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(((ECEventData) list.getItemAtPosition(i)).message);
        }
    }
}
