/*
 * Contract for a device handle with RxJava streams: a Completable per byte write, an Observable of
 * notification byte arrays, a Completable for unexpected disconnect, and finish.
 */
package com.estimote.connectivity.api

import io.reactivex.Completable
import io.reactivex.Observable

interface ConnectivityDevice {
    fun finish()
    fun onUnexpectedDisconnect(): Completable
    fun notificationStream(): Observable<ByteArray>
    fun writeData(data: ByteArray): Completable
}
