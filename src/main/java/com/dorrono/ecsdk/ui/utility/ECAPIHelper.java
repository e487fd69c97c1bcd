/*
 * Fetches the events list over HTTP on a new thread, stores it through ECDBLoader, and announces
 * the outcome on the default EventBus. Callers learn of completion only through that event.
 */
package com.dorrono.ecsdk.ui.utility;

import android.app.Activity;
import android.content.Context;

import com.dorrono.ecsdk.api.model.ECError;
import com.dorrono.ecsdk.database.ECDBLoader;
import com.dorrono.ecsdk.events.ECAPIEventListEvent;
import com.dorrono.ecsdk.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class ECAPIHelper {
    private static final ECAPIHelper sInstance = new ECAPIHelper();

    public static ECAPIHelper getInstance() {
        return sInstance;
    }

    /**
     * Stores the events off the main thread, then posts ECAPIEventListEvent (with an ECError on failure).
     */
    public void apiEventList(Activity activity) {
        // Only the application context reaches the background thread, so it never holds the
        // activity.
        final Context context = activity.getApplicationContext();
        final String url = context.getString(R.string.ec_api_base_url) + "events";
        new Thread(new Runnable() {
            @Override
            public void run() {
                ECError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200 becomes an ECError with that code and message, and
                    // the body is not read.
                    if (connection.getResponseCode() != 200) {
                        error = new ECError(connection.getResponseCode(), connection.getResponseMessage());
                    } else {
                        // The \A delimiter makes next() return the whole stream as one token; an
                        // empty body throws, landing in the catch with code 0.
                        ECDBLoader.getInstance(context).saveEvents(new JSONArray(
                                new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next()));
                    }
                } catch (Exception e) {
                    error = new ECError(0, e.toString());
                }
                // Posted once per call, on success or failure, from the background thread.
                EventBus.getDefault().post(new ECAPIEventListEvent(error));
            }
        }).start();
    }
}
