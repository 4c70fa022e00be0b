/*
 * Rebuilds complete data frames from a stream of byte chunks whose first byte is a channel id.
 * Chunks are grouped by that id, and each channel's chunks have the id byte stripped and are
 * appended to a buffer. Once the buffer holds the five header bytes and the full size those bytes
 * announce, it is cut to exactly that size and emitted. Frames from every channel are then merged
 * into one stream.
 */
package com.estimote.connectivity.protocol.rexio.merger

import io.reactivex.Observable
import java.nio.ByteBuffer
import java.nio.ByteOrder

class RexIoMerger {

    private val startWithEmptyList = { emptyList<Byte>() }

    private val mergeChunksWithChannelDropped = { currentChunkBytes: ByteArray, reducedBytes: List<Byte> ->
        reducedBytes + dropChannel(currentChunkBytes)
    }

    /**
     * The header-length check must run first, because decoding the size reads bytes 1 to 4 and
     * would fail on a shorter list.
     */
    private val mergeUntilCompleteFrameArrives = { it: List<Byte> ->
        bytesWithSizeEncodedArrived(it) && completeFrameCaptured(it)
    }

    private val mergeChunksInToCompleteDataFrames = { byChannelStream: Observable<ByteArray> ->
        byChannelStream.reduceUntil(
            startWithEmptyList,
            mergeChunksWithChannelDropped,
            mergeUntilCompleteFrameArrives)
            .getFrameBytes()
    }

    fun completeFramesStream(chunksStream: Observable<ByteArray>): Observable<ByteArray> {
        return chunksStream
            .groupReceivedChunksByChannelId()
            .andForEachChannelStream(mergeChunksInToCompleteDataFrames)
    }

    private fun Observable<ByteArray>.groupReceivedChunksByChannelId(): Observable<Observable<ByteArray>> {
        // An error reaching a channel group ends that group with one empty chunk instead of
        // failing.
        return this.groupBy { it[0] }
            .map { it.onErrorReturn { ByteArray(0) } }
    }

    private fun Observable<Observable<ByteArray>>.andForEachChannelStream(
        mapper: (Observable<ByteArray>) -> Observable<ByteArray>
    ): Observable<ByteArray> {
        return this.flatMap { mapper(it) }
    }

    private fun bytesWithSizeEncodedArrived(it: List<Byte>) =
        it.size >= nonSizedBytesCount

    private fun completeFrameCaptured(it: List<Byte>) =
        it.size >= expectedFrameSize(it)

    private fun dropChannel(currentChunkBytes: ByteArray) =
        currentChunkBytes.slice(1 until currentChunkBytes.size)

    private fun Observable<List<Byte>>.getFrameBytes(): Observable<ByteArray> {
        return this.map {
            // Example: buffer [h, 3,0,0,0, a,b,c,d] decodes size 3, so the frame size is 8 and the
            // first 8 bytes are emitted.
            it.slice(0 until expectedFrameSize(it)).toByteArray()
        }
    }

    private fun expectedFrameSize(frameBytes: List<Byte>) =
        sizeDecodedFromFrame(frameBytes) + nonSizedBytesCount

    // Payload size is a little-endian int stored right after the first byte of the frame
    private fun sizeDecodedFromFrame(frameBytes: List<Byte>) =
        ByteBuffer
            .wrap(frameBytes.toByteArray(), 1, 4)
            .order(ByteOrder.LITTLE_ENDIAN)
            .int

    /**
     * One leading byte plus a four-byte size.
     */
    private val nonSizedBytesCount = 1 + 4

    // Accumulates items until the predicate holds, emits the accumulated value and starts over
    private fun <REDUCE_FROM, REDUCE_TO> Observable<REDUCE_FROM>.reduceUntil(
        initialValueSupplier: () -> REDUCE_TO,
        reducer: (REDUCE_FROM, REDUCE_TO) -> REDUCE_TO,
        predicate: (REDUCE_TO) -> Boolean
    ): Observable<REDUCE_TO> {

        // A new buffer is made for each call, so each channel group keeps its own buffer. It is
        // reset after every emitted frame.
        var reducedValue: REDUCE_TO = initialValueSupplier()
        return this
            .map {
                reducedValue = reducer(it, reducedValue)
                reducedValue
            }
            .filter { predicate(it) }
            .doOnNext { reducedValue = initialValueSupplier() }
    }
}
