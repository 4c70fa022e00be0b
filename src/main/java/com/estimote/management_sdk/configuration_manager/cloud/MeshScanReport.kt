package com.estimote.management_sdk.configuration_manager.cloud

/**
 * The nearables scan report read from a mesh device: its chunks as hex, read at timestampSeconds.
 */
data class MeshScanReport(val settingsVersion: Int, val timestampSeconds: Long, val data: List<String>)
