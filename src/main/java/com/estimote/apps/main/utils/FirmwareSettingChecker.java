/*
 * Compares one device's firmware version with others field by field: major first, then mid, then
 * minor. The version comes either from a cloud Device's status or from a ready
 * DeviceFirmwareVersion. A missing status parses as 0.0.0, which counts as less than or equal to
 * any version with non-negative fields.
 */
package com.estimote.apps.main.utils;

import com.estimote.coresdk.cloud.model.Device;

public class FirmwareSettingChecker {

    private DeviceFirmwareVersion deviceFirmwareVersion;

    public FirmwareSettingChecker(Device device) {
        // A null status passes null on, which DeviceFirmwareVersion turns into 0.0.0; a null
        // device throws NullPointerException.
        String firmwareVersion = (device.status != null)
                ? device.status.firmwareVersion
                : null;
        deviceFirmwareVersion = new DeviceFirmwareVersion(firmwareVersion);
    }

    public FirmwareSettingChecker(DeviceFirmwareVersion version) {
        deviceFirmwareVersion = version;
    }

    /**
     * A later field decides only when every earlier field is equal. For example, device 4.9.1
     * against 4.10.0 gives true because mid 9 < 10, while against 4.9.0 it gives false because
     * minor 1 > 0.
     */
    public boolean isVersionLessOrEqualThan(DeviceFirmwareVersion version) {
        boolean lessOrEqual = false;
        if (deviceFirmwareVersion.getMajorVersionCharacter() < version.getMajorVersionCharacter()) {
            lessOrEqual = true;
        } else if (deviceFirmwareVersion.getMajorVersionCharacter() == version.getMajorVersionCharacter()) {
            if (deviceFirmwareVersion.getMidVersionCharacter() < version.getMidVersionCharacter()) {
                lessOrEqual = true;
            } else if (deviceFirmwareVersion.getMidVersionCharacter() == version.getMidVersionCharacter()) {
                lessOrEqual = deviceFirmwareVersion.getMinorVersionCharacter() <= version.getMinorVersionCharacter();
            }
        }
        return lessOrEqual;
    }

    /**
     * Mirror of the method above. Equal versions return true from both, e.g. 4.9.1 against 4.9.1.
     */
    public boolean isVersionGreaterOrEqualThan(DeviceFirmwareVersion version) {
        boolean greaterOrEqual = false;
        if (deviceFirmwareVersion.getMajorVersionCharacter() > version.getMajorVersionCharacter()) {
            greaterOrEqual = true;
        } else if (deviceFirmwareVersion.getMajorVersionCharacter() == version.getMajorVersionCharacter()) {
            if (deviceFirmwareVersion.getMidVersionCharacter() > version.getMidVersionCharacter()) {
                greaterOrEqual = true;
            } else if (deviceFirmwareVersion.getMidVersionCharacter() == version.getMidVersionCharacter()) {
                greaterOrEqual = deviceFirmwareVersion.getMinorVersionCharacter() >= version.getMinorVersionCharacter();
            }
        }
        return greaterOrEqual;
    }

    /**
     * True only when all three fields match; a null argument throws NullPointerException.
     */
    public boolean isEqualVersion(DeviceFirmwareVersion version) {
        return deviceFirmwareVersion.getMajorVersionCharacter() == version.getMajorVersionCharacter()
                && deviceFirmwareVersion.getMidVersionCharacter() == version.getMidVersionCharacter()
                && deviceFirmwareVersion.getMinorVersionCharacter() == version.getMinorVersionCharacter();
    }

}
