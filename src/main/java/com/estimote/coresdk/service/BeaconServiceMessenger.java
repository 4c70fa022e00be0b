/*
 * The scanning stack receives this interface when BeaconService is created and calls it to push
 * results and scanner state outward. Region events come in two overloads, one for BeaconRegion and
 * one for MirrorRegion, each with its matching packet list. Observation results come as one list
 * per packet type. Scan start, stop and error notices carry no packets.
 */
package com.estimote.coresdk.service;

import android.os.IBinder;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.observation.region.mirror.MirrorRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;
import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.recognition.packets.Mirror;
import com.estimote.coresdk.recognition.packets.Nearable;

import java.util.List;

/**
 * The service's side of the Messenger link: results and scan events on their way to the clients.
 */
public interface BeaconServiceMessenger {

  void invokeEnterRegionCallbacks(BeaconRegion region, List<Beacon> beacons);

  void invokeEnterRegionCallbacks(MirrorRegion region, List<Mirror> mirrors);

  /**
   * Exit events carry a packet list as well as the region.
   */
  void invokeExitRegionCallbacks(BeaconRegion region, List<Beacon> beacons);

  void invokeExitRegionCallbacks(MirrorRegion region, List<Mirror> mirrors);

  void invokeRangingCallbacks(BeaconRegion region, List<Beacon> beacons);

  void invokeRangingCallbacks(MirrorRegion region, List<Mirror> mirrors);

  void invokeEddystoneCallbacks(List<Eddystone> eddystones);

  void invokeNearableCallbacks(List<Nearable> nearables);

  void invokeTelemetryCallbacks(List<EstimoteTelemetry> telemetry);

  void invokeMirrorCallbacks(List<Mirror> mirrors);

  void invokeLocationCallbacks(List<EstimoteLocation> locations);

  void invokeConfigurableDevicesCallbacks(List<ConfigurableDevice> configurableDevices);

  void sendScanStarted();

  void sendScanStopped();

  /**
   * Reports a failure as a numeric error identifier rather than an exception.
   */
  void sendError(Integer errorId);

  /**
   * Binder handed to clients binding to the service.
   */
  IBinder getBinder();
}
