/*
 * Sends a device's identifier and settings version to the REST API as a confirmation, running the
 * request on the IO scheduler and delivering results on the Android main thread.
 */
package com.estimote.apps.main.domain.scanner

import com.estimote.apps.main.cloud.RestApi
import com.estimote.apps.main.cloud.model.ConfirmDeviceSettingsVersion

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Singleton

@Singleton
class ConfirmDeviceSettingsVersionUseCase(private val restApi: RestApi) {
    fun confirmDeviceSettingsVersion(identifier: String, settingsVersion: Int): Observable<Unit> {
        return restApi
                .confirmDeviceSettingsVersion(
                        ConfirmDeviceSettingsVersion(identifier, settingsVersion)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
