/*
 * Starts the mesh packet scan and the settings confirmation together and returns one handler whose
 * stop halts both.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal class ConfirmMeshSettingsToCloudUseCase(
    private val scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase: ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase,
    private val confirmSettingsVersionBasedOnScannedConnectivityPackets: ConfirmSettingsVersionBasedOnScannedConnectivityPackets
) : GatewayUseCase {

    override fun execute(): GatewayUseCase.UseCaseExecutionHandler {
        val meshScanHandler = scanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase.execute()
        val confirmHandler = confirmSettingsVersionBasedOnScannedConnectivityPackets.execute()

        // Both stops run in order, so if the scan's stop throws, the confirmation's stop is not
        // reached.
        return SimpleUseCaseExecutionHandler({
            meshScanHandler.stop()
            confirmHandler.stop()
        })
    }
}
