/*
 * Stores pending analytics events in a single SQLite table, one row per event. Each column holds
 * one Event field. save keeps the row count within a cap by first dropping the oldest timestamp.
 * findOldest rebuilds Event objects in ascending timestamp order. deleteAllBefore removes rows by
 * an inclusive timestamp bound. A new database handle is taken from the helper for each call.
 */
package com.estimote.coresdk.observation.internal.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.estimote.coresdk.cloud.model.Event;
import com.estimote.coresdk.cloud.model.EventType;

import java.util.ArrayList;
import java.util.List;

class SqliteEventRepository implements EventRepository {

    /**
     * Inner class, so it can read the table and column constants of the outer class.
     */
    private class EventsDbHelper extends SQLiteOpenHelper {

        public EventsDbHelper(Context context) {
            // Schema version 1. If the version number passed here is raised, onUpgrade drops the
            // table and every stored event with it.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + EVENT_TABLE_NAME + " ("
                    + COLUMN_DEVICE_ID + " text, "
                    + COLUMN_EVENT_TYPE + " text, "
                    + COLUMN_FOREGROUND + " integer, "
                    + COLUMN_LATITUDE + " real, "
                    + COLUMN_LONGITUDE + " real, "
                    + COLUMN_REGION + " text, "
                    + COLUMN_TIMESTAMP + " integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE_NAME);
            onCreate(db);
        }
    }

    private static final String DB_NAME = "ESTIMOTE_ANALYTICS.db";

    private static final String EVENT_TABLE_NAME = "events";
    /**
     * Default cap of 1000 rows. setMaxStoredEvents can change it for each repository.
     */
    private static final int MAX_STORED_EVENTS = 1 * 1000;

    private static final String COLUMN_DEVICE_ID = "deviceId";
    private static final String COLUMN_EVENT_TYPE = "event_type";
    private static final String COLUMN_FOREGROUND = "foreground";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_REGION = "region";
    private static final String COLUMN_TIMESTAMP = "timestamp";

    private int maxStoredEvents = MAX_STORED_EVENTS;

    private final EventsDbHelper eventsDbHelper;

    SqliteEventRepository(Context context) {
        eventsDbHelper = new EventsDbHelper(context);
    }

    @Override
    public void save(Event event) {
        // Checked before each insert, so with the cap at 1000, saving a 1001st event first removes
        // the oldest one.
        if (size() + 1 > maxStoredEvents) {
            // The subquery selects the single lowest timestamp, but the delete matches by value,
            // so every row sharing that timestamp is removed.
            eventsDbHelper.getWritableDatabase().delete(EVENT_TABLE_NAME, COLUMN_TIMESTAMP + " in (" + selectTop(1, COLUMN_TIMESTAMP) + ")", null);
        }


        eventsDbHelper.getWritableDatabase().insert(EVENT_TABLE_NAME, null, toContentValues(event));
    }

    private ContentValues toContentValues(Event event) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_DEVICE_ID, event.deviceId);
        // Event type is stored as its text and turned back into an EventType by
        // EventType.fromString when read.
        values.put(COLUMN_EVENT_TYPE, event.eventType.text);
        values.put(COLUMN_FOREGROUND, event.foreground ? 1 : 0);
        values.put(COLUMN_REGION, event.region);
        // Without a location, both columns are written as SQL NULL, and hasLocation later reads
        // that as no location.
        values.put(COLUMN_LATITUDE, event.gpsLocation != null ? event.gpsLocation.latitude : null);
        values.put(COLUMN_LONGITUDE, event.gpsLocation != null ? event.gpsLocation.longitude : null);
        values.put(COLUMN_TIMESTAMP, event.timestamp);

        return values;
    }

    @Override
    public List<Event> findOldest(int limit) {
        List<Event> events = new ArrayList<>();

        // selectTop with "*" returns whole rows, oldest first, at most limit of them.
        final Cursor cursor = eventsDbHelper.getReadableDatabase().rawQuery(selectTop(limit, "*"), null);

        while (cursor.moveToNext()) {
            events.add(createEventFrom(cursor));
        }

        cursor.close();
        return events;
    }

    private String selectTop(int limit, String columns) {
        // Builds, for example, "select * from events order by timestamp asc limit 100" for limit
        // 100 and columns "*".
        return "select " + columns + " from " + EVENT_TABLE_NAME + " order by " + COLUMN_TIMESTAMP + " asc limit " + limit;
    }

    @Override
    public void deleteAllBefore(long timestamp) {
        // Inclusive bound: rows whose timestamp equals the argument are deleted as well.
        eventsDbHelper.getWritableDatabase().delete(EVENT_TABLE_NAME, COLUMN_TIMESTAMP + " <= ?", new String[]{"" + timestamp});
    }

    private Event createEventFrom(Cursor cursor) {
        Event event = new Event();

        event.deviceId = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICE_ID));
        event.eventType = EventType.fromString(cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_TYPE)));
        event.foreground = cursor.getInt(cursor.getColumnIndex(COLUMN_FOREGROUND)) == 1;
        event.region = cursor.getString(cursor.getColumnIndex(COLUMN_REGION));

        // A location is rebuilt when either coordinate is non-null. A NULL partner is then read by
        // getDouble.
        event.gpsLocation = hasLocation(cursor) ? new Event.GpsLocation(
                cursor.getDouble(cursor.getColumnIndex(COLUMN_LATITUDE)),
                cursor.getDouble(cursor.getColumnIndex(COLUMN_LONGITUDE)))
                : null;

        event.timestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));

        return event;
    }

    @Override
    public int size() {
        final Cursor cursor = eventsDbHelper.getReadableDatabase().rawQuery("select count(*) from " + EVENT_TABLE_NAME, null);
        // count(*) always returns exactly one row, so the cursor is moved onto it without
        // checking.
        cursor.moveToNext();
        final int size = cursor.getInt(0);
        cursor.close();
        return size;
    }

    @Override
    public void setMaxStoredEvents(int maxStoredEvents) {
        this.maxStoredEvents = maxStoredEvents;
    }

    private boolean hasLocation(Cursor cursor) {
        // True if at least one of the two coordinate columns holds a value.
        return (!cursor.isNull(cursor.getColumnIndex(COLUMN_LATITUDE))) || (!cursor.isNull(cursor.getColumnIndex(COLUMN_LONGITUDE)));
    }
}
