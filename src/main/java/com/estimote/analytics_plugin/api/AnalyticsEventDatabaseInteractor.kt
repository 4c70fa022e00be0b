package com.estimote.analytics_plugin.api

/**
 * The queries an events buffer sends to its database.
 */
interface AnalyticsEventDatabaseInteractor<T> {
    fun insertEvent(event: T)
    fun deleteOldestEvent()
    fun deleteAllOldEventsStartingFrom(entity: T)
    fun getOldestEvents(count: Int): List<T>
    fun getEventsCount(): Int
}
