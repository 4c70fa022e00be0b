/*
 * Sends one REST request that moves attachments for the given session onto the logged-in user's
 * account.
 */
package com.estimote.apps.main.domain

import com.estimote.apps.main.cloud.RestApi
import com.estimote.apps.main.cloud.model.TransferAttachmentRequestData
import com.estimote.apps.main.cloud.model.TransferAttachmentsRequest

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Singleton

@Singleton
class TransferAttachmentsToTagsUseCase(
        private val restApi: RestApi
) {

    /**
     * The session id goes inside the request body and the cookie is passed on its own. The call
     * runs on an IO thread, and its result or error arrives on the main thread.
     */
    fun transferAttachmentsToTagsToLoggedUserAccount(sessionId: String, cookie: String): Flowable<Unit> =
            restApi.transferAttachmentsToLoggedUserAccount(
                    transferAttachmentsRequest = TransferAttachmentsRequest(
                            data = TransferAttachmentRequestData(sessionId)
                    ),
                    cookie = cookie
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
}
