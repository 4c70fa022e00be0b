/*
 * Sends app analytics to Mixpanel through the Tracker interface, putting a fixed platform tag in
 * front of every event name so events from this app share one prefix. A timed event begins with
 * startTimer and ends with stopTimer. stopTimer just tracks the event again under the same tagged
 * name, so both calls must use an event with the same name for Mixpanel to pair them.
 */
package com.estimote.apps.main.tracker;

import android.content.Context;

import com.estimote.apps.main.tracker.event.MixpanelEvent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class MixpanelTracker implements Tracker {
    private static final String MIXPANEL_PROD_TOKEN = "YOUR_MIXPANEL_PROD_TOKEN";
    private static final String MIXPANEL_DEV_TOKEN = "YOUR_MIXPANEL_DEV_TOKEN";
    private static final String ANDROID_ESTIMOTE_TAG = "[android estimote] ";
    private final MixpanelAPI mixpanelAPI;

    public MixpanelTracker(Context context) {
        this.mixpanelAPI = MixpanelAPI.getInstance(context, MIXPANEL_PROD_TOKEN);
    }

    @Override
    public void track(TrackerEvent trackerEvent) {
        // Events with no properties are sent without a JSON object, so no empty property payload
        // is built.
        if (trackerEvent.hasProperties()) {
            mixpanelAPI.track(ANDROID_ESTIMOTE_TAG + trackerEvent.getEventName(), trackerEvent.getEventProperties());
        } else {
            mixpanelAPI.track(ANDROID_ESTIMOTE_TAG + trackerEvent.getEventName());
        }
    }

    @Override
    public void trackEmail(String email) {
        // Identifying the people profile with the current distinct id ties the email to the same
        // user the tracked events belong to; it must come before the set call.
        mixpanelAPI.getPeople().identify(mixpanelAPI.getDistinctId());
        mixpanelAPI.getPeople().set(MixpanelEvent.EMAIL.getEventKey(), email);
    }

    @Override
    public void startTimer(TrackerEvent trackerEvent) {
        mixpanelAPI.timeEvent(ANDROID_ESTIMOTE_TAG + trackerEvent.getEventName());
    }

    @Override
    public void stopTimer(TrackerEvent trackerEvent) {
        track(trackerEvent);
    }

    @Override
    public void flush() {
        mixpanelAPI.flush();
    }
}
