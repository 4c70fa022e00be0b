/*
 * Builds a DeviceInfo for the current app and device from the context's package name,
 * Settings.Secure ANDROID_ID, a readable model string and the fixed platform name "Android".
 */
package com.estimote.cloud_plugin.common.info

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.estimote.cloud_plugin.api.DeviceInfo

class CommonDeviceInfoProvider {

    private val PLATFORM_NAME = "Android"

    fun provideGeneralInfo(context: Context): DeviceInfo =
            DeviceInfo(
                    appPackageName = context.packageName,
                    deviceUniqueId = getDeviceId(context),
                    deviceModel = getDeviceModel(),
                    platform = PLATFORM_NAME
            )

    @SuppressLint("HardwareIds")
    private fun getDeviceId(context: Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Avoids repeating the manufacturer. With manufacturer "M", model "M 10" is returned as is,
     * while model "Z5" becomes "M Z5". The prefix check is case-sensitive.
     */
    private fun getDeviceModel(): String =
            if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
                Build.MODEL

            } else {
                "${Build.MANUFACTURER} ${Build.MODEL}"
            }

}
