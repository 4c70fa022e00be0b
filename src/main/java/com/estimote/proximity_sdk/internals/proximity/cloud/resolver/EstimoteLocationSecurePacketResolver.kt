package com.estimote.proximity_sdk.internals.proximity.cloud.resolver

import com.estimote.android_ketchup.kotlin_goodness.toHexString
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.proximity_sdk.internals.proximity.cloud.SecureCloud
import com.estimote.proximity_sdk.internals.proximity.cloud.model.ResolvedEstimoteLocation
import com.estimote.scanning_plugin.packet_provider.EstimoteLocationPacket
import io.reactivex.Maybe
import io.reactivex.Single
import java.util.concurrent.ConcurrentHashMap

/**
 * Turns secure packets into the location packets of the beacons that sent them. Each payload is
 * asked of the cloud once; a payload the cloud can't resolve yields nothing.
 */
internal class EstimoteLocationSecurePacketResolver(private val secureCloud: SecureCloud<ResolvedEstimoteLocation>) {

  private val resolutions = ConcurrentHashMap<String, Single<ResolvedEstimoteLocation>>()

  fun resolve(packet: EstimoteSecure): Maybe<EstimoteLocation> =
    resolutions.getOrPut(packet.payload.toHexString()) { secureCloud.resolve(packet.payload).cache() }
      .toMaybe()
      .onErrorComplete()
      .map {
        // a secure packet tells neither protocol version nor channel
        EstimoteLocationPacket(deviceId = it.deviceId, channel = 0, protocolVersion = 0, measuredPower = it.measuredPower,
          macAddress = packet.macAddress, rssi = packet.rssi, timestamp = packet.timestamp)
      }
}
