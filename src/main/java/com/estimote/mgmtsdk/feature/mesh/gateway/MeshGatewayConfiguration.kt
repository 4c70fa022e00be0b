/*
 * Mesh gateway timing and retry values, readable anywhere but settable only inside this object, so
 * they keep these defaults.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway

import java.util.concurrent.TimeUnit

object MeshGatewayConfiguration {
    var syncMeshBufferTimeIntervalValue: Long = 30
        private set
    val syncMeshBufferTimeIntervalUnit = TimeUnit.SECONDS
    var configurableDevicesScanTimeoutValue: Long = 40
        private set
    val configurableDevicesScanTimeoutUnit = TimeUnit.SECONDS
    var pushMessageBufferFromCloudToMeshRetryCount = 3
        private set
}
