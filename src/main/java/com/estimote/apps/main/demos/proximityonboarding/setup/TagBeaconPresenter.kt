/*
 * Drives the beacon-tagging screen by subscribing to two use-case streams and forwarding their
 * results to the view held by BasePresenter. Color lookups only update the view on success.
 * Attachment creation reports both success and failure. Each callback goes through the nullable
 * view, so nothing is called while no view is set.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import com.estimote.apps.main.demos.proximityonboarding.BasePresenter
import com.estimote.apps.main.domain.CreateAttachmentUseCase
import com.estimote.apps.main.domain.GetBeaconColorUseCase

class TagBeaconPresenter(
        private val getBeaconColorUseCase: GetBeaconColorUseCase,
        private val createAttachmentUseCase: CreateAttachmentUseCase)
    : BasePresenter<TagBeaconActivity>() {

    fun showBeaconColor(deviceId: String) {
        // Only emitted colors are shown here; errors are ignored. Results are dropped
        // once the view is detached.
        getBeaconColorUseCase.getBeaconColor(deviceId).subscribe(
                /* next = */ { beaconColor ->
                    view?.showBeaconColor(beaconColor)
                },
                /* error = */ { })
    }

    /**
     * Each emitted item triggers onAttachmentCreated, and an error triggers
     * onCreateAttachmentFailed. The same three strings are passed straight through to the use
     * case.
     */
    fun createAttachment(identifier: String, attachmentValue: String, sessionId: String) {
        createAttachmentUseCase.createAttachment(identifier, attachmentValue, sessionId)
                .subscribe(
                        /* onNext = */ { view?.onAttachmentCreated() },
                        /* onError = */ { view?.onCreateAttachmentFailed() })
    }

}
