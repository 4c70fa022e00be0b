/*
 * Turns the cloud's callback-based owner lookup into a Single. Subscribing sends the request from
 * an io thread, the callback ends the Single with the email or an error, and the result is
 * observed on the main thread.
 */
package com.estimote.apps.main.domain

import com.estimote.coresdk.cloud.api.CloudCallback
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.cloud.model.DeviceOwner
import com.estimote.coresdk.common.exception.EstimoteCloudException
import com.estimote.coresdk.recognition.utils.DeviceId

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetDeviceOwnerUseCase {

    /**
     * The owner's email as the cloud reports it. A reply without an email is an error.
     */
    fun getOwner(deviceId: DeviceId): Single<String> =
            Single.create<String> { sb ->
                InternalEstimoteCloud.getInstance().getDeviceOwner(deviceId, object : CloudCallback<DeviceOwner> {
                    override fun success(data: DeviceOwner) {
                        // Both data.data and its email may be null; either way the error branch
                        // runs.
                        val email = data.data?.email
                        if (email != null) {
                            sb.onSuccess(email)
                        } else {
                            // tryOnError drops the error if the subscriber has already disposed,
                            // rather than passing it to RxJava's global error handler.
                            sb.tryOnError(IllegalStateException("No owner email for device $deviceId"))
                        }
                    }

                    override fun failure(e: EstimoteCloudException) {
                        sb.tryOnError(e)
                    }
                })
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
}
