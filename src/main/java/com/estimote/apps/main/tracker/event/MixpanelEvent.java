/*
 * Lists the fixed strings sent to Mixpanel, read through getEventKey. Not every constant is an
 * event name: some are people-property keys, property names, or the values those properties may
 * take. For example, a finish event carries the FINISH_LOOKING_FOR_BEACONS_PROPERTY_NAME key with
 * one of the four FINISH_LOOKING_FOR_BEACONS result values below it. The strings are sent exactly
 * as written, so editing one renames that event or value in reports.
 */
package com.estimote.apps.main.tracker.event;

public enum MixpanelEvent {

    /**
     * Used by MixpanelTracker.trackEmail as the people-property name, not as an event.
     */
    EMAIL("Email"),
    MIRROR_DEMO_LIST("Mirror Demos - List"),
    MIRROR_DEMO_DISTANCE("Mirror Demos - Distance"),
    MIRROR_DEMO_RETAIL("Mirror Demos - Retail"),
    MIRROR_DEMO_AIRPORT("Mirror Demos - Airport"),
    MIRROR_DEMO_CROWD("Mirror Demos - Crowd"),
    /**
     * Lower-case "list" here differs from the mirror list event; keep it as is, or the event gets
     * a new name.
     */
    BEACON_DEMO_LIST("Beacon Demos - list"),
    BEACON_DEMO_DISTANCE("Beacon Demos - Distance"),
    BEACON_DEMO_PROXIMITY("Beacon Demos - Proximity"),
    BEACON_DEMO_NOTIFICATION("Beacon Demos - Notification"),
    DEVICE_CONNECTION("Connect to device"),
    CLAIM_DEVICE("Claim device"),
    BUY_BEACONS("Buy beacons"),
    ESTIMOTE_SDK("Estimote SDK"),
    VIRTUAL_BEACON("Virtual beacon"),
    SHOW_DEMO_HELLO_SCREEN("Show Demo Hello Screen"),
    OPEN_LEARN_MORE_URL("Open Learn More URL"),
    SHOW_LOOKING_FOR_BEACONS_SCREEN("Show Looking For Beacons Screen"),
    FINISH_LOOKING_FOR_BEACONS("Finish Looking For Beacons"),
    /**
     * FINISH_SHAKE_DETECTION_RESULT_PROPERTY_NAME holds the same "Result" string, so both finish
     * events report under one property key.
     */
    FINISH_LOOKING_FOR_BEACONS_PROPERTY_NAME("Result"),
    FINISH_LOOKING_FOR_BEACONS_NO_BEACONS_FOUND("No Beacons Found"),
    FINISH_LOOKING_FOR_BEACONS_NO_ESTIMOTE_MONITORING_FOUND("No Estimote Monitoring Found"),
    FINISH_LOOKING_FOR_BEACONS_NO_SUPPORTED_BEACONS_FOUND("No Supported Beacons Found"),
    FINISH_LOOKING_FOR_BEACONS_BEACON_FOUND("Beacon Found"),
    SHOW_SHAKE_DETECTION_SCREEN("Show Shake Detection Screen"),
    FINISH_SHAKE_DETECTION("Finish Shake Detection"),
    FINISH_SHAKE_DETECTION_RESULT_PROPERTY_NAME("Result"),
    /**
     * These three result values are lower-case, unlike the beacon search results.
     */
    FINISH_SHAKE_DETECTION_RESULT_FINISH("finish"),
    FINISH_SHAKE_DETECTION_RESULT_CANCEL("cancel"),
    FINISH_SHAKE_DETECTION_RESULT_SKIP("skip"),
    SHOW_PLACE_BEACON_SCREEN("Show Place Beacon Screen"),
    FINISH_SBEACON_TAG_PROPERTY_NAME("Tag"),
    BEACON_TAG("Tag Beacon"),
    SHOW_BACKGROUND_HELLO_SCREEN("Show Background Hello Screen"),
    SHOW_BACKGROUND_SCREEN("Show Background Screen"),
    SHOW_BACKGROUND_SUCCESS_SCREEN("Show Background Success Screen"),
    SHOW_FOREGROUND_HELLO_SCREEN("Show Foreground Hello Screen"),
    SHOW_FOREGROUND_SCREEN("Show Foreground Screen"),
    SHOW_FOREGROUND_SUCCESS_SCREEN("Show Foreground Success Screen"),
    SHOW_BEACON_TAG_SCREEN("Show Beacon Tag Screen"),
    SHOW_DEMO_SUCCESS_SCREEN("Show Demo Success Screen"),
    SHOW_WHATS_NEXT_SCREEN("Show Whats Next Screen"),
    SHOW_LOGIN_SCREEN("Show Login Screen"),
    SHOW_BUILD_APP_SCREEN("Show Build App Screen"),
    FINISH_DEMO("Finish Demo"),
    BEACONS_USED_FOR_DEMO("BeaconsUsedForDemo");


    /**
     * Set once by the constructor and never reassigned.
     */
    private String eventKey;

    MixpanelEvent(String eventKey) {
        this.eventKey = eventKey;
    }

    public String getEventKey() {
        return eventKey;
    }

}
