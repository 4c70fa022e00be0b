/*
 * Operations on one characteristic as Rx types: a single read, a write without response by
 * default, enabling notifications, and a stream of notified values.
 */
package com.estimote.drakkar.api

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface DrakkarGattCharacteristic {
    fun read(): Single<ByteArray>
    fun write(data: ByteArray, withResponse: Boolean = false): Completable
    fun enableNotification(): Completable
    fun notificationStream(): Observable<ByteArray>
}
