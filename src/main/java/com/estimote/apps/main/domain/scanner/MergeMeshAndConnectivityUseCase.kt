/*
 * Pairs Estimote Mesh packets with Connectivity packets from the same device and turns each pair
 * into an identifier plus settings version. Both scans are merged into one Packet stream, grouped
 * by a shared short key, folded per group into a MeshDouble until both slots are filled, then
 * mapped to a MeshFullIdentifier that takes the id from the connectivity packet and the version
 * from the mesh packet.
 */
package com.estimote.apps.main.domain.scanner

import com.estimote.android_ketchup.rx_goodness.reduceUntil
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.internal_plugins_api.scanning.Packet

import io.reactivex.Observable
import io.reactivex.observables.GroupedObservable

class MergeMeshAndConnectivityUseCase {

    /**
     * Holds the latest mesh and connectivity packet seen for one key; each slot stays null until a
     * packet of that type arrives.
     */
    data class MeshDouble(val meshPacket: EstimoteMesh?, val connectivityPacket: EstimoteConnectivity?)

    data class MeshFullIdentifier(val identifier: String, val settingsVersion: Int)

    fun mergeMeshAndConnectivity(
            meshScan: Observable<EstimoteMesh>,
            connectivityScan: Observable<EstimoteConnectivity>
    ): Observable<MeshFullIdentifier> {
        val stream = mergeMeshScansAndConnectivityIntoOnePacketStream(meshScan, connectivityScan)
        return stream.let(this::groupFramesByShortId)
                .let(this::bufferMeshFramesForEachIdentifier)
                .let(this::mergeFramesToFullMeshFrame)
    }

    private fun mergeMeshScansAndConnectivityIntoOnePacketStream(
            meshScan: Observable<out EstimoteMesh>,
            connectivityScan: Observable<out EstimoteConnectivity>
    ): Observable<Packet> {
        return meshScan
                .map { it as Packet }
                .mergeWith(connectivityScan.map { it as Packet })
    }

    // Connectivity packets are keyed by the first quarter of their device id so they group with mesh packets.
    private fun groupFramesByShortId(observable: Observable<Packet>): Observable<GroupedObservable<String, Packet>> =
            observable.groupBy {
                // A Connectivity id of 32 characters yields its first 8 as the key; any other
                // Packet subtype makes groupBy fail with IllegalArgumentException.
                when (it) {
                    is EstimoteMesh -> it.deviceId
                    is EstimoteConnectivity -> it.deviceId.substring(0, it.deviceId.length / 4)
                    else -> throw IllegalArgumentException(
                            "Unsupported packet type. Only Estimote Mesh or Estimote Connectivity is allowed.")
                }
            }

    /**
     * Each group starts from an empty MeshDouble, a newer packet of the same kind replaces the
     * older one, and the predicate checks that both slots are filled.
     */
    private fun bufferMeshFramesForEachIdentifier(observable: Observable<GroupedObservable<String, Packet>>) =
            observable.flatMap { it.reduceUntil(
                    { MeshDouble(null, null) },
                    { packet, meshDouble ->
                        when (packet) {
                            is EstimoteMesh -> MeshDouble(packet, meshDouble.connectivityPacket)
                            is EstimoteConnectivity -> MeshDouble(meshDouble.meshPacket, packet)
                            else -> meshDouble
                        }
                    },
                    { it.meshPacket != null && it.connectivityPacket != null }) }

    /**
     * The !! unwraps rely on the predicate above requiring both packets to be non-null.
     */
    private fun mergeFramesToFullMeshFrame(observable: Observable<MeshDouble>) =
            observable.map { MeshFullIdentifier(identifier = it.connectivityPacket!!.deviceId, settingsVersion = it.meshPacket!!.settingsVersion) }
}
