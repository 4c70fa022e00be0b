/*
 * Holds the result of a cloud lookup: each scanned device paired with its cloud record, plus a
 * separate list of devices chosen for update; clear resets both together.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class OwnedDevices {

  private final Map<ConfigurableDevice, Device> devicesMap = new HashMap<>();
  private final List<ConfigurableDevice> devicesToUpdate = new LinkedList<>();

  void addDeviceToUpdate(ConfigurableDevice device) {
    // Duplicates are kept, and the list is not checked against the map.
    devicesToUpdate.add(device);
  }

  void put(ConfigurableDevice device, Device cloudDevice) {
    devicesMap.put(device, cloudDevice);
  }

  Map<ConfigurableDevice, Device> get() {
    // Returns the live map, so changes made through it affect this holder.
    return devicesMap;
  }

  void clear() {
    devicesToUpdate.clear();
    devicesMap.clear();
  }

  List<ConfigurableDevice> getAllDevices() {
    // Returns a copy of the keys, unlike getDevicesToUpdate, which hands out the live list.
    return new ArrayList<>(devicesMap.keySet());
  }

  List<ConfigurableDevice> getDevicesToUpdate() {
    return devicesToUpdate;
  }
}
