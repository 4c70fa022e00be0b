/*
 * Packet that exposes its content only as raw payload bytes, with no decoded fields.
 */
package com.estimote.internal_plugins_api.scanning

interface EstimoteSecure : Packet {
    val payload: ByteArray
}
