/*
 * Reads a cloud Device's hardware revision and tells whether its series letter equals a given
 * string; a missing or unparseable revision counts as series "A".
 */
package com.estimote.apps.main.utils;

import com.estimote.coresdk.cloud.model.Device;

public class HardwareSettingChecker {

    private DeviceHardwareVersion deviceHardwareVersion;

    public HardwareSettingChecker(Device device) {
        String hardwareVersion = device.hardwareRevision;
        deviceHardwareVersion = new DeviceHardwareVersion(hardwareVersion);
    }

    public boolean isSeriesLike(String series) {
        // Case-sensitive exact match, so "d" does not match "D", and a null series returns false.
        if ((deviceHardwareVersion.getMajorVersionCharacter()).equals(series)) {
            return true;
        }
        return false;
    }

}
