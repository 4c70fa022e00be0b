/*
 * Drives a two-zone mirror demo. initialize registers one display request for the near zone and
 * one for the far zone, each with a subclass-built dictionary, and keeps their handles in
 * displayRequestsMap. The first successful display clears isInitialRequest, cancels both requests
 * and registers them again as non-initial. A template failure either takes that same step or shows
 * a try-again dialog once. Display callbacks count zone changes and remember the device, and
 * terminate cancels everything and writes those figures into the tracker event shared with the
 * activity.
 */
package com.estimote.apps.main.demos.mirror.displayer;

import android.os.Handler;
import android.os.Looper;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.demos.common.domain.ZoneProfile;
import com.estimote.apps.main.demos.mirror.DemoProgressActivity;
import com.estimote.apps.main.demos.mirror.view.MirrorDemoTryAgainDialog;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.sdk.mirror.context.DataHandle;
import com.estimote.sdk.mirror.context.DisplayCallback;
import com.estimote.sdk.mirror.context.MirrorContextManager;
import com.estimote.sdk.mirror.context.predicates.AndPredicate;
import com.estimote.sdk.mirror.context.predicates.ContextPredicate;
import com.estimote.sdk.mirror.context.predicates.ZonePredicate;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.common.exception.MirrorTemplateException;
import com.estimote.sdk.mirror.core.connection.Dictionary;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class MultiZoneDisplayer {

    protected static final String IF_TEMPLATE_KEY = "if_template";
    protected static final String DEFAULT_TEMPLATE_NAME = "default";
    private MirrorContextManager mirrorContextManager;
    private DemoProgressActivity demoProgressActivity;
    /**
     * Holds one live handle per zone. put replaces an earlier handle for the same zone without
     * cancelling it, so every re-registration below clears the map first.
     */
    private Map<ZoneProfile, DataHandle> displayRequestsMap;
    private Handler displayHandler;
    /**
     * True until the first display or the template fallback; it picks which dictionary variant the
     * subclass builds.
     */
    private boolean isInitialRequest;
    private boolean isAlertDisplayed;
    private TrackerEvent trackerEvent;
    private boolean isTerminatingDisplay;
    private MirrorDevice mirrorDevice;
    private boolean reachedFarZone;
    private int zoneChangesCounter;

    public MultiZoneDisplayer(DemoProgressActivity demoProgressActivity, MirrorContextManager mirrorContextManager, TrackerEvent trackerEvent) {
        this.mirrorContextManager = mirrorContextManager;
        this.demoProgressActivity = demoProgressActivity;
        this.displayRequestsMap = new HashMap<>();
        this.displayHandler = new Handler(Looper.getMainLooper());
        this.isInitialRequest = true;
        this.trackerEvent = trackerEvent;
    }

    public void initialize(boolean shouldRepeat, boolean isIfTemplateTriggered) {
        setDisplayTriggerFor(ZoneProfile.NEAR, shouldRepeat, isIfTemplateTriggered);
        setDisplayTriggerFor(ZoneProfile.FAR, shouldRepeat, isIfTemplateTriggered);
    }

    /**
     * The activity calls this when the demo ends. Without it, outstanding requests stay registered
     * and the zone statistics never reach the tracker event.
     */
    public void terminate() {
        isTerminatingDisplay = true;
        displayHandler.removeCallbacksAndMessages(null);
        clearDisplayRequestMap();
        trackZoneDisplayingEvents();
    }

    /**
     * True once either the first display or the if-template fallback has cleared isInitialRequest,
     * so it does not tell which of the two happened.
     */
    public boolean wasInitializedSuccessfully() {
        return !isInitialRequest;
    }

    private void setDisplayTriggerFor(final ZoneProfile zoneProfile, boolean shouldRepeat, final boolean isIfTemplateTriggered) {
        // The zone's message text feeds the dictionary and its zone feeds the predicate.
        // isIfTemplateTriggered is captured so the failure handler knows how this particular
        // request was made.
        DataHandle dataHandle = mirrorContextManager.display(getDictionaryForZone(zoneProfile.getMessage(), isInitialRequest, isIfTemplateTriggered), getContextPredicateBasedOn(zoneProfile), shouldRepeat, new DisplayCallback() {
            @Override
            public void onDataDisplayed(MirrorDevice paramMirrorDevice) {
                mirrorDevice = paramMirrorDevice;
                if (zoneProfile == ZoneProfile.FAR) {
                    reachedFarZone = true;
                }
                // Every display counts, including the first. Near, then far, then near again gives
                // 3.
                zoneChangesCounter++;
                EstimoteAppLogger.d("Mirror Demos - onDataDisplayed() for: " + zoneProfile.getMessage());
                // isInitialRequest is cleared before re-initializing. Otherwise the new requests
                // would be built as initial again, and each display would restart the cycle.
                // Re-registration passes false for both flags, so the crowd subclass then sends
                // its own template.
                if (isInitialRequest) {
                    trackerEvent.addProperty("First zone", zoneProfile.name());
                    isInitialRequest = false;
                    clearDisplayRequestMap();
                    MultiZoneDisplayer.this.initialize(false, false);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onData(JSONObject paramJSONObject) {
            }

            @Override
            public void onFailure(MirrorException exception) {
                // Only template errors get a response, and only while no dialog has been shown;
                // other failures are ignored.
                if (exception instanceof MirrorTemplateException && !isAlertDisplayed) {
                    // With the if-template path enabled, the first failure falls back to plain
                    // requests. Those are registered with the flag false, so a further template
                    // failure shows the dialog.
                    if (isIfTemplateTriggered) {
                        initializeDisplayRequestsWithCrowdIfTemplate();
                    } else {
                        showMirrorNotAvailableAlertDialog();
                    }
                }
            }
        });
        displayRequestsMap.put(zoneProfile, dataHandle);
    }

    private void initializeDisplayRequestsWithCrowdIfTemplate() {
        isInitialRequest = false;
        clearDisplayRequestMap();
        initialize(false, false);
    }

    private void showMirrorNotAvailableAlertDialog() {
        isAlertDisplayed = true;
        // The dialog is posted to the activity's UI thread whichever thread reports the failure.
        // The requests are cancelled immediately afterwards, so no more displays follow.
        demoProgressActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MirrorDemoTryAgainDialog tryAgainDialog = MirrorDemoTryAgainDialog.newInstance();
                tryAgainDialog.show(demoProgressActivity.getSupportFragmentManager(), "Try again later");
            }
        });
        clearDisplayRequestMap();
    }

    private void clearDisplayRequestMap() {
        // Each handle is cancelled before the map is emptied, so no registered request outlives a
        // clear.
        for (Map.Entry<ZoneProfile, DataHandle> entry : displayRequestsMap.entrySet()) {
            entry.getValue().cancel();
        }
        displayRequestsMap.clear();
    }

    private void trackZoneDisplayingEvents() {
        // Zone changes is always recorded, even as 0.
        trackerEvent.addProperty("Zone changes", zoneChangesCounter);
        // Reached far zone is added only when something was displayed, and Identifier only once a
        // device has shown data. Near then far, for example, records 2, true and that device's hex
        // id.
        if (zoneChangesCounter != 0) {
            trackerEvent.addProperty("Reached far zone", reachedFarZone);
        }
        if (mirrorDevice != null) {
            trackerEvent.addProperty("Identifier", mirrorDevice.deviceId.toHexString());
        }
    }

    private ContextPredicate getContextPredicateBasedOn(ZoneProfile zoneProfile) {
        AndPredicate andPredicate = new AndPredicate();
        andPredicate.add(new ZonePredicate(zoneProfile.getZone()));
        return andPredicate;
    }

    abstract Dictionary getDictionaryForZone(String zoneProfile, boolean isInitialRequest, boolean isIfTemplateTriggered);
}
