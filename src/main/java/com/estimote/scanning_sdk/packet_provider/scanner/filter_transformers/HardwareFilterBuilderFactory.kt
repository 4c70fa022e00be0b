/*
 * Hands out a new ScanFilter.Builder on each call; it is open, so subclasses may override it.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter

@TargetApi(21)
open class HardwareFilterBuilderFactory {

    open fun newBuilder() = ScanFilter.Builder()
}
