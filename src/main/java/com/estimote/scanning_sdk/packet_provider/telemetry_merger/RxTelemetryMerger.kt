/*
 * Combines telemetry frame A, telemetry frame B and connectivity packets from three streams into
 * one stream of full telemetry records. The three streams are merged into one, split into groups
 * keyed by a short id, buffered per group until one packet of each kind is held, and then mapped
 * into one full packet. The order matters: grouping needs the merged stream, and the final mapping
 * relies on the buffering step having filled all three slots.
 */
package com.estimote.scanning_sdk.packet_provider.telemetry_merger

import com.estimote.android_ketchup.rx_goodness.reduceUntil
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.internal_plugins_api.scanning.Packet
import com.estimote.scanning_sdk.packet_provider.EstimoteTelemetryFullPacket
import io.reactivex.Observable
import io.reactivex.observables.GroupedObservable
import kotlin.math.max

/**
 * Holds no state, so each call builds its own independent pipeline.
 */
class RxTelemetryMerger : TelemetryMerger {

    override fun mergedTelemetryStream(scanA: Observable<out EstimoteTelemetryFrameA>,
                                       scanB: Observable<out EstimoteTelemetryFrameB>,
                                       connectivityScan: Observable<out EstimoteConnectivity>):
            Observable<EstimoteTelemetryFull> {

        // Each step is an extension on the previous step's output type, so the chain only compiles
        // in this order.
        return mergeTelemetryScansAndConnectivityIntoOnePacketStream(scanA, scanB, connectivityScan)
                .groupFramesByShortId()
                .bufferTelemetryFramesForEachMacAddress()
                .mergeFramesToFullTelemetryFrame()
    }


    private fun Observable<Packet>.groupFramesByShortId(): Observable<GroupedObservable<String, Packet>> {
        // An exception thrown in the key selector ends the whole merged stream with an error, not
        // just the offending group.
        return groupBy {
            when (it) {
                is EstimoteTelemetryFrameA -> it.shortId
                is EstimoteTelemetryFrameB -> it.shortId
                is EstimoteConnectivity -> it.deviceId.substring(0, it.deviceId.length / 2)
                else -> throw IllegalArgumentException("Unsupported" +
                        " packet type. Only Estimote Telemetry or Estimote Connectivity is allowed.")
            }
        }
    }

    // Collects frames per device until frame A, frame B and a connectivity frame are all present.
    private fun Observable<GroupedObservable<String, Packet>>
            .bufferTelemetryFramesForEachMacAddress(): Observable<TelemetryTriple> {
        // flatMap interleaves the output of every group into one stream, so results from different
        // devices can arrive in any order.
        return flatMap { scan ->
            scan.reduceUntil(
                    { TelemetryTriple(null, null, null) },
                    { packet: Packet, buffer: TelemetryTriple ->
                        when (packet) {
                            is EstimoteTelemetryFrameA -> TelemetryTriple(packet, buffer.frameB, buffer.connectivityFrame)
                            is EstimoteTelemetryFrameB -> TelemetryTriple(buffer.frameA, packet, buffer.connectivityFrame)
                            is EstimoteConnectivity -> TelemetryTriple(buffer.frameA, buffer.frameB, packet)
                            else -> buffer
                        }
                    },
                    { (frameA, frameB, connectivityFrame): TelemetryTriple ->
                        frameA != null
                                && frameB != null
                                && connectivityFrame != null
                    }
            )
        }
    }

    /**
     * Each source is cast to Packet because Observable is declared with out types here and cannot
     * be merged directly into an Observable of Packet.
     */
    private fun mergeTelemetryScansAndConnectivityIntoOnePacketStream(scanA: Observable<out EstimoteTelemetryFrameA>,
                                                      scanB: Observable<out EstimoteTelemetryFrameB>,
                                                      connectivityScan: Observable<out EstimoteConnectivity>):
            Observable<Packet> {

        // mergeWith emits packets as they arrive from any source and gives no ordering between the
        // sources.
        return scanA.map { it as Packet }
                .mergeWith(scanB.map { it as Packet })
                .mergeWith(connectivityScan.map { it as Packet })
    }

    /**
     * The non-null assertions depend on the buffering predicate, which only passes a triple whose
     * three slots are all set.
     */
    private fun Observable<TelemetryTriple>.mergeFramesToFullTelemetryFrame(): Observable<EstimoteTelemetryFull> {
        return map { (frameA, frameB, connectivityFrame) ->
            EstimoteTelemetryFullPacket(
                    macAddress = frameA!!.macAddress,
                    rssi = frameA.rssi,
                    timestamp = max(frameA.timestamp, frameB!!.timestamp),
                    deviceId = connectivityFrame!!.deviceId,
                    magnetometer = frameB.magnetometer,
                    ambientLightInLux = frameB.ambientLightInLux,
                    uptime = frameB.uptime,
                    temperatureInCelsiusDegrees = frameB.temperatureInCelsiusDegrees,
                    batteryVoltageInMilliVolts = frameB.batteryVoltageInMilliVolts,
                    batteryLevelPercentage = frameB.batteryLevelPercentage,
                    acceleration = frameA.acceleration,
                    motionState = frameA.motionState,
                    currentMotionDuration = frameA.currentMotionDuration,
                    previousMotionDuration = frameA.previousMotionDuration,
                    gpio = frameA.gpio,
                    pressure = frameA.pressure
            )
        }
    }

    /**
     * Immutable, so each incoming packet produces a new triple instead of changing the buffer.
     */
    private data class TelemetryTriple(
            val frameA: EstimoteTelemetryFrameA?,
            val frameB: EstimoteTelemetryFrameB?,
            val connectivityFrame: EstimoteConnectivity?
    )
}
