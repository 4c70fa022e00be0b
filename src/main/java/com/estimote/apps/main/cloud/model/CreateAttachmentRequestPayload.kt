/*
 * Payload nested in CreateAttachmentRequestData: a tag plus a session id written as "session_id".
 */
package com.estimote.apps.main.cloud.model

import com.google.gson.annotations.SerializedName

data class CreateAttachmentRequestPayload(
    val tag: String,
    @SerializedName("session_id")
    val sessionId: String
)
