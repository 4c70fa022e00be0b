/*
 * Each cycle, passes the cycle's configurable-device packets to the messenger's
 * configurable-device callbacks, strongest signal first.
 */
package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.observation.internal.tracking.SingleScan;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.coresdk.service.BeaconServiceMessenger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ConfigurableDevicesPacketObserver implements PacketObserver {

  /**
   * Sorts by descending rssi. For left -50 and right -70, right is less than left, so the result
   * is -1 and -50 comes first. Ties are detected with equals, so two distinct boxed values of
   * equal rssi compare as 0.
   */
  private static final Comparator<ConfigurableDevice> RSSI_COMPARATOR = new Comparator<ConfigurableDevice>() {
    @Override public int compare(ConfigurableDevice left, ConfigurableDevice right) {
      return right.rssi < left.rssi ? -1 : (right.rssi.equals(left.rssi) ? 0 : 1);
    }
  };

  @Override public void process(SingleScan cycle, BeaconServiceMessenger messenger) {
    messenger.invokeConfigurableDevicesCallbacks(getConfigurableDevices(cycle));
  }

  private List<ConfigurableDevice> getConfigurableDevices(SingleScan cycle) {
    List<ConfigurableDevice> configurableDevices =
        cycle.getBeaconsOfType(PacketType.CONFIGURABLE_DEVICE);
    Collections.sort(configurableDevices, RSSI_COMPARATOR);
    return configurableDevices;
  }


}
