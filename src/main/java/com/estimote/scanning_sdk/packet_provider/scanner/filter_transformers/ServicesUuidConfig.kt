package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

import android.os.ParcelUuid

import java.util.UUID

/**
 * Each UUID is a 16-bit service ID placed on the Bluetooth base UUID. For example, 0xFEAA fills
 * the first group of 0000feaa-0000-1000-8000-00805f9b34fb.
 */
class ServicesUuidConfig {

    // Eddystone beacon service UUID.
    val eddystoneUUID = ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"))

    // Estimote beacon service UUID.
    val estimoteUUID = ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"))

    // Proximity service UUID.
    val proximityUUID = ParcelUuid(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"))

}
