/*
 * Fans each batch of observations from the DeviceMonitor out to registered observers. Each
 * observer tests its predicate and tells its listener only on enter and exit transitions. The
 * latest batch is kept with a timestamp, so an observer added within 2 seconds is checked against
 * it at once. Starting any monitor resumes scanning; pausing and clearing pass through to the
 * device monitor.
 */
package com.estimote.sdk.mirror.context.internal;

import android.content.Context;

import com.estimote.sdk.mirror.context.predicates.ContextPredicate;
import com.estimote.sdk.mirror.context.predicates.DeviceObservation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ContextMonitor {
  private static final String TAG = "ContextMonitor";

  private DeviceMonitor deviceMonitor;
  /**
   * Iteration below always works on copies, so observers can be added or removed while a batch is
   * being delivered.
   */
  private List<ContextObserver> observers = Collections.synchronizedList(new ArrayList<ContextObserver>());
  private List<DeviceObservation> currentObservations = Collections.synchronizedList(new ArrayList<DeviceObservation>());
  /**
   * Starts at 0, so the first observer never gets the cached replay, since the current time minus
   * 0 is far above 2000.
   */
  private long currentObservationsTimestamp;

  ContextMonitor(Context context, final DeviceMonitor deviceMonitor) {
    this.deviceMonitor = deviceMonitor;
    deviceMonitor.registerListener(new DeviceListener() {
      @Override
      public void devicesInRange(List<DeviceObservation> devices) {
        for (ContextObserver observer : new ArrayList<>(observers)) {
          observer.observe(devices);
        }
        // The cache is replaced, not merged; since DeviceMonitor sends one observation per batch,
        // it holds just the latest single observation.
        currentObservations.clear();
        currentObservations.addAll(devices);
        currentObservationsTimestamp = System.currentTimeMillis();
      }
    });
  }

  MonitoringHandle startMonitoring(final ContextPredicate contextPredicate, final ContextListener listener) {
    final ContextObserver observer = new ContextObserver(contextPredicate, listener);
    observers.add(observer);
    // Example: a batch at 10000 ms replays for an observer added at 11500 ms (1500 < 2000) but not
    // for one added at 12500 ms.
    if (System.currentTimeMillis() - currentObservationsTimestamp < 2000) {
      observer.observe(currentObservations);
    }
    // Also cancels any pending delayed scan stop from an earlier pause.
    resumeMonitoring();
    return new MonitoringHandle() {
      @Override
      public void stop() {
        // Removes the observer without calling onExit, unlike deactivate.
        observers.remove(observer);
      }

      @Override
      public void deactivate() {
        // Calls onExit if active but keeps the observer registered, so the next matching batch
        // fires onEnter again.
        observer.deactivate();
      }
    };
  }

  void pauseMonitoring() {
    deviceMonitor.pauseMonitoring();
  }

  private void resumeMonitoring() {
    deviceMonitor.resumeMonitoring();
  }

  /**
   * Every observer gets its exit, but none is removed; scanning is then paused.
   */
  void clearMonitoring() {
    for (ContextObserver observer : new ArrayList<>(observers)) {
      observer.deactivate();
    }
    deviceMonitor.pauseMonitoring();
  }

  void destroy() {
    deviceMonitor.destroy();
  }

  private static class ContextObserver {
    final ContextPredicate contextPredicate;
    final ContextListener listener;
    boolean active;
    private List<DeviceObservation> activeObservations = new ArrayList<>();

    private ContextObserver(ContextPredicate contextPredicate, ContextListener listener) {
      this.contextPredicate = contextPredicate;
      this.listener = listener;
    }

    /**
     * Only this batch counts, with no memory of earlier ones. Example: a matching batch fires
     * onEnter; a next batch holding only a non-matching device fires onExit.
     */
    void observe(List<DeviceObservation> devices) {
      activeObservations.clear();
      for (DeviceObservation deviceObservation : devices) {
        if (contextPredicate.eval(deviceObservation)) {
          activeObservations.add(deviceObservation);
        }
      }
      Collections.sort(activeObservations, new Comparator<DeviceObservation>() {
        @Override
        public int compare(DeviceObservation o1, DeviceObservation o2) {
          // Sorts by descending RSSI, so -50 comes before -70 and index 0 is the strongest signal.
          return (o2.rssi < o1.rssi) ? -1 : ((o2.rssi == o1.rssi) ? 0 : 1);
        }
      });
      boolean newActive = !activeObservations.isEmpty();
      // Only transitions notify; repeated matching batches do not fire onEnter again.
      if (!active && newActive) {
        listener.onEnter(activeObservations.get(0));
      } else if (active && !newActive) {
        listener.onExit();
      }
      active = newActive;
    }

    public void deactivate() {
      if (active) {
        active = false;
        listener.onExit();
      }
    }
  }

  public interface MonitoringHandle {
    void stop();
    void deactivate();
  }
}
