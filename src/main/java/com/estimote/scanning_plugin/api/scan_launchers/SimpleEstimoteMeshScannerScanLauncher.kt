/*
 * Adapts the mesh scanner interface onto the shared scanner launcher base. It pins the settings
 * and device types and points settings creation at buildSettings.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.EstimoteMeshScanSettings

/**
 * The use case is handed straight to the base. `in` lets it accept broader settings, and `out`
 * lets it emit narrower mesh results.
 */
class SimpleEstimoteMeshScannerScanLauncher(
    usecase: ScanUseCase<in EstimoteMeshScanSettings, out EstimoteMesh>
): BluetoothScanner.EstimoteMeshScannerScanLauncher,
    BaseScannerScanLauncher<EstimoteMeshScanSettings, EstimoteMesh, SimpleEstimoteMeshScannerScanLauncher>(usecase) {

    /**
     * The base's third type argument is this class, so the function takes the concrete mesh
     * launcher.
     */
    override val buildSettings: (SimpleEstimoteMeshScannerScanLauncher) -> EstimoteMeshScanSettings = ::buildSettings
}
