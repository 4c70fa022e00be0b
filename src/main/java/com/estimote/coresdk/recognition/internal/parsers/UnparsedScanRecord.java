/*
 * Holds one scan result in final fields: the device, the raw RSSI, the scan record and the receive
 * timestamp. ParsersChain.process hands it to each parser.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.estimote.coresdk.repackaged.android_21.ScanRecord;

import java.sql.Date;

public class UnparsedScanRecord {

    public final BluetoothDevice device;
    public final int             rssi;
    public final ScanRecord      scanRecord;
    public final long            timestamp;

    public UnparsedScanRecord(BluetoothDevice device, int rssi, ScanRecord scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
    }

    /**
     * Converts a timestamp on the elapsedRealtime clock to wall time. For example, with now at
     * 1,000,000 ms, uptime at 400,000 and timestamp at 350,000, the result is 950,000, which is 50
     * s ago.
     */
    public Date getTime() {
        final long timeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        return new Date(timeMillis + timestamp);
    }
}
