/*
 * Gson wrapper that nests CreateAttachmentRequestData under a top-level "data" key.
 */
package com.estimote.apps.main.cloud.model

import com.google.gson.annotations.SerializedName

data class CreateAttachmentRequest(
    @SerializedName("data")
    val data: CreateAttachmentRequestData
)
