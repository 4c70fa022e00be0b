/*
 * Mesh advertisement packet: device and mesh ids, settings version, report hash and firmware
 * versions, on top of the base packet fields.
 */
package com.estimote.internal_plugins_api.scanning

interface EstimoteMesh : Packet {
    val deviceId: String
    val meshId: Int
    val settingsVersion: Int
    val meshReportHash: String
    val bootloaderVersion: String
    val appVersion: String
}
