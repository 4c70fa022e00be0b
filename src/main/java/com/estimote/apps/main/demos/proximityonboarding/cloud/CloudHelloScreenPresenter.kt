/*
 * Runs the cloud hello screen's two jobs and reports each outcome to the attached activity. One
 * job moves attachments and tags to the logged-in account, using a session id and cookie. The
 * other checks whether an owned device matches any of the given identifiers. Every result goes
 * through the nullable view, so it is dropped if no view is attached.
 */
package com.estimote.apps.main.demos.proximityonboarding.cloud

import com.estimote.apps.main.demos.proximityonboarding.BasePresenter
import com.estimote.apps.main.domain.GetOwnedDevicesUseCase
import com.estimote.apps.main.domain.TransferAttachmentsToTagsUseCase

class CloudHelloScreenPresenter(private val transferAttachmentToTagsUseCase: TransferAttachmentsToTagsUseCase,
                                private val getOwnedDevicesUseCase: GetOwnedDevicesUseCase) : BasePresenter<CloudHelloScreenActivity>() {

    private val UNAUTHORIZED_REGEX = ".*401 Unauthorized.*"

    fun transferAttachmentsToTagsToUserAccount(sessionId: String, cookie: String) {
        transferAttachmentToTagsUseCase.transferAttachmentsToTagsToLoggedUserAccount(sessionId, cookie)
                .subscribe({
                    view?.onAttachmentsAndTagsSaved()
                }, {
                    view?.onAttachmentsAndTagsSavingFailed()
                })
    }


    fun checkOwner(identifiers: List<String>) {
        getOwnedDevicesUseCase.getOwner()
                // keep only device lists that contain one of the given identifiers
                .filter { devices -> devices.any { device -> identifiers.contains(device.identifier.toHexString()) } }
                .first(emptyList())
                .subscribe({ devices ->
                    if (devices.isEmpty()) {
                        view?.onAttachmentsAndTagsSavingFailed()
                    } else {
                        view?.onOwnedDeviceFound()
                    }
                },
                        { t: Throwable? ->
                            if (t?.message?.matches(Regex(UNAUTHORIZED_REGEX)) ?: false) {
                                view?.startLoginActivity()
                            } else {
                                view?.onError()
                            }
                        })
    }

}
