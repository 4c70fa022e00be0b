/*
 * Turns callback-based Estimote cloud calls into RxJava Singles. wrap adapts a SingleEmitter into
 * a CloudCallback. synchronizeDeviceSettings uses it so the sync starts only on subscription, runs
 * on the io scheduler and delivers its result on the main thread.
 */
package com.estimote.apps.main.cloud

import com.estimote.coresdk.cloud.api.CloudCallback
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.cloud.model.Device
import com.estimote.coresdk.common.exception.EstimoteCloudException

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InternalEstimoteCloudRxWrapper() {

    fun synchronizeDeviceSettings(device: Device): Single<Device> {
        // Each new subscription starts a separate synchronization.
        return Single.create<Device> { sb ->
            InternalEstimoteCloud.getInstance().synchronizeDeviceSettings(device, wrap(sb))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> wrap(subscribe: SingleEmitter<T>): CloudCallback<T> {
        return object : CloudCallback<T> {
            override fun failure(serverException: EstimoteCloudException) {
                // tryOnError keeps the error away from the global Rx error handler once the
                // subscriber has disposed.
                subscribe.tryOnError(serverException)
            }

            override fun success(t: T) {
                subscribe.onSuccess(t)
            }
        }
    }
}
