/*
 * Checks three conditions in one short-circuit chain: the advertisement must list the Eddystone
 * UUID, carry service data under it, and have a first byte of exactly zero. Because each later
 * clause runs only after the earlier ones pass, byte 0 is read only from non-null, non-empty data.
 */
package com.estimote.scanning_sdk.packet_provider.recognizers

import android.annotation.TargetApi
import android.os.Build
import android.os.ParcelUuid

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanResultRecognizer

import java.util.UUID

/**
 * Accepts an Eddystone advertisement whose service data starts with the UID frame type 0x00.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EddystoneUidRecognizer : EstimoteScanResultRecognizer {

    private val EDDYSTONE_SERVICE_UUID = ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"))

    /**
     * Elvis binds tighter than &&, so a missing UUID list gives false and ends the chain before
     * any service data is fetched.
     */
    override fun recognize(result: EstimoteScanResult): Boolean =
        result.scanRecord.serviceUuids?.contains(EDDYSTONE_SERVICE_UUID) ?: false
                && result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) != null
                && result.scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID).let { it.isNotEmpty() && it[0] == 0x00.toByte() }

}
