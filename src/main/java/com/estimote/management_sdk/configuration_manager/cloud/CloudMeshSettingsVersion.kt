/*
 * The settings version that getMeshSettingsVersion returns for one mesh.
 */
package com.estimote.management_sdk.configuration_manager.cloud

class CloudMeshSettingsVersion(val settingsVersion: Int)
