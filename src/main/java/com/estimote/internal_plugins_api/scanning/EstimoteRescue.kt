/*
 * Rescue packet: the sender's own id, one neighbour's device id, and whether that neighbour is up
 * to date.
 */
package com.estimote.internal_plugins_api.scanning

interface EstimoteRescue : Packet {
    val ownId: String
    val neighbourDeviceId: String
    val neighbourUpToDateStatus: Boolean
}
