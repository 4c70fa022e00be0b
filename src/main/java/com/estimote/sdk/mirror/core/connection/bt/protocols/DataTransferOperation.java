/*
 * Holds one outgoing frame cut into pipe-tagged chunks that TransferManager sends one at a time.
 * It also keeps the delay to wait for a confirmation and the callback that is told of success, a
 * device error or a disconnect.
 */
package com.estimote.sdk.mirror.core.connection.bt.protocols;

import com.estimote.sdk.mirror.core.connection.OperationCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.Queue;

class DataTransferOperation {

    /**
     * nextChunk takes chunks from the head of this queue; an empty frame produces no chunks at
     * all.
     */
    private Queue<byte[]> parts = new LinkedList<>();
    private OperationCallback finishedCallback;
    private int timeout = 60000;

    DataTransferOperation(byte[] data, byte pipeNumber, int mtu, OperationCallback finishedCallback) {
        this.finishedCallback = finishedCallback;
        ByteBuffer preparedData = ByteBuffer.wrap(data);
        preparedData.order(ByteOrder.BIG_ENDIAN);
        while (preparedData.hasRemaining()) {
            // Each chunk is the pipe byte plus up to mtu - 2 data bytes, so it is at most mtu - 1
            // bytes long; 45 bytes at mtu 20 give chunks of 19, 19 and 10 bytes.
            byte[] chunk = new byte[Math.min(mtu - 1, preparedData.remaining() + 1)];
            chunk[0] = pipeNumber;
            preparedData.get(chunk, 1, chunk.length - 1);
            parts.add(chunk);
        }
        // The delay is 500 ms per started 20 bytes on top of a 3000 ms base: 45 bytes give (2 + 1)
        // * 500 + 3000 = 4500 ms.
        timeout = ((data.length / 20) + 1) * 500 + 3000;
    }

    byte[] nextChunk() {
        return parts.poll();
    }

    boolean hasNextChunk() { return !parts.isEmpty(); }

    void finished() {
        if (finishedCallback != null) {
            finishedCallback.onSuccess();
        }
    }

    void reportError(byte error) {
        if (finishedCallback != null) {
            finishedCallback.onFailure(new MirrorMessageException(error));
            // The queue moves on through finished() after an error too: the failure stays the only outcome.
            finishedCallback = null;
        }
    }

    void onDisconnect() {
        if (finishedCallback != null) {
            finishedCallback.onDisconnect();
        }
    }

    int getPredictedTimeout() {
        return timeout;
    }
}
