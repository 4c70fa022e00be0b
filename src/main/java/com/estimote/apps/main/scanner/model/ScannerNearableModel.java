/*
 * Adds a NearableType to the scanner row; equality and ordering are inherited, so the nearable
 * type affects neither.
 */
package com.estimote.apps.main.scanner.model;

import com.estimote.coresdk.cloud.model.NearableType;

public class ScannerNearableModel extends ScannerDeviceModel {

    private NearableType nearableType;

    public NearableType getNearableType() {
        return nearableType;
    }

    public void setNearableType(NearableType nearableType) {
        this.nearableType = nearableType;
    }
}
