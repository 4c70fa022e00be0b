/*
 * Combines telemetry frame A, telemetry frame B and connectivity scans into one stream of full
 * telemetry packets. The three sources are merged, split into per-device groups by a short id, and
 * reduced per group into a triple holding the latest packet of each kind. Each triple that passes
 * the completeness check becomes one full packet. Frame A supplies MAC, RSSI and motion fields,
 * frame B sensor and battery fields, and connectivity the full device identifier.
 */
package com.estimote.scanning_plugin.packet_provider.telemetry_merger

import com.estimote.android_ketchup.rx_goodness.reduceUntil
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.internal_plugins_api.scanning.Packet
import com.estimote.scanning_plugin.packet_provider.EstimoteTelemetryFullPacket
import io.reactivex.Observable
import io.reactivex.observables.GroupedObservable
import kotlin.math.max

internal class RxTelemetryMerger : TelemetryMerger {

    override fun mergedTelemetryStream(scanA: Observable<out EstimoteTelemetryFrameA>,
                                       scanB: Observable<out EstimoteTelemetryFrameB>,
                                       connectivityScan: Observable<out EstimoteConnectivity>): Observable<EstimoteTelemetryFull> {

        // The stages must run in this order: grouping needs the single merged stream, and the
        // non-null assertions in the last stage rely on the buffering stage passing on only
        // complete triples.
        val mergedPacketTypeStream = mergeTelemetryScansAndConnectivityIntoOnePacketStream(scanA, scanB, connectivityScan)
        val groupedFramesStream = groupFramesByShortId(mergedPacketTypeStream)
        val triplesStream = bufferTelemetryFramesForEachMacAddress(groupedFramesStream)
        val fullTelemetryFramePacketStream = mergeFramesToFullTelemetryFrame(triplesStream)

        return fullTelemetryFramePacketStream
    }

    private fun mergeTelemetryScansAndConnectivityIntoOnePacketStream(
            scanA: Observable<out EstimoteTelemetryFrameA>,
            scanB: Observable<out EstimoteTelemetryFrameB>,
            connectivityScan: Observable<out EstimoteConnectivity>): Observable<Packet> {

        // Each source is up-cast to Packet so mergeWith can interleave all three in arrival order;
        // an error from any source ends the merged stream.
        return scanA.map { it as Packet }
                .mergeWith(scanB.map { it as Packet })
                .mergeWith(connectivityScan.map { it as Packet })
    }

    private fun groupFramesByShortId(mergedPacketStream: Observable<Packet>):
            Observable<GroupedObservable<String, Packet>> {

        // All three kinds of one device must yield the same key to meet in one group. A
        // connectivity deviceId is cut to its first length / 2 characters, so 32 characters give
        // 16, and 33 also give 16 by integer division. Any other packet type throws here, which
        // errors the whole stream.
        return mergedPacketStream.groupBy { packet ->
            when (packet) {
                is EstimoteTelemetryFrameA -> packet.shortId
                is EstimoteTelemetryFrameB -> packet.shortId
                // The first half of the connectivity device id is used as the short id
                is EstimoteConnectivity -> packet.deviceId.substring(startIndex = 0, endIndex = packet.deviceId.length / 2)
                else -> throw IllegalArgumentException("Unsupported packet type. Only Estimote Telemetry or Estimote Connectivity is allowed.")
            }
        }
    }

    /**
     * Per-device buffer where each slot stays null until a packet of that kind arrives; it is
     * copied into a new instance on every update rather than changed in place.
     */
    private data class TelemetryTriple(val frameA: EstimoteTelemetryFrameA?,
                                       val frameB: EstimoteTelemetryFrameB?,
                                       val connectivityFrame: EstimoteConnectivity?)

    /**
     * Each group is reduced on its own and flatMap merges the results, so triples of different
     * devices may interleave. A new packet replaces only its own slot, so a second frame A before
     * any frame B overwrites the first.
     */
    private fun bufferTelemetryFramesForEachMacAddress(groupedFramesByShortId: Observable<GroupedObservable<String, Packet>>):
            Observable<TelemetryTriple> {

        // Collects the latest frames of each device until all three kinds are present
        return groupedFramesByShortId.flatMap { bleDevice ->

            bleDevice.reduceUntil(
                    initialValueSupplier = { TelemetryTriple(null, null, null) },
                    reducer = { packet, buffer ->
                        when (packet) {
                            is EstimoteTelemetryFrameA -> TelemetryTriple(frameA = packet,
                                    frameB = buffer.frameB,
                                    connectivityFrame = buffer.connectivityFrame)
                            is EstimoteTelemetryFrameB -> TelemetryTriple(frameA = buffer.frameA,
                                    frameB = packet,
                                    connectivityFrame = buffer.connectivityFrame)
                            is EstimoteConnectivity -> TelemetryTriple(frameA = buffer.frameA,
                                    frameB = buffer.frameB,
                                    connectivityFrame = packet)
                            else -> buffer
                        }
                    },
                    predicate = { telemetryTriple ->
                        telemetryTriple.frameA != null &&
                                telemetryTriple.frameB != null &&
                                telemetryTriple.connectivityFrame != null
                    }
            )
        }
    }

    private fun mergeFramesToFullTelemetryFrame(triplesStream: Observable<TelemetryTriple>):
            Observable<EstimoteTelemetryFull> {

        // The !! assertions hold only because the buffering predicate requires all three slots.
        // Timestamp is the later of the two telemetry frames, e.g. A at 1000 and B at 1200 gives
        // 1200. The identifier is the full connectivity deviceId, not the halved grouping key.
        return triplesStream.map { triple ->
            EstimoteTelemetryFullPacket(
                    macAddress = triple.frameA!!.macAddress,
                    rssi = triple.frameA.rssi,
                    timestamp = max(triple.frameA.timestamp, triple.frameB!!.timestamp),
                    identifier = triple.connectivityFrame!!.deviceId,
                    magnetometer = triple.frameB.magnetometer,
                    ambientLightInLux = triple.frameB.ambientLightInLux,
                    uptime = triple.frameB.uptime,
                    temperatureInCelsiusDegrees = triple.frameB.temperatureInCelsiusDegrees,
                    batteryVoltageInMilliVolts = triple.frameB.batteryVoltageInMilliVolts,
                    batteryLevelPercentage = triple.frameB.batteryLevelPercentage,

                    acceleration = triple.frameA.acceleration,
                    motionState = triple.frameA.motionState,
                    currentMotionDuration = triple.frameA.currentMotionDuration,
                    previousMotionDuration = triple.frameA.previousMotionDuration,
                    gpio = triple.frameA.gpio,
                    pressure = triple.frameA.pressure)
        }
    }
}
