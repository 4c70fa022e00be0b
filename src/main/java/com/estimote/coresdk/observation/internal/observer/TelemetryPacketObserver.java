/*
 * Takes the Estimote telemetry packets from one scan cycle, sorts them strongest signal first, and
 * passes them to the messenger's telemetry callbacks. If the sorted list is not empty and the
 * cloud client reports a login or auth token, each packet is first converted to the cloud
 * Telemetry model and the whole batch is sent through updateTelemetry. The upload happens before
 * the callbacks run, and both the upload and the callbacks see packets in the same RSSI order.
 */
package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Telemetry;
import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TelemetryPacketObserver implements PacketObserver {

  // Orders packets by descending RSSI, strongest signal first.
  private static final Comparator<EstimoteTelemetry> RSSI_COMPARATOR = new Comparator<EstimoteTelemetry>() {
    @Override
    public int compare(EstimoteTelemetry lhs, EstimoteTelemetry rhs) {
      // Sorts higher RSSI first: with lhs at -60 and rhs at -80, rhs < lhs gives -1, so the -60
      // packet comes before the -80 one.
      return rhs.rssi < lhs.rssi ? -1 : rhs.rssi == lhs.rssi ? 0 : 1;
    }
  };

  private final Map<String, EstimoteTelemetry> processedTelemetries = new HashMap<>();

  @Override public void process(SingleScan singleScan, BeaconServiceMessenger messenger) {
    // The cloud upload happens inside getTelemetries, so it is issued before any telemetry
    // callback runs.
    messenger.invokeTelemetryCallbacks(getTelemetries(singleScan));
  }

  private List<EstimoteTelemetry> getTelemetries(SingleScan singleScan) {
    final List<EstimoteTelemetry> telemetries = singleScan.getBeaconsOfType(PacketType.ESTIMOTE_TELEMETRY);
    // Sorts in place; SingleScan.getBeaconsOfType returns its stored list, so the scan's own list
    // is reordered as well.
    Collections.sort(telemetries, RSSI_COMPARATOR);
    // The empty check skips the cloud call when the cycle held no telemetry packets.
    if (!telemetries.isEmpty()
        && InternalEstimoteCloud.getInstance().isLoggedInOrUsingAuthToken()) {
      final List<Telemetry> cloudTelemetries = new ArrayList<>();
      for (EstimoteTelemetry packet : telemetries) {
        cloudTelemetries.add(convertToCloudModel(packet));
      }
      InternalEstimoteCloud.getInstance().updateTelemetry(cloudTelemetries);
    }
    return telemetries;
  }

  private Telemetry convertToCloudModel(EstimoteTelemetry packet) {
    final Telemetry telemetry = new Telemetry();
    telemetry.identifier = packet.deviceId;
    telemetry.acceleration = packet.accelerometer;
    telemetry.ambientLight = packet.ambientLight.floatValue();
    telemetry.batteryVoltage = packet.batteryVoltage;
    telemetry.magneticField = packet.magnetometer;
    telemetry.temperature = packet.temperature.floatValue();
    telemetry.motion = new Telemetry.Motion();
    telemetry.motion.currentState = packet.motionState;
    // Durations carry their own unit and are normalised to seconds with that unit, as is uptime
    // below.
    telemetry.motion.currentStateDuration = packet.motionDuration.unit.toSeconds(packet.motionDuration.value);
    telemetry.motion.previousStateDuration = packet.previousMotionDuration.unit.toSeconds(packet.previousMotionDuration.value);
    telemetry.uptime = packet.uptime.unit.toSeconds(packet.uptime.value);
    telemetry.warnings = new Telemetry.Warnings();
    telemetry.warnings.applicationError = packet.applicationError;
    telemetry.warnings.rtcError = packet.rtcError;
    // The timestamp is taken when the packet is converted, not from the packet itself.
    telemetry.timestamp = System.currentTimeMillis();
    telemetry.pressure = packet.pressure.floatValue();
    return telemetry;
  }
}
