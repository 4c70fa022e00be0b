/*
 * Builds the per-zone request data that MultiZoneDisplayer sends to the mirror for the crowd demo.
 * Every dictionary includes the user name, destination city and zone message.
 */
package com.estimote.apps.main.demos.mirror.displayer;

import com.estimote.apps.main.demos.mirror.DemoProgressActivity;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.sdk.mirror.context.MirrorContextManager;
import com.estimote.sdk.mirror.core.connection.Dictionary;

public class CrowdMultiDisplayer extends MultiZoneDisplayer {

    private static final String CROWD_TEMPLATE_NAME = "estimote/crowd";
    private static final String CROWD_NAME_KEY = "name";
    private static final String CROWD_CITY_KEY = "city";
    private static final String CROWD_ZONE_KEY = "zone";
    private final String userName;
    private final String userDestinationCity;

    public CrowdMultiDisplayer(DemoProgressActivity demoProgressActivity, MirrorContextManager mirrorContextManager, TrackerEvent trackerEvent, String userName, String userDestinationCity) {
        super(demoProgressActivity, mirrorContextManager, trackerEvent);
        this.userName = userName;
        this.userDestinationCity = userDestinationCity;
    }

    @Override
    Dictionary getDictionaryForZone(String zoneProfile, boolean isInitialRequest, boolean isIfTemplateTriggered) {
        Dictionary dictionary = new Dictionary();
        if (isInitialRequest) {
            dictionary.put(IF_TEMPLATE_KEY, DEFAULT_TEMPLATE_NAME);
        } else if (!isIfTemplateTriggered) {
            dictionary.setTemplate(CROWD_TEMPLATE_NAME);
        }
        dictionary.put(CROWD_NAME_KEY, userName);
        dictionary.put(CROWD_CITY_KEY, userDestinationCity);
        dictionary.put(CROWD_ZONE_KEY, zoneProfile);
        return dictionary;
    }
}
