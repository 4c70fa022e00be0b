/*
 * Contract for the set of per-type packet observers that are run together on each completed scan
 * cycle.
 */
package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.service.BeaconServiceMessenger;

public interface PacketObserverChain {

  void add(PacketType packetType);

  void remove(PacketType packetType);

  boolean isObserving();

  void process(SingleScan cycle, BeaconServiceMessenger messenger);

  void clear();

}
