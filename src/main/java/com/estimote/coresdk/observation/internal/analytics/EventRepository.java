/*
 * Storage contract for pending analytics events: save adds one, findOldest reads a batch, and
 * deleteAllBefore drops events by timestamp.
 */
package com.estimote.coresdk.observation.internal.analytics;

import com.estimote.coresdk.cloud.model.Event;

import java.util.List;

public interface EventRepository {

    void save(Event event);
    List<Event> findOldest(int limit);
    void deleteAllBefore(long timestamp);

    int size();

    void setMaxStoredEvents(int maxEvents);
}
