/*
 * Analytics contract: events, timed events, user email and flushing queued data.
 */
package com.estimote.apps.main.tracker;

public interface Tracker {

    void track(TrackerEvent trackerEvent);

    void trackEmail(String email);

    void startTimer(TrackerEvent trackerEvent);

    void stopTimer(TrackerEvent trackerEvent);

    void flush();
}
