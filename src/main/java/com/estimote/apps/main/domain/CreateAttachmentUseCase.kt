package com.estimote.apps.main.domain

import com.estimote.apps.main.cloud.RestApi
import com.estimote.apps.main.cloud.getEstimoteUserCookieAuth
import com.estimote.apps.main.cloud.model.CreateAttachmentRequest
import com.estimote.apps.main.cloud.model.CreateAttachmentRequestData
import com.estimote.apps.main.cloud.model.CreateAttachmentRequestPayload
import com.estimote.coresdk.common.config.EstimoteSDK

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CreateAttachmentUseCase(
        private val restApi: RestApi
) {

    /**
     * Attaches the tag to the device under the demo session. The stored auth cookie (empty when
     * nobody is logged in) goes with the request; it runs on io and reports on the main thread.
     */
    fun createAttachment(identifier: String, attachmentValue: String, sessionId: String): Observable<Unit> =
            Observable.defer {
                restApi.createAttachment(
                        createAttachmentRequest = CreateAttachmentRequest(
                                data = CreateAttachmentRequestData(
                                        identifier = identifier,
                                        payload = CreateAttachmentRequestPayload(
                                                tag = attachmentValue,
                                                sessionId = sessionId))),
                        cookie = getEstimoteUserCookieAuth(EstimoteSDK.getApplicationContext()) ?: "")
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
}
