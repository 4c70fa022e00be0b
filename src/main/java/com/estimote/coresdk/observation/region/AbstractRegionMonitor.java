/*
 * Tracks a set of region decorators and turns packet sightings into enter callbacks and the
 * passage of time into exit callbacks. processEnteredRegions tests each region against one packet,
 * hands matches to the subclass, and fires enter callbacks for regions whose markAsSeen returns
 * true. processNewScanCycle ignores its packets and fires exit callbacks for regions whose
 * didJustExit is true at the current time under the exit expiration. Subclasses supply matching,
 * per-region packet handling and the callbacks, and the clock is injected.
 */
package com.estimote.coresdk.observation.region;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.recognition.packets.Packet;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class AbstractRegionMonitor<T extends RegionDecorator, E extends Packet> implements RegionMonitor<T, E> {

  /**
   * Default grace period of 20 s, used for both isInside and didJustExit until
   * setRegionExitExpiration changes it.
   */
  private static final long DEFAULT_ON_EXIT_EXPIRATION = TimeUnit.SECONDS.toMillis(20);

  /**
   * A HashSet, so adding an equal decorator twice keeps only one copy, as judged by the
   * decorator's equals.
   */
  private final Set<T> regionDecorators;
  private final SystemTime timer;
  private long regionExitExpiration = DEFAULT_ON_EXIT_EXPIRATION;

  public AbstractRegionMonitor(SystemTime timer) {
    this.timer = timer;
    this.regionDecorators = new HashSet<>();
  }

  @Override
  public void add(T region) {
    regionDecorators.add(region);
  }

  @Override
  public boolean isActive() {
    return !regionDecorators.isEmpty();
  }

  @Override
  public boolean removeByRegionId(String regionId) {
    for (Iterator<T> it = regionDecorators.iterator(); it.hasNext(); ) {
      // Stops at the first region with that identifier; a null regionId throws because equals is
      // called on it.
      if (regionId.equals(it.next().getRegionIdentifier())) {
        it.remove();
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isInsideAnyRegion() {
    for (T decorator : regionDecorators) {
      // The clock is read again for each decorator rather than once for the loop.
      if (decorator.isInside(timer.getCurrentEpochTime(), regionExitExpiration)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void processNewScanCycle(List<E> packets, BeaconServiceMessenger messenger) {
    long timestamp = timer.getCurrentEpochTime();
    // Exited regions are collected into a separate list before any callback runs, so the callbacks
    // never run while the region set is being iterated.
    for (T decorator : findExitedRegions(timestamp)) {
      invokeExitRegionCallbacks(decorator, messenger);
    }
  }

  @Override
  public void processEnteredRegions(E packet, BeaconServiceMessenger messenger) {
    for (T decorator : findEnteredRegions(packet, timer.getCurrentEpochTime())) {
      invokeEnterRegionCallbacks(decorator, messenger);
    }
  }

  @Override
  public void setRegionExitExpiration(long millis) {
    regionExitExpiration = millis;
  }

  private List<T> findEnteredRegions(E packet, long timestamp) {
    List<T> result = new ArrayList<>();
    for (T decorator : regionDecorators) {
      if (isPacketInRegion(packet, decorator)) {
        // Runs for every matching region, including ones already entered; only a true result from
        // markAsSeen leads to an enter callback.
        processFoundPacketsInRegion(decorator, Collections.singleton(packet));
        if (decorator.markAsSeen(timestamp)) {
          result.add(decorator);
        }
      }
    }
    return result;
  }

  protected abstract boolean isPacketInRegion(E packet, T decorator);

  protected abstract void processFoundPacketsInRegion(T decorator,
                                                    Set<E> foundPackets);

  protected abstract void invokeEnterRegionCallbacks(T decorator, BeaconServiceMessenger messenger);

  private List<T> findExitedRegions(long timestamp) {
    List<T> result = new ArrayList<>();
    for (T decorator : regionDecorators) {
      if (decorator.didJustExit(timestamp, regionExitExpiration)) {
        result.add(decorator);
      }
    }
    return result;
  }

  @Override
  public void clear() {
    regionDecorators.clear();
  }

  protected abstract void invokeExitRegionCallbacks(T decorator, BeaconServiceMessenger messenger);
}
