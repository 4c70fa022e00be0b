package com.estimote.connectivity.protocol

import com.estimote.drakkar.api.DrakkarDevice
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Generic interface for a connectivity protocol.
 */
interface Protocol {

    /**
     * Writes data to peer device. Will return
     * an error if the operation wouldn't succeed.
     * @param data input data to be sent to peer device
     */
    fun writeData(data: ByteArray): Completable

    /**
     * Reads data from the peer device.
     */
    fun readData(): Single<ByteArray>

    /**
     * Returns a stream of data coming from the device to the mobile.
     */
    fun dataPushedFromDevice(): Observable<ByteArray>

    /**
     * A factory for Estimote Connectivity [Protocol]s.
     */
    interface Factory {

        /**
         * Prepare a [Protocol] to operate on a specific [DrakkarDevice].
         *
         * @param device The remote [DrakkarDevice]
         * @return a [Protocol]
         */
        fun createForDevice(device: DrakkarDevice): Single<out Protocol>

    }
}
