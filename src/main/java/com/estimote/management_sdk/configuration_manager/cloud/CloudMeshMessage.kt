package com.estimote.management_sdk.configuration_manager.cloud

/**
 * The bytes a mesh's devices keep in their message buffer, with the settings version they carry.
 */
class CloudMeshMessage(val data: ByteArray, val settingsVersion: Long)
