/*
 * Builds the mirror request data for the airport demo, supplying the per-zone dictionary that
 * SingleZoneDisplayer asks for. Every dictionary uses the airport template and carries the user
 * name, destination city and zone message.
 */
package com.estimote.apps.main.demos.mirror.displayer;

import com.estimote.apps.main.demos.mirror.DemoProgressActivity;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.sdk.mirror.context.MirrorContextManager;
import com.estimote.sdk.mirror.core.connection.Dictionary;

public class AirportSingleDisplayer extends SingleZoneDisplayer {

    private static final String AIRPORT_TEMPLATE_NAME = "estimote/airport";
    private static final String AIRPORT_NAME_KEY = "name";
    private static final String AIRPORT_CITY_KEY = "city";
    private static final String AIRPORT_ZONE_KEY = "zone";
    private final String userName;
    private final String userDestinationCity;

    public AirportSingleDisplayer(DemoProgressActivity demoProgressActivity, MirrorContextManager mirrorContextManager, TrackerEvent trackerEvent, String userName, String userDestinationCity) {
        super(demoProgressActivity, mirrorContextManager, trackerEvent);
        this.userName = userName;
        this.userDestinationCity = userDestinationCity;
    }

    @Override
    Dictionary getDictionaryForZone(String zoneProfile, boolean isInitialRequest) {
        Dictionary dictionary = new Dictionary();
        dictionary.setTemplate(AIRPORT_TEMPLATE_NAME);
        // Unlike CrowdMultiDisplayer, the airport template is set even on the initial request, and
        // the default if-template is added alongside it.
        if (isInitialRequest) {
            dictionary.put("if_template", "default");
        }
        dictionary.put(AIRPORT_NAME_KEY, userName);
        dictionary.put(AIRPORT_CITY_KEY, userDestinationCity);
        dictionary.put(AIRPORT_ZONE_KEY, zoneProfile);
        return dictionary;
    }
}
