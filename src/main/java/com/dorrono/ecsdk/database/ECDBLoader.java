/*
 * Keeps events in one SQLite table. saveEvents writes a JSON array from the API inside a
 * transaction, and loadThreadMessages reads one organization's thread back as ECEventData ordered
 * by date. getInstance hands out one shared instance.
 */
package com.dorrono.ecsdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrono.ecsdk.api.model.event.ECEventBaseData;
import com.dorrono.ecsdk.api.model.event.ECEventData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ECDBLoader extends SQLiteOpenHelper {
    private static ECDBLoader sInstance;

    private ECDBLoader(Context context) {
        super(context, "ecsdk.db", null, 1);
    }

    public static synchronized ECDBLoader getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so the singleton never holds an activity
            // alive.
            sInstance = new ECDBLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: saveEvents inserts by position and loadThreadMessages reads
        // columns by index 0 to 4.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY, organizationId INTEGER, thread TEXT,"
                + " message TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The thread's messages, oldest first.
     */
    public List<ECEventBaseData> loadThreadMessages(int customerId, String thread) {
        List<ECEventBaseData> items = new ArrayList<>();
        // Rows with the same date fall back to id order, so the order is stable; customerId is
        // matched against the organizationId column.
        try (Cursor cursor = getReadableDatabase().query("events", null, "organizationId = ? AND thread = ?",
                new String[]{String.valueOf(customerId), thread}, null, null, "date, id")) {
            while (cursor.moveToNext()) {
                ECEventData item = new ECEventData();
                item.id = cursor.getInt(0);
                item.organizationId = cursor.getInt(1);
                item.thread = cursor.getString(2);
                item.message = cursor.getString(3);
                item.date = cursor.getLong(4);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Stores the API's events, replacing those of the same id.
     */
    public void saveEvents(JSONArray events) throws JSONException {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                // INSERT OR REPLACE overwrites a row with the same id. A missing or mistyped key
                // throws JSONException before setTransactionSuccessful, so endTransaction rolls
                // back the whole batch.
                db.execSQL("INSERT OR REPLACE INTO events VALUES (?, ?, ?, ?, ?)", new Object[]{event.getInt("id"),
                        event.getInt("organizationId"), event.getString("thread"), event.getString("message"),
                        event.getLong("date")});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
