/*
 * Splits a payload into chunks of at most maxChunkSize bytes, each chunk being prefixByte followed
 * by up to maxChunkSize - 1 payload bytes. createChunks loops over a working copy, taking the next
 * slice and dropping it until nothing is left.
 */
package com.estimote.connectivity.protocol.rexio.chunker

class RexIoDataChunker(private val maxChunkSize: Int, val prefixByte: Byte) {

    /**
     * Empty data or a maxChunkSize of 0 gives an empty list.
     */
    fun getChunks(data: ByteArray): List<ByteArray> =
            if (data.isNotEmpty() && maxChunkSize != 0) createChunks(prefixByte, data) else emptyList()

    private fun createChunks(prefixByte: Byte, data: ByteArray): List<ByteArray> {
        var chunks = emptyList<ByteArray>()
        var toBeChunked = data.clone()
        while (toBeChunked.isNotEmpty()) {
            // createChunk returns a one-element list, so += appends a single chunk.
            chunks += createChunk(maxChunkSize, prefixByte, toBeChunked)
            toBeChunked = updateRemainingToBeChunked(maxChunkSize, toBeChunked)
        }
        return chunks
    }

    private fun createChunk(maxChunkSize: Int, prefixByte: Byte, toBeChunked: ByteArray): List<ByteArray> {
        // With maxChunkSize 4 and 7 payload bytes, the slices hold 3, 3 and 1 bytes, giving chunks
        // of 4, 4 and 2 bytes.
        return listOf(byteArrayOf(prefixByte) + toBeChunked.slice(0 until nextChunkStartingIndex(maxChunkSize, toBeChunked)) )
    }

    private fun updateRemainingToBeChunked(maxChunkSize: Int, toBeChunked: ByteArray): ByteArray =
            toBeChunked.slice(nextChunkStartingIndex(maxChunkSize, toBeChunked) until toBeChunked.size).toByteArray()

    // Each chunk carries the prefix byte, so at most maxChunkSize - 1 payload bytes fit in it
    private fun nextChunkStartingIndex(maxChunkSize: Int, toBeChunked: ByteArray): Int {
        return if (toBeChunked.count() <= maxChunkSize - 1
        ) toBeChunked.count() else maxChunkSize - 1
    }

}
