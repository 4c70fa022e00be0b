/*
 * Identifier plus payload; with no annotations, the JSON keys match the property names.
 */
package com.estimote.apps.main.cloud.model

data class CreateAttachmentRequestData(
    val identifier: String,
    val payload: CreateAttachmentRequestPayload
)
