/*
 * Implements Protocol over GATT by combining four helpers. A write goes through the chunker, which
 * splits the payload into prefixed chunks, and then to the writer. Data pushed by the device comes
 * from the reader's raw stream, is assembled into whole frames by the merger, and each frame is
 * acknowledged through the reader before it is emitted. Logging goes through the logger taken from
 * the configuration at construction.
 */
package com.estimote.connectivity.protocol.rexio

import com.estimote.android_ketchup.kotlin_goodness.toHumanFriendlyHexString
import com.estimote.connectivity.api.ConnectivityLogger
import com.estimote.connectivity.internals.ConnectivityConfiguration
import com.estimote.connectivity.protocol.Protocol
import com.estimote.connectivity.protocol.rexio.chunker.RexIoDataChunker
import com.estimote.connectivity.protocol.rexio.merger.RexIoMerger
import com.estimote.connectivity.protocol.rexio.reader.RexIoReader
import com.estimote.connectivity.protocol.rexio.writer.RexIoWriter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class GattRexIoProtocol(
        private val chunker: RexIoDataChunker,
        private val writer: RexIoWriter,
        private val merger: RexIoMerger,
        private val reader: RexIoReader,
        configuration: ConnectivityConfiguration
) : Protocol {

    private val logger: ConnectivityLogger = configuration.logger

    override fun writeData(data: ByteArray): Completable {
        logger.debug("Attempting to perform write operation, channel: ${chunker.prefixByte.toInt()}, data: ${data.toHumanFriendlyHexString()}")
        val chunks = chunker.getChunks(data)
        logger.debug("Data will be sent in ${chunks.size} chunks")
        return writer.send(chunks)
    }

    override fun readData(): Single<ByteArray> {
        TODO("not implemented")
    }

    override fun dataPushedFromDevice(): Observable<ByteArray> = reader.deviceDataStream()
            .let(merger::completeFramesStream)
            .concatMap { frame -> reader.notifyFrameSuccess().andThen(Observable.just(frame)) }


}
