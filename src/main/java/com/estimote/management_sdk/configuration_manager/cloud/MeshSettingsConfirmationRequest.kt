/*
 * One entry of the list that confirmMeshSettings posts: a device and the settings version it was
 * seen with.
 */
package com.estimote.management_sdk.configuration_manager.cloud

class MeshSettingsConfirmationRequest(val deviceId: String, val settingsVersion: Int)
