/*
 * Looks up a device's owner through the use case and passes the owner's name to the attached
 * activity.
 */
package com.estimote.apps.main.demos.proximityonboarding.cloud

import com.estimote.apps.main.demos.proximityonboarding.BasePresenter
import com.estimote.apps.main.domain.GetDeviceOwnerUseCase
import com.estimote.coresdk.recognition.utils.DeviceId

class LoginAsOwnerPresenter(private val getDeviceOwnerUseCase: GetDeviceOwnerUseCase) : BasePresenter<LoginAsOwnerActivity>() {


    fun getDeviceOwner(deviceId: DeviceId) {
        getDeviceOwnerUseCase.getOwner(deviceId)
                .subscribe({ owner -> view?.showDeviceOwner(owner) }, {})
    }
}
