/*
 * A MeshCommand data class whose equality and hashCode compare the mesh id, the settings version
 * and the device id list.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal data class SyncMeshMessageBufferCommand(override val meshId: Long,
                                                 override val settingsVersion: Int,
                                                 override val deviceIds: List<String>) : MeshCommand
