/*
 * Keeps zone contexts per tag in one SQLite table, the local store ProximityRepository reads from
 * and writes to. writeZoneContexts swaps a tag's rows inside one transaction. readZoneContexts
 * rebuilds EstimoteProximityZoneContext objects from those rows, parsing the attachments JSON back
 * into a string map with the same Gson instance. All tags share the table and are told apart only
 * by the tag column.
 */
package com.estimote.proximity_sdk.internals.proximity.repository.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.estimote.proximity_sdk.api.ProximityZoneContext
import com.estimote.proximity_sdk.internals.proximity.EstimoteProximityZoneContext
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The cache of the zones' devices: one row per tag and device, its attachments as a JSON object.
 */
internal class ProximityRoomDatabase(context: Context) : SQLiteOpenHelper(context, "ESTIMOTE_PROXIMITY.db", null, 1) {

  /**
   * The table has no key or unique constraint, so one row per tag and device holds only because
   * writeZoneContexts deletes a tag's rows before inserting.
   */
  private val TABLE_NAME = "zone_contexts"
  private val COLUMN_TAG = "tag"
  private val COLUMN_DEVICE_ID = "device_id"
  private val COLUMN_ATTACHMENTS = "attachments"
  private val gson = Gson()
  /**
   * The TypeToken keeps the Map<String, String> generic type that Gson needs to rebuild
   * attachments as strings.
   */
  private val attachmentsType = object : TypeToken<Map<String, String>>() {}.type

  override fun onCreate(db: SQLiteDatabase) {
    db.execSQL("CREATE TABLE $TABLE_NAME ($COLUMN_TAG TEXT NOT NULL, $COLUMN_DEVICE_ID TEXT NOT NULL, $COLUMN_ATTACHMENTS TEXT NOT NULL)")
  }

  /**
   * Any version change drops the table with all cached rows, with no migration, so reads return
   * null until writeZoneContexts runs again.
   */
  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
    onCreate(db)
  }

  /**
   * Null when nothing is stored for the tag.
   */
  fun readZoneContexts(tag: String): List<ProximityZoneContext>? =
    readableDatabase.query(TABLE_NAME, arrayOf(COLUMN_DEVICE_ID, COLUMN_ATTACHMENTS), "$COLUMN_TAG = ?", arrayOf(tag),
      null, null, null).use { cursor ->
      generateSequence {
        // Rows come back in whatever order SQLite yields, since the query has no ORDER BY. Through
        // ifEmpty, a tag written with an empty list reads back as null, the same as a tag never
        // written.
        if (cursor.moveToNext()) EstimoteProximityZoneContext(cursor.getString(0), tag,
          gson.fromJson<Map<String, String>>(cursor.getString(1), attachmentsType)) else null
      }.toList<ProximityZoneContext>().ifEmpty { null }
    }

  /**
   * Replaces what is stored for the tag.
   */
  fun writeZoneContexts(tag: String, contexts: List<ProximityZoneContext>) {
    val db = writableDatabase
    // The delete and the inserts share one transaction, so a throw midway leaves the tag's old
    // rows in place.
    db.beginTransaction()
    try {
      db.delete(TABLE_NAME, "$COLUMN_TAG = ?", arrayOf(tag))
      contexts.forEach {
        db.insert(TABLE_NAME, null, ContentValues().apply {
          put(COLUMN_TAG, tag)
          put(COLUMN_DEVICE_ID, it.deviceId)
          put(COLUMN_ATTACHMENTS, gson.toJson(it.attachments))
        })
      }
      // Reached only after every insert has run; endTransaction in the finally block then commits,
      // and on any earlier throw it rolls back.
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }
}
