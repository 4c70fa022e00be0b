/*
 * Declares a scanner contract: start and stop callbacks, access to the devices from the last scan,
 * a listener for discovered devices, and a clear operation.
 */
package com.estimote.apps.main.scanner.scanner;

import com.estimote.apps.main.scanner.OnDevicesDiscoveredListener;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.List;

public interface Scanner {
    void onScanStart();

    void onScanStop();

    List<ConfigurableDevice> getLastScanDevices();

    void setOnDeviceDiscoveredListener(OnDevicesDiscoveredListener onDevicesDiscoveredListener);

    void clear();
}
