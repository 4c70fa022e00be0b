package com.estimote.apps.main.scanner;

import com.estimote.apps.main.scanner.model.ScannerDeviceModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class is responsible for managing devices angles.
 * {@link LinkedHashMap} contains all possible angles with facility to check whether this angle is free,
 * or taken by some Estimote device
 */

class RadarAnglesManager {

    /**
     * Insertion order is kept, so free angles are handed out in the order given. A null value
     * means the angle is free.
     */
    private final Map<Double, ScannerDeviceModel> anglesMap;

    /**
     * Duplicate angles collapse into one slot.
     */
    public RadarAnglesManager(List<Double> angles) {
        anglesMap = new LinkedHashMap<>();
        for (Double angle : angles) {
            anglesMap.put(angle, null);
        }
    }

    /**
     * Gets first available angle and puts device there
     *
     * @param scannerDeviceModel - Beacon which needs to be put under first available angle
     */
    public void addBeaconToAvailableAngle(ScannerDeviceModel scannerDeviceModel) {
        // When every angle is taken the device is not placed, and getAngleForBeacon then returns
        // null for it.
        for (Map.Entry<Double, ScannerDeviceModel> item : anglesMap.entrySet()) {
            if (item.getValue() == null) {
                item.setValue(scannerDeviceModel);
                return;
            }
        }
    }

    /**
     * Retrieve angle for specific beacon model
     *
     * @param scannerDeviceModel - Beacon the angle of which needs to be retrieved
     * @return angle if beacon exists in hashMap, otherwise null
     */
    public Double getAngleForBeacon(ScannerDeviceModel scannerDeviceModel) {
        for (Map.Entry<Double, ScannerDeviceModel> item : anglesMap.entrySet()) {
            // Matching uses the model's equals, not identity.
            if (scannerDeviceModel.equals(item.getValue())) {
                return item.getKey();
            }
        }
        return null;
    }

    public void makeAngleAvailable(double angle) {
        for (Map.Entry<Double, ScannerDeviceModel> item : anglesMap.entrySet()) {
            // The boxed key is unboxed and compared exactly, so the argument must equal a stored
            // angle bit for bit.
            if (item.getKey() == angle) {
                item.setValue(null);
            }
        }
    }

    public boolean hasBeaconAssociatedAngle(ScannerDeviceModel scannerDeviceModel) {
        for (Map.Entry<Double, ScannerDeviceModel> item : anglesMap.entrySet()) {
            if (scannerDeviceModel.equals(item.getValue())) {
                return true;
            }
        }
        return false;
    }
}
