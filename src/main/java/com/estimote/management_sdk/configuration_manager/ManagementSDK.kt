package com.estimote.management_sdk.configuration_manager

import android.content.Context

import com.estimote.cloud_plugin.api.SdkInfo
import com.estimote.internal_plugins_api.scanning.ScanningStack
import com.estimote.management_sdk.configuration_manager.cloud.LegacySettingsManager
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud
import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloudFactory

/**
 * What every ConfigurationManager works with: the cloud client of the app, the writer into the
 * device and the stack that finds devices. Each initialize replaces what the one before set.
 */
object ManagementSDK {

  internal lateinit var managementCloud: ManagementCloud
  internal lateinit var legacySettingsManager: LegacySettingsManager
  internal lateinit var scanningStack: ScanningStack

  fun initialize(context: Context,
                 appId: String,
                 appToken: String,
                 sdkInfo: SdkInfo,
                 legacySettingsManager: LegacySettingsManager,
                 scanningStack: ScanningStack) {
    this.managementCloud = ManagementCloudFactory().create(context, appId, appToken, sdkInfo)
    this.legacySettingsManager = legacySettingsManager
    this.scanningStack = scanningStack
  }
}
