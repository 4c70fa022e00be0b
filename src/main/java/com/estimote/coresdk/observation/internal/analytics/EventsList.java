package com.estimote.coresdk.observation.internal.analytics;

import com.estimote.coresdk.cloud.model.Event;

import java.util.List;

/**
 * One batch of events to post, oldest first.
 */
class EventsList {

  private final List<Event> events;

  EventsList(List<Event> events) {
    this.events = events;
  }

  List<Event> getAll() {
    return events;
  }

  /**
   * Timestamp of the newest event in the batch, 0 for an empty batch.
   */
  long getTimestampOfLastEvent() {
    long last = 0;
    for (Event event : events) {
      last = Math.max(last, event.timestamp);
    }
    return last;
  }
}
