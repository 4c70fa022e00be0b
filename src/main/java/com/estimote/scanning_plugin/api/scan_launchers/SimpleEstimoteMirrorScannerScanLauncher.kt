/*
 * Adapts the mirror scanner interface onto the shared scanner launcher base. It sets the settings
 * and result types and names the function that produces settings.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteMirror
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.MirrorScanSettings

/**
 * The use case may accept a supertype of the mirror settings and emit a subtype of the mirror
 * result, as declared by `in` and `out`.
 */
class SimpleEstimoteMirrorScannerScanLauncher(
    useCase: ScanUseCase<in MirrorScanSettings, out EstimoteMirror>
): BluetoothScanner.EstimoteMirrorScannerScanLauncher,
    BaseScannerScanLauncher<MirrorScanSettings, EstimoteMirror, SimpleEstimoteMirrorScannerScanLauncher>(useCase) {

    /**
     * Settings come from the buildSettings reference, applied to this concrete launcher.
     */
    override val buildSettings: (SimpleEstimoteMirrorScannerScanLauncher) -> MirrorScanSettings = ::buildSettings
}
