/*
 * Builds the per-zone request data for the distance demo. Each dictionary uses the distance
 * template with the zone message, plus the default if-template on the initial request. Unlike the
 * airport and crowd displayers, it carries no user name or city.
 */
package com.estimote.apps.main.demos.mirror.displayer;

import com.estimote.apps.main.demos.mirror.DemoProgressActivity;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.sdk.mirror.context.MirrorContextManager;
import com.estimote.sdk.mirror.core.connection.Dictionary;

public class DistanceSingleDisplayer extends SingleZoneDisplayer {
    private static final String DISTANCE_TEMPLATE_NAME = "estimote/distance";
    private static final String DISTANCE_ZONE_KEY = "zone";

    public DistanceSingleDisplayer(DemoProgressActivity demoProgressActivity, MirrorContextManager mirrorContextManager, TrackerEvent trackerEvent) {
        super(demoProgressActivity, mirrorContextManager, trackerEvent);
    }

    @Override
    Dictionary getDictionaryForZone(String zoneProfile, boolean isInitialRequest) {
        Dictionary dictionary = new Dictionary();
        dictionary.setTemplate(DISTANCE_TEMPLATE_NAME);
        if (isInitialRequest) {
            dictionary.put("if_template", "default");
        }
        dictionary.put(DISTANCE_ZONE_KEY, zoneProfile);
        return dictionary;
    }
}
