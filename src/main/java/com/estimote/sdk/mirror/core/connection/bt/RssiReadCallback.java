/*
 * Receives one signal-strength value from readRssi, including its failure value.
 */
package com.estimote.sdk.mirror.core.connection.bt;

public interface RssiReadCallback {
    void onRssiRead(int rssi);
}
