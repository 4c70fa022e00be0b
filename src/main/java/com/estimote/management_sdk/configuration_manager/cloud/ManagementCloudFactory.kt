package com.estimote.management_sdk.configuration_manager.cloud

import android.content.Context

import com.estimote.cloud_plugin.api.SdkInfo
import com.estimote.cloud_plugin.api.createRestApi
import com.estimote.cloud_plugin.common.info.CommonDeviceInfoProvider

/**
 * Builds the management cloud client, authorized with the app's credentials. The base URL is the
 * setting cloud.url.
 */
class ManagementCloudFactory {

  fun create(context: Context, appId: String, appToken: String, sdkInfo: SdkInfo): ManagementCloud =
      createRestApi(
          ManagementCloud::class.java,
          System.getProperty("cloud.url", "https://cloud.estimote.com") + "/",
          appId,
          appToken,
          sdkInfo,
          CommonDeviceInfoProvider().provideGeneralInfo(context))
}
