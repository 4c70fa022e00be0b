/*
 * Plugs mirror regions into the generic region monitor, handing membership checks and per-batch
 * filtering to MirrorRegionDecorator. On enter and exit it forwards the decorator's
 * accuracy-sorted list from the latest processed batch to the messenger. Unlike the beacon
 * monitor, it generates no analytics events.
 */
package com.estimote.coresdk.observation.region.mirror;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.observation.region.AbstractRegionMonitor;
import com.estimote.coresdk.recognition.packets.Mirror;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.Set;

/**
 * Region monitor for mirror devices.
 */
public class MirrorRegionMonitor extends AbstractRegionMonitor<MirrorRegionDecorator, Mirror> {

  public MirrorRegionMonitor(SystemTime systemTime) {
    super(systemTime);
  }

  @Override protected boolean isPacketInRegion(Mirror foundMirror, MirrorRegionDecorator regionDecorator) {
    return regionDecorator.isPacketInThisRegion(foundMirror);
  }

  @Override protected void processFoundPacketsInRegion(MirrorRegionDecorator regionDecorator,
                                                       Set<Mirror> foundMirrors) {
    regionDecorator.processFoundPackets(foundMirrors);
  }

  @Override protected void invokeEnterRegionCallbacks(MirrorRegionDecorator regionDecorator,
                                                      BeaconServiceMessenger messenger) {
    // Passes the decorator's internal list, whose contents depend on processFoundPacketsInRegion
    // having already run for this region.
    messenger.invokeEnterRegionCallbacks(regionDecorator.region, regionDecorator.getSortedBeacons());
  }

  @Override protected void invokeExitRegionCallbacks(MirrorRegionDecorator regionDecorator,
                                                     BeaconServiceMessenger messenger) {
    messenger.invokeExitRegionCallbacks(regionDecorator.region, regionDecorator.getSortedBeacons());
  }
}
