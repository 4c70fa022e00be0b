package com.estimote.analytics_plugin.proximity

import com.estimote.analytics_plugin.api.AnalyticsEventDatabaseInteractor
import com.estimote.analytics_plugin.api.AnalyticsEventsBuffer
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent

/**
 * Implementation of [AnalyticsEventsBuffer] for proximity analytics events.
 *
 * The events are buffered on the phone database. This implementation enables:
 * - the access to proximity events (using [getAllEvents]),
 * - the addition of new events (using [addEvent]),
 * - the deletion of old events (using [deleteOldEventsStartingFrom]),
 * - checking if the buffer is full (using [isFull]).
 *
 * In order to create the buffer the following values should be provided:
 * - [maxSize] which is the number of stored events at which the buffer
 * is considered full,
 * - [maxSizeOffset] which is additional number of events to reduce the risk
 * of losing of analytics event, which is sent to the cloud.
 * - [databaseInteractor] which enables sending queries to the database.
 */
internal class ProximityAnalyticsEventsBuffer(private val maxSize : Int,
                                              private val maxSizeOffset : Int,
                                              private val databaseInteractor: AnalyticsEventDatabaseInteractor<ProximityAnalyticsEvent>
) : AnalyticsEventsBuffer<ProximityAnalyticsEvent> {

    override fun addEvent(event: ProximityAnalyticsEvent) {
        databaseInteractor.insertEvent(event)
        // Keeps at most maxSize + maxSizeOffset rows. For example, with maxSize 100 and offset 10,
        // the 111th insert evicts the oldest. Because the check uses ==, each insert trims only
        // one row.
        if (databaseInteractor.getEventsCount() == maxSize + maxSizeOffset + 1) {
            databaseInteractor.deleteOldestEvent()
        }
    }

    override fun getAllEvents(): List<ProximityAnalyticsEvent>{
        // The limit matches the cap kept by addEvent, so this returns the whole buffer, oldest
        // first.
        return databaseInteractor.getOldestEvents(maxSize + maxSizeOffset)
    }

    override fun deleteOldEventsStartingFrom(event: ProximityAnalyticsEvent) {
        databaseInteractor.deleteAllOldEventsStartingFrom(event)
    }

    override fun isFull(): Boolean {
        // The buffer counts as full at maxSize, below the cap, so the offset leaves room for
        // events that arrive while a batch is being sent.
        return databaseInteractor.getEventsCount() >= maxSize
    }

}
