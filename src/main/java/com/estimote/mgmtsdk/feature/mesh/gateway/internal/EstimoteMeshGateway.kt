/*
 * Starts the four mesh gateway use cases together and bundles their handlers into one
 * MeshGatewayHandler. Each use case's execute runs once per start call, and the returned handler's
 * stop stops all four.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase

internal class EstimoteMeshGateway(
        private val synchroniseDataFromCloudToMeshesOnSyncRequestUseCase: SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase,
        private val confirmMeshSettingsToCloudUseCase: ConfirmMeshSettingsToCloudUseCase,
        private val readMeshReportUseCase: ReadMeshReportUseCase,
        private val executeMeshCommandUseCase: ExecuteMeshCommandUseCase
) {

    /**
     * Executes cloud-to-mesh sync, settings confirmation, report reading and command execution in
     * that order. If a later execute throws, the exception leaves start and no handler is returned
     * for the earlier ones.
     */
    fun start(): MeshGateway.MeshGatewayHandler {
        val syncDataFromCloudToMeshHandler = synchroniseDataFromCloudToMeshesOnSyncRequestUseCase.execute()
        val confirmMeshMessageHandler = confirmMeshSettingsToCloudUseCase.execute()
        val readReportHandler = readMeshReportUseCase.execute()
        val executeMeshCommandHandler = executeMeshCommandUseCase.execute()

        // stop calls the handlers in the same order they were started; calling stop again repeats
        // each call.
        return object : MeshGateway.MeshGatewayHandler {
            override fun stop() {
                syncDataFromCloudToMeshHandler.stop()
                confirmMeshMessageHandler.stop()
                readReportHandler.stop()
                executeMeshCommandHandler.stop()
            }
        }
    }
}
