package com.estimote.apps.main.scanner;

import com.estimote.apps.main.scanner.model.ScannerDeviceModel;

/**
 * Interface represents action called after device clicked.
 */

public interface OnDeviceClickedListener {
    /**
     * Receives the model of the device the user tapped.
     */
    void onDeviceClicked(ScannerDeviceModel scannerDeviceModel);
}
