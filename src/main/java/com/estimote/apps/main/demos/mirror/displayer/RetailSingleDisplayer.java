/*
 * Builds the mirror display request for the retail demo on top of the zone tracking in the
 * superclass. Every dictionary uses the retail template and carries the zone title under the
 * "zone" key.
 */
package com.estimote.apps.main.demos.mirror.displayer;

import com.estimote.apps.main.demos.mirror.DemoProgressActivity;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.sdk.mirror.context.MirrorContextManager;
import com.estimote.sdk.mirror.core.connection.Dictionary;

public class RetailSingleDisplayer extends SingleZoneDisplayer {

  private static final String DISTANCE_TEMPLATE_NAME = "estimote/retail";
  private static final String DISTANCE_ZONE_KEY = "zone";

  public RetailSingleDisplayer(DemoProgressActivity activity, MirrorContextManager mirrorContextManager, TrackerEvent trackerEvent) {
    super(activity, mirrorContextManager, trackerEvent);
  }

  @Override
  Dictionary getDictionaryForZone(String zoneTitle, boolean isInitialRequest) {
    Dictionary dictionary = new Dictionary();
    dictionary.setTemplate(DISTANCE_TEMPLATE_NAME);
    // The flag is true for the near and far requests registered before any zone is first
    // displayed; the re-registration after that first display passes false, so later dictionaries
    // omit the if-template entry.
    if (isInitialRequest) {
      dictionary.put(IF_TEMPLATE_KEY, DEFAULT_TEMPLATE_NAME);
    }
    dictionary.put(DISTANCE_ZONE_KEY, zoneTitle);
    return dictionary;
  }
}
