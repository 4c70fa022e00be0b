/*
 * Contract for writing a property's raw bytes to a device, finishing as an RxJava Completable.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId

import io.reactivex.Completable

interface DevicePropertySaveHandler {

    fun save(propertyId: PropertyId<out Any>, data: ByteArray): Completable

}
