/*
 * Turns the cloud's callback-based device request into an RxJava Observable: the request starts on
 * the io scheduler when subscribed, and its single list or its error reaches the subscriber on the
 * Android main thread.
 */
package com.estimote.apps.main.domain

import com.estimote.coresdk.cloud.api.CloudCallback
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud
import com.estimote.coresdk.cloud.model.Device
import com.estimote.coresdk.common.exception.EstimoteCloudException

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetOwnedDevicesUseCase {

    /**
     * Emits the logged-in user's devices once and completes; a cloud failure (for example 401
     * Unauthorized without a login) comes as the error.
     */
    fun getOwner(): Observable<List<Device>> =
            Observable.create<List<Device>> { sb ->
                InternalEstimoteCloud.getInstance().getDevices(object : CloudCallback<List<Device>> {
                    override fun success(data: List<Device>) {
                        // The whole list is emitted as one item, and then the stream completes.
                        sb.onNext(data)
                        sb.onComplete()
                    }

                    override fun failure(e: EstimoteCloudException) {
                        // tryOnError drops the error instead of raising it if the subscriber has
                        // already disposed.
                        sb.tryOnError(e)
                    }
                })
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
}
