package com.estimote.analytics_plugin.proximity

import com.estimote.analytics_plugin.api.AnalyticsEventsBuffer
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.wafel.skald.api.createLogger

/**
 * Main entrypoint for Proximity Analytics - the point which responsible for
 * emitting events using [putEvent] and sending the collected data to the cloud
 * using [AnalyticsCloud].
 */
internal class ProximityAnalyticsSink(private val analyticsCloud: AnalyticsCloud,
                                      private val buffer : AnalyticsEventsBuffer<ProximityAnalyticsEvent>){

    private val logger = createLogger(javaClass)

    // Set while a batch is being sent, so no second request starts meanwhile.
    private var isSendingRequestsToCloudWithThisUglyHack = false

    /**
     * Main entrypoint for the analytics event.
     */
    fun putEvent(event : ProximityAnalyticsEvent) {
        buffer.addEvent(event)
        // While a post is in flight, new events only pile up in the buffer, and no second request
        // starts.
        if(buffer.isFull() && !isSendingRequestsToCloudWithThisUglyHack){
            isSendingRequestsToCloudWithThisUglyHack = true
            val eventsBatchToSend = buffer.getAllEvents()
            analyticsCloud
                    .postProximityAnalyticsEvents(eventsBatchToSend)
                    .subscribe(
                    {
                        logger.debug("Successfully sent events to cloud.")
                        // Deletes only up to the last sent event, so events added during the
                        // request stay buffered.
                        buffer.deleteOldEventsStartingFrom(eventsBatchToSend.last())
                        isSendingRequestsToCloudWithThisUglyHack = false
                    },
                    {
                        logger.debug("Unable to send analytics: ${it.message}")
                        // Nothing is deleted here, so the same events go out again at the next
                        // putEvent that finds the buffer full.
                        isSendingRequestsToCloudWithThisUglyHack = false
                    }
            )
        }
    }

}
