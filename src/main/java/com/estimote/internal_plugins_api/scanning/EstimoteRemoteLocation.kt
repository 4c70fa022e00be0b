package com.estimote.internal_plugins_api.scanning

/**
 * Represents a packet decoded according to the RemoteLocation protocol. Only the fields common to
 * all packets are exposed.
 */
interface EstimoteRemoteLocation : Packet
