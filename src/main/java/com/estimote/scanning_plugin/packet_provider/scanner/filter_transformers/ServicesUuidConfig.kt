package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.os.ParcelUuid
import java.util.UUID

/**
 * All three are 16-bit UUIDs set into the Bluetooth base UUID; only the four hex digits after the
 * leading zeros differ.
 */
class ServicesUuidConfig {
    /**
     * [UUID] of an Eddystone service.
     */
    val eddystoneUUID = ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"))

    /**
     * [UUID] of an Estimote service.
     */
    val estimoteUUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    /**
     * [UUID] of a Proximity service.
     */
    val proximityUUID = ParcelUuid(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"))
}
