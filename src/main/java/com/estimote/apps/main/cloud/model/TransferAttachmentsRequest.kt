/*
 * Gson wrapper putting TransferAttachmentRequestData under a top-level "data" key.
 */
package com.estimote.apps.main.cloud.model

import com.google.gson.annotations.SerializedName

data class TransferAttachmentsRequest(
    @SerializedName("data")
    val data: TransferAttachmentRequestData
)
