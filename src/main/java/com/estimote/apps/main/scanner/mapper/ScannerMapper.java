/*
 * Converts scanned ConfigurableDevice, Beacon and EstimoteLocation packets into ScannerDeviceModel
 * rows for the scanner list. Each mapper sets a device type, a hex identifier, a distance estimate
 * from RegionUtils.computeAccuracy and a colour. The list helper applies the single-device mapper
 * to each element in order.
 */
package com.estimote.apps.main.scanner.mapper;

import com.estimote.apps.main.scanner.model.ScannerDeviceModel;
import com.estimote.apps.main.scanner.model.ScannerNearableModel;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;

import java.util.ArrayList;
import java.util.List;

public class ScannerMapper {

  public static ScannerDeviceModel transformToModel(ConfigurableDevice resolvedDevice) {
    ScannerDeviceModel scannerDeviceModel = new ScannerDeviceModel();
    scannerDeviceModel.setDeviceType(resolvedDevice.type);
    scannerDeviceModel.setIdentifier(resolvedDevice.deviceId.toHexString());
    // The second argument is a fixed -72 rather than a value read from the device, so two devices
    // with the same RSSI get the same distance.
    scannerDeviceModel.setBeaconDistance(RegionUtils.computeAccuracy(resolvedDevice.rssi, -72));
    // The packet carries no colour, so the row starts as UNKNOWN.
    scannerDeviceModel.setBeaconColor(Color.UNKNOWN);
    return scannerDeviceModel;
  }

  /**
   * The output keeps the order and size of the input, so an empty list gives an empty list.
   */
  public static List<ScannerDeviceModel> transformListToModelList(List<ConfigurableDevice> resolvedDevices) {
    List<ScannerDeviceModel> scannerDeviceModels = new ArrayList<>();
    for (ConfigurableDevice resolvedDevice : resolvedDevices) {
      scannerDeviceModels.add(transformToModel(resolvedDevice));
    }
    return scannerDeviceModels;
  }

  public static ScannerNearableModel transformToNearableModel(ConfigurableDevice resolvedDevice) {
    ScannerNearableModel scannerNearableModel = new ScannerNearableModel();
    scannerNearableModel.setDeviceType(resolvedDevice.type);
    scannerNearableModel.setIdentifier(resolvedDevice.deviceId.toHexString());
    scannerNearableModel.setBeaconDistance(RegionUtils.computeAccuracy(resolvedDevice.rssi, -72));
    // Colour and nearable type are fixed constants here, not read from the device, so every
    // nearable row built this way gets MINT_COCKTAIL and DOG.
    scannerNearableModel.setBeaconColor(Color.MINT_COCKTAIL);
    scannerNearableModel.setNearableType(NearableType.DOG);
    return scannerNearableModel;
  }

  public static ScannerDeviceModel transformToModel(Beacon beacon) {
    ScannerDeviceModel scannerDeviceModel = new ScannerDeviceModel();
    scannerDeviceModel.setDeviceType(DeviceType.PROXIMITY_BEACON);
    // Removes colons and lowercases the MAC hex, so a form such as AA:BB:CC becomes aabbcc.
    scannerDeviceModel.setIdentifier(beacon.getMacAddress().toHexString().replace(":", "").toLowerCase());
    // This overload works out distance from the beacon object itself, unlike the
    // ConfigurableDevice mappers that use RSSI and -72.
    scannerDeviceModel.setBeaconDistance(RegionUtils.computeAccuracy(beacon));
    scannerDeviceModel.setBeaconColor(Color.UNKNOWN);
    return scannerDeviceModel;
  }

  public static ScannerDeviceModel transformToModel(EstimoteLocation estimoteLocation) {
    ScannerDeviceModel scannerDeviceModel = new ScannerDeviceModel();
    scannerDeviceModel.setDeviceType(DeviceType.LOCATION_BEACON);
    scannerDeviceModel.setIdentifier(estimoteLocation.id.toHexString());
    scannerDeviceModel.setBeaconDistance(RegionUtils.computeAccuracy(estimoteLocation));
    scannerDeviceModel.setBeaconColor(Color.UNKNOWN);
    return scannerDeviceModel;
  }

}
