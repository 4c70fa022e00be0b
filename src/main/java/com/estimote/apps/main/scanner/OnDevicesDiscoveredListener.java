package com.estimote.apps.main.scanner;

import java.util.List;

/**
 * Called when the list of discovered devices changes.
 */

public interface OnDevicesDiscoveredListener<T> {
    /**
     * Receives the whole current list each time it changes.
     */
    void onDevicesDiscovered(List<T> devices);
    void onDiscoveryError(Throwable error);
}
