/*
 * Collects every non-telemetry Eddystone frame from a cycle and attaches to each one the telemetry
 * seen from the same MAC address. The combined list goes to the messenger's Eddystone callbacks,
 * strongest signal first.
 */
package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

class EddystonePacketObserver implements PacketObserver {

  /**
   * Sorts by descending rssi: -60 against -80 gives -1, so -60 is placed first.
   */
  private static final Comparator<Eddystone> RSSI_COMPARATOR = new Comparator<Eddystone>() {
    @Override
    public int compare(Eddystone eddystoneFrame, Eddystone secondEddystoneFrame) {
      return secondEddystoneFrame.rssi < eddystoneFrame.rssi
          ? -1
          : (secondEddystoneFrame.rssi == eddystoneFrame.rssi ? 0 : 1);
    }
  };

  @Override public void process(SingleScan cycle, BeaconServiceMessenger messenger) {
    messenger.invokeEddystoneCallbacks(getEddystones(cycle));
  }

  /**
   * Telemetry frames are kept apart from the others and never appear in the result on their own,
   * so a cycle with only telemetry frames delivers an empty list.
   */
  private List<Eddystone> getEddystones(SingleScan cycle) {
    List<Eddystone> general = cycle.getBeaconsOfType(PacketType.EDDYSTONE_GENERAL);
    List<Eddystone> uid = cycle.getBeaconsOfType(PacketType.EDDYSTONE_UID);
    List<Eddystone> url = cycle.getBeaconsOfType(PacketType.EDDYSTONE_URL);
    List<Eddystone> eddystoneEIDFrames = cycle.getBeaconsOfType(PacketType.EDDYSTONE_EID);
    List<Eddystone> telemetry = cycle.getBeaconsOfType(PacketType.EDDYSTONE_TELEMETRY);

    List<Eddystone> combined = new LinkedList<>();
    combined.addAll(general);
    combined.addAll(uid);
    combined.addAll(url);
    combined.addAll(eddystoneEIDFrames);

    return merge(combined, telemetry);
  }

  /**
   * Each output entry is a new Eddystone built from a non-telemetry frame. It takes
   * telemetryLastSeenMillis and telemetry from the matching telemetry frame, or null for both when
   * there is none. For example, a UID frame at MAC A with rssi -60, a URL frame at MAC B with rssi
   * -80 and telemetry from A produce two entries: A carrying telemetry comes first, then B without
   * it.
   */
  private List<Eddystone> merge(List<Eddystone> other, List<Eddystone> telemetry) {
    List<Eddystone> merged = new ArrayList<>();
    for (Eddystone eddystoneFrame : other) {
      Eddystone telemetryFrame = findTelemetry(telemetry, eddystoneFrame.macAddress);

      Eddystone mergedEddystone = new Eddystone(
          eddystoneFrame.macAddress,
          eddystoneFrame.calibratedTxPower,
          eddystoneFrame.rssi,
          eddystoneFrame.timestamp,
          eddystoneFrame.namespace,
          eddystoneFrame.instance,
          eddystoneFrame.url,
          telemetryFrame == null ? null : telemetryFrame.telemetryLastSeenMillis,
          telemetryFrame == null ? null : telemetryFrame.telemetry,
          eddystoneFrame.eid);

      merged.add(mergedEddystone);
    }
    Collections.sort(merged, RSSI_COMPARATOR);
    return merged;
  }

  /**
   * Linear scan that returns the first telemetry frame with an equal MAC address, so if one
   * address has several telemetry frames, only the earliest in the list is used.
   */
  private Eddystone findTelemetry(List<Eddystone> telemetry, MacAddress macAddress) {
    for (Eddystone eddystone : telemetry) {
      if (macAddress.equals(eddystone.macAddress)) return eddystone;
    }
    return null;
  }

}
