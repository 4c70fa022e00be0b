/*
 * Registers one mirror display request per proximity zone, near and far, with the context manager,
 * keeps their handles, and turns display callbacks into demo state and analytics. Requests made
 * before any display carry an initial flag that subclasses use when building each zone's
 * dictionary. When the first request is displayed, both pending requests are cancelled and
 * registered again with retry off and the flag cleared, which also marks initialization as
 * successful. A template failure shows a one-time try-again dialog on the UI thread and cancels
 * all requests. terminate() cancels everything and copies the zone-change count, far-zone flag and
 * device identifier into the tracker event.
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

public abstract class SingleZoneDisplayer {

  protected static final String IF_TEMPLATE_KEY = "if_template";
  protected static final String DEFAULT_TEMPLATE_NAME = "default";

  private MirrorContextManager mirrorContextManager;
  /**
   * Holds at most one handle per zone, because put replaces any earlier handle for the same key.
   */
  private Map<ZoneProfile, DataHandle> displayRequestsMap;
  private Handler displayHandler;
  private DemoProgressActivity demoProgressActivity;
  /**
   * True until the first onDataDisplayed; read when dictionaries are built and by
   * wasInitializedSuccessfully().
   */
  private boolean isInitialRequest;
  private MirrorDevice mirrorDevice;
  /**
   * Keeps the try-again dialog to at most one showing per displayer instance.
   */
  private boolean isAlertDisplayed;
  private boolean reachedFarZone;
  private int zoneChangesCounter;
  private ZoneProfile lastZone;
  private boolean isTerminatingDisplay;

  private TrackerEvent trackerEvent;

  public SingleZoneDisplayer(DemoProgressActivity demoProgressActivity, MirrorContextManager mirrorContextManager, TrackerEvent trackerEvent) {
    this.mirrorContextManager = mirrorContextManager;
    this.demoProgressActivity = demoProgressActivity;
    this.displayRequestsMap = new HashMap<>();
    // Bound to the main looper; terminate() drops anything queued on it.
    this.displayHandler = new Handler(Looper.getMainLooper());
    this.isInitialRequest = true;
    this.trackerEvent = trackerEvent;
  }

  /**
   * Activities call this with true; the first-display callback calls it again with false.
   */
  public void initialize(boolean shouldTryAgainIfFailed) {
    setDisplayTriggerFor(ZoneProfile.NEAR, shouldTryAgainIfFailed);
    setDisplayTriggerFor(ZoneProfile.FAR, shouldTryAgainIfFailed);
  }

  /**
   * Requests are cancelled before the counters are copied, so the tracker receives the values
   * reached at this point.
   */
  public void terminate() {
    isTerminatingDisplay = true;
    displayHandler.removeCallbacksAndMessages(null);
    clearDisplayRequestMap();
    trackZoneDisplayingEvents();
  }

  /**
   * True once any zone's content has been displayed at least once.
   */
  public boolean wasInitializedSuccessfully() {
    return !isInitialRequest;
  }

  private void setDisplayTriggerFor(final ZoneProfile zoneProfile, final boolean shouldTryAgainIfFailed) {
    // The dictionary is built with the isInitialRequest value at registration time, not at display
    // time.
    DataHandle displayHandle = mirrorContextManager.display(
      getDictionaryForZone(zoneProfile.getMessage(), isInitialRequest),
      getContextPredicateBasedOn(zoneProfile),
      shouldTryAgainIfFailed,
      new DisplayCallback() {
      @Override
      public void onData(JSONObject data) {

      }

      @Override
      public void onDataDisplayed(MirrorDevice mirrorDevice) {
        SingleZoneDisplayer.this.mirrorDevice = mirrorDevice;

        if(zoneProfile == ZoneProfile.FAR) {
          reachedFarZone = true;
        }

        // This runs before the initial block, so the first display skips it while lastZone is
        // still null. Example: NEAR first gives counter 1 and lastZone NEAR; FAR next gives 2;
        // NEAR again gives 3.
        if(lastZone != null && lastZone != zoneProfile) {
          zoneChangesCounter ++;
          lastZone = zoneProfile;
        }

        EstimoteAppLogger.d("Mirror Demos - onDataDisplayed() for: " + zoneProfile.getMessage());
        // The map is cleared before initialize(false), so the new near and far handles are stored
        // rather than cancelled.
        if (isInitialRequest) {
          trackerEvent.addProperty("First zone", zoneProfile.name());
          isInitialRequest = false;
          clearDisplayRequestMap();
          initialize(false);
          zoneChangesCounter ++;
          lastZone = zoneProfile;
        }
      }

      @Override
      public void onFinish() {

      }

      @Override
      public void onFailure(MirrorException exception) {
        // Only template errors raise the alert; any other failure, or a failure after the alert
        // was shown, is ignored.
        if (!(exception instanceof MirrorTemplateException) || isAlertDisplayed) {
          return;
        }
        isAlertDisplayed = true;


        // The callback may not run on the main thread, and showing a dialog fragment must happen
        // there.
        demoProgressActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            MirrorDemoTryAgainDialog.newInstance().show(demoProgressActivity.getSupportFragmentManager(), "Try again later");
          }
        });

        clearDisplayRequestMap();

      }
    });
    displayRequestsMap.put(zoneProfile, displayHandle);
  }


  /**
   * Cancels each stored handle, then empties the map; an empty map is a no-op.
   */
  private void clearDisplayRequestMap() {
    for (Map.Entry<ZoneProfile, DataHandle> currentEntry : displayRequestsMap.entrySet()) {
      currentEntry.getValue().cancel();
    }
    displayRequestsMap.clear();
  }

  /**
   * Zone changes are always recorded; the far-zone flag only when at least one display happened;
   * the identifier only when a device reported a display.
   */
  private void trackZoneDisplayingEvents() {
    trackerEvent.addProperty("Zone changes", zoneChangesCounter);
    if(zoneChangesCounter != 0){
      trackerEvent.addProperty("Reached far zone", reachedFarZone);
    }
    if(mirrorDevice != null) {
      trackerEvent.addProperty("Identifier", mirrorDevice.deviceId.toHexString());
    }
  }

  /**
   * The AND predicate wraps the single zone condition.
   */
  private ContextPredicate getContextPredicateBasedOn(ZoneProfile zoneProfile) {
    AndPredicate andPredicate = new AndPredicate();
    andPredicate.add(new ZonePredicate(zoneProfile.getZone()));
    return andPredicate;
  }

  abstract Dictionary getDictionaryForZone(String zoneTitle, boolean isInitialRequest);

}
