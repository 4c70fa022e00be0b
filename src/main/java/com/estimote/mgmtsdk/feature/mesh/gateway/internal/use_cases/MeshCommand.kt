package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

/**
 * Exposes a mesh id, its settings version and the affected device ids.
 */
internal interface MeshCommand {
    fun getMeshId(): Long
    fun getSettingsVersion(): Int
    fun getDeviceIds(): List<String>
}
