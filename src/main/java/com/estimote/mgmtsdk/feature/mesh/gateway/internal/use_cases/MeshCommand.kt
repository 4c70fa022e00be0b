/*
 * Declares read-only properties for a mesh id, settings version and device id list.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases

internal interface MeshCommand {
    val meshId: Long
    val settingsVersion: Int
    val deviceIds: List<String>
}
