/*
 * Declares the Retrofit endpoints for the Estimote cloud. Each is a POST whose request body is
 * converted by the factory's Gson converter and whose response carries no value.
 */
package com.estimote.apps.main.cloud

import com.estimote.apps.main.cloud.model.ConfirmDeviceSettingsVersion
import com.estimote.apps.main.cloud.model.CreateAttachmentRequest
import com.estimote.apps.main.cloud.model.TransferAttachmentsRequest

import io.reactivex.Flowable
import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface RestApi {
    @POST("v3/attachments")
    fun createAttachment(@Body createAttachmentRequest: CreateAttachmentRequest,
                         @Header("Authorization") cookie: String): Observable<Unit>

    @POST("v3/attachments/cleanup?flow=tag")
    fun transferAttachmentsToLoggedUserAccount(@Body transferAttachmentsRequest: TransferAttachmentsRequest,
                                               @Header("Cookie") cookie: String): Flowable<Unit>

    @POST("v2/mesh/confirm")
    fun confirmDeviceSettingsVersion(@Body confirmDeviceSettingsVersion: ConfirmDeviceSettingsVersion): Observable<Unit>
}
