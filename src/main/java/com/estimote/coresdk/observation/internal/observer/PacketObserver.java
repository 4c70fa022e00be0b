package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.service.BeaconServiceMessenger;

/**
 * Reports the packets of one kind from a finished scan cycle through the messenger.
 */
public interface PacketObserver {
  void process(SingleScan cycle, BeaconServiceMessenger messenger);
}
