/*
 * Observer that does nothing with a cycle; the factory returns it for packet types that have no
 * dedicated observer.
 */
package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.service.BeaconServiceMessenger;

class NullPacketObserver implements PacketObserver {

  @Override public void process(SingleScan cycle, BeaconServiceMessenger messenger) {
  }

}
