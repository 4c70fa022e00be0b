package com.estimote.analytics_plugin.api

/**
 * Holds analytics events until they are sent to the cloud.
 */
interface AnalyticsEventsBuffer<T> {
    fun addEvent(event: T)
    fun getAllEvents(): List<T>
    fun deleteOldEventsStartingFrom(event: T)
    fun isFull(): Boolean
}
