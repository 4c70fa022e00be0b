/*
 * Single session id, serialized as "session_id" and nested inside TransferAttachmentsRequest.
 */
package com.estimote.apps.main.cloud.model

import com.google.gson.annotations.SerializedName

data class TransferAttachmentRequestData(
    @SerializedName("session_id")
    val sessionId: String
)
