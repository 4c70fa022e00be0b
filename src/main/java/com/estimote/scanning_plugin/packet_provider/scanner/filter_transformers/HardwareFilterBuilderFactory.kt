/*
 * Supplies a fresh ScanFilter.Builder on each call; the class and method are open so a subclass
 * can return another builder.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build

/**
 * Factory providing [ScanFilter.Builder] instances.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class HardwareFilterBuilderFactory {
    open fun newBuilder(): ScanFilter.Builder = ScanFilter.Builder()
}
