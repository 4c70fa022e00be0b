/*
 * Gson-mapped pair of strings, written under the JSON keys "identifier" and "command".
 */
package com.estimote.apps.main.cloud.iot

import com.google.gson.annotations.SerializedName

data class TriggerRescanLteNetworksCommand(
    @SerializedName("identifier")
    val identifier: String,

    @SerializedName("command")
    val command: String
)
