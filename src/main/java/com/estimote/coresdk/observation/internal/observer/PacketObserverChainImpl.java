/*
 * Keeps at most one observer per PacketType, created by PacketObserverFactory when the type is
 * added. process runs every registered observer on the same cycle and messenger.
 */
package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.observation.internal.analytics.AnalyticsManager;
import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.HashMap;
import java.util.Map;

public class PacketObserverChainImpl implements PacketObserverChain {

  private final PacketObserverFactory packetObserverFactory;
  private final AnalyticsManager analyticsManager;
  /**
   * Registering a type again replaces its observer with a new one from the factory. Eddystone
   * subtypes each get their own observer, so each registered subtype delivers the full combined
   * Eddystone list.
   */
  private final Map<PacketType, PacketObserver> packetObserverMap = new HashMap<>();

  public PacketObserverChainImpl(PacketObserverFactory packetObserverFactory, AnalyticsManager analyticsManager) {
    this.packetObserverFactory = packetObserverFactory;
    this.analyticsManager = analyticsManager;
  }

  @Override public void add(PacketType packetType) {
    packetObserverMap.put(packetType, packetObserverFactory.getObserver(packetType, analyticsManager));
  }

  @Override public void remove(PacketType packetType) {
    packetObserverMap.remove(packetType);
  }

  @Override public boolean isObserving() {
    return !packetObserverMap.isEmpty();
  }

  /**
   * HashMap iteration order is unspecified, so the order in which callbacks for different packet
   * types fire is not fixed.
   */
  @Override public void process(SingleScan cycle, BeaconServiceMessenger messenger) {
    for (PacketObserver packetObserver : packetObserverMap.values()) {
      packetObserver.process(cycle, messenger);
    }
  }

  @Override public void clear() {
    packetObserverMap.clear();
  }

}
