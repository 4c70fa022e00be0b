/*
 * Stores proximity analytics events in one SQLite table and returns them oldest first. Events
 * become ContentValues on insert and are rebuilt from cursor rows on read. The timestamp column
 * drives all ordering and trimming: selectTop serves both reads and oldest-row deletion, and bulk
 * deletion uses a less-or-equal filter. Any schema version change discards every stored event and
 * recreates the table.
 */
package com.estimote.analytics_plugin.proximity

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.estimote.analytics_plugin.api.AnalyticsEventDatabaseInteractor
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEventType
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsPacketType

class ProximitySQLiteInteractor(context: Context,
                                dbName: String,
                                cursorFactory: SQLiteDatabase.CursorFactory?,
                                version: Int) : SQLiteOpenHelper(context, dbName, cursorFactory, version), AnalyticsEventDatabaseInteractor<ProximityAnalyticsEvent> {

  /**
   * Table and column names are shared by the schema, both mappings and all SQL built below, so a
   * rename here reaches every query; existing databases keep their old columns until the version
   * changes.
   */
  private val TABLE_NAME = "events"
  private val COLUMN_PACKET_ID = "packet_identifier"
  private val COLUMN_EVENT_TYPE = "event_type"
  private val COLUMN_PACKET_TYPE = "packet_type"
  private val COLUMN_USER_ID = "user_id"
  private val COLUMN_EXPECTED_DISTANCE = "expected_distance"
  private val COLUMN_FOREGROUND = "foreground"
  private val COLUMN_TIMESTAMP = "timestamp"

  override fun onCreate(db: SQLiteDatabase?) {
    // Timestamps are kept in a REAL column although they are written and read as Long
    // milliseconds.
    db?.execSQL("CREATE TABLE $TABLE_NAME (" +
        "$COLUMN_PACKET_ID TEXT NOT NULL, " +
        "$COLUMN_EVENT_TYPE TEXT NOT NULL, " +
        "$COLUMN_PACKET_TYPE TEXT NOT NULL, " +
        "$COLUMN_USER_ID TEXT NOT NULL, " +
        "$COLUMN_EXPECTED_DISTANCE REAL NOT NULL, " +
        "$COLUMN_FOREGROUND INTEGER NOT NULL, " +
        "$COLUMN_TIMESTAMP REAL NOT NULL " +
        ")")
  }

  override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    // Dropping the table loses every stored event, and the table is then rebuilt with the current
    // schema.
    db?.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
    onCreate(db)
  }

  override fun insertEvent(event: ProximityAnalyticsEvent) {
    writableDatabase.insert(TABLE_NAME, null, event.toContentValues())
  }

  override fun deleteOldestEvent() {
    // The subquery picks the smallest timestamp, and matching by value with IN deletes every row
    // that shares it. On an empty table the subquery yields nothing, so nothing is deleted.
    writableDatabase.delete(TABLE_NAME, "$COLUMN_TIMESTAMP in (${selectTop(1, this.COLUMN_TIMESTAMP)})", null)
  }

  override fun deleteAllOldEventsStartingFrom(entity: ProximityAnalyticsEvent) {
    // Rows up to and including this timestamp are removed, so passing the newest event of a batch
    // read from getOldestEvents clears that batch along with anything older.
    deleteAllEventsWithTimestampEqualOrOlder(entity.timestampMillis)
  }

  override fun getOldestEvents(count: Int): List<ProximityAnalyticsEvent> {
    val events = mutableListOf<ProximityAnalyticsEvent>()

    // Returns at most count full rows in ascending timestamp order; the cursor mapping needs every
    // column.
    val cursor = readableDatabase.rawQuery(selectTop(count, "*"), null)
    while (cursor.moveToNext()) {
      val event = cursor.toProximityAnalyticsEvent()
      events.add(event)
    }

    cursor.close()
    return events
  }

  override fun getEventsCount(): Int {
    val cursor = readableDatabase.rawQuery("select count(*) from $TABLE_NAME", null)
    // count(*) always yields exactly one row, so this move succeeds even on an empty table and the
    // result is 0.
    cursor.moveToNext()
    val count = cursor.getInt(0)
    cursor.close()
    return count
  }

  private fun ProximityAnalyticsEvent.toContentValues(): ContentValues {
    return ContentValues().apply {
      put(COLUMN_EVENT_TYPE, eventType.name)
      put(COLUMN_PACKET_ID, packetIdentifier)
      put(COLUMN_PACKET_TYPE, packetType.name)
      put(COLUMN_EXPECTED_DISTANCE, expectedDistance)
      put(COLUMN_USER_ID, distinctId)
      // The Boolean is stored as an integer and read back through Int.toBoolean.
      put(COLUMN_FOREGROUND, isInForeground)
      put(COLUMN_TIMESTAMP, timestampMillis)
    }
  }

  /**
   * Columns are looked up by name, so their order in the table does not matter. The enum names
   * stored by toContentValues must still exist, or valueOf throws.
   */
  private fun Cursor.toProximityAnalyticsEvent() =
      ProximityAnalyticsEvent(
          eventType = getString(getColumnIndex(COLUMN_EVENT_TYPE)).toAnalyticsEventType(),
          packetType = getString(getColumnIndex(COLUMN_PACKET_TYPE)).toAnalyticsEventPacketType(),
          packetIdentifier = getString(getColumnIndex(COLUMN_PACKET_ID)),
          expectedDistance = getDouble(getColumnIndex(COLUMN_EXPECTED_DISTANCE)),
          isInForeground = getInt(getColumnIndex(COLUMN_FOREGROUND)).toBoolean(),
          distinctId = getString(getColumnIndex(COLUMN_USER_ID)),
          timestampMillis = getLong(getColumnIndex(COLUMN_TIMESTAMP))
      )

  /**
   * Both limit and column are spliced into the SQL text; for example, selectTop(3, "*") returns
   * the three rows with the smallest timestamps.
   */
  private fun selectTop(limit: Int, column: String) = "select $column from $TABLE_NAME order by $COLUMN_TIMESTAMP asc limit $limit"

  private fun deleteAllEventsWithTimestampEqualOrOlder(timestampMillis: Long) {
    // The Long is bound as a string, and SQLite applies the column's numeric affinity before
    // comparing.
    writableDatabase.delete(TABLE_NAME, "$COLUMN_TIMESTAMP <= ?", arrayOf(timestampMillis.toString()))

  }

  private fun String.toAnalyticsEventType() = ProximityAnalyticsEventType.valueOf(this)

  private fun String.toAnalyticsEventPacketType() = ProximityAnalyticsPacketType.valueOf(this)

  /**
   * Any positive stored value counts as true, while 0 and negative values count as false.
   */
  private fun Int.toBoolean() = this > 0
}
