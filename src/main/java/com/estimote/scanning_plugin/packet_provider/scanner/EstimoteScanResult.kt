/*
 * Holds one scan sighting: device, signal strength, nanoseconds since boot, and scan record.
 */
package com.estimote.scanning_plugin.packet_provider.scanner

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanRecord

class EstimoteScanResult(val device: BluetoothDevice, val rssi: Int, val timestampNanosSinceBoot: Long, val scanRecord: ScanRecord)
