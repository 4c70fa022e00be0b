/*
 * Gson body pairing an identifier with an integer written under the key "settings_version".
 */
package com.estimote.apps.main.cloud.model

import com.google.gson.annotations.SerializedName

data class ConfirmDeviceSettingsVersion(
    val identifier: String,
    @SerializedName("settings_version")
    val settingsVersion: Int
)
