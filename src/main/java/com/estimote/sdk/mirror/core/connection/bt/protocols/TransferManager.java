/*
 * Serializes outgoing transfers and routes incoming data. transfer frames and queues a message,
 * and only one operation is current at a time. Its chunks go out one per Sender call, each next
 * chunk only after onReadyToSend reports the previous write done. After the last chunk a timer
 * waits for a channel 15 confirmation; the confirmation or the timer ends the operation, reports
 * its result and starts the next queued one. Incoming packets are reassembled by
 * StandardDataReaderWriter, and all other messages go to the message listener.
 */
package com.estimote.sdk.mirror.core.connection.bt.protocols;

import android.os.Handler;
import android.util.Log;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.bt.MessageListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class TransferManager {

    /**
     * Writes one chunk; the implementation must call onReadyToSend once the write completes, or
     * the next chunk is never sent.
     */
    interface Sender {
        void send(byte[] message);
    }

    private static final String TAG = TransferManager.class.getSimpleName();

    private Queue<DataTransferOperation> operationQueue = new LinkedList<>();
    /**
     * Non-null from the moment an operation starts sending until it is confirmed, times out or is
     * dropped by onDisconnect; runQueue refuses to start another while it is set.
     */
    private DataTransferOperation currentOperation;
    private Sender sender;
    /**
     * Only confirmation timeouts are posted to this Handler, so clearing all of its callbacks
     * cancels exactly the current timer.
     */
    private Handler handler;
    private MessageListener messageListener;
    private byte pipeNumber;
    private StandardDataReaderWriter dataReaderWriter;
    /**
     * confirmTime and sendTime only feed the logged delays.
     */
    private long confirmTime;
    private long sendTime;

    TransferManager(Sender sender) {
        this.sender = sender;
        this.handler = new Handler();
        dataReaderWriter = new StandardDataReaderWriter();
        dataReaderWriter.setDataListener(new MessageListener() {
            @Override
            public void onMessageReceived(Message message) {
                // channel 15 carries delivery confirmations
                if (message.getChannel().getInt() == 15) {
                    byte[] confirmationData = message.getData();
                    if (confirmationData == null || confirmationData.length < 1) {
                        Log.w(TAG, "Empty confirmation. Ignoring.");
                        return;
                    }
                    // Byte 0 is the MessageError code; any further bytes are ignored.
                    byte errorCode = confirmationData[0];
                    confirmTime = System.currentTimeMillis();
                    if (currentOperation == null) {
                        //the timeout was triggered and we got message too late. ignore it.
                        Log.v(TAG, "Late confirmation. Ignoring.");
                        return;
                    }

                    Log.v(TAG, "Message confirmed with code " + errorCode +
                            " after " + (confirmTime - sendTime) + "ms");
                    // The timer must be cancelled before moving on, or it would fire against the
                    // next current operation and fail it with TIMEOUT.
                    handler.removeCallbacksAndMessages(null);

                    if (errorCode == 0) {
                        nextOperation();
                    } else {
                        // reportError fails the callback first, so the finished() call inside
                        // nextOperation adds no success.
                        currentOperation.reportError(errorCode);
                        nextOperation();
                    }
                } else {
                    if (messageListener != null) {
                        messageListener.onMessageReceived(message);
                    }
                }
            }

            @Override
            public void onError(MirrorException e) {

            }
        });
    }

    synchronized void transfer(Message message, int mtu, OperationCallback callback) {
        // The pipe number is taken now, so a later updatePipe does not change chunks of operations
        // already queued.
        byte[] messageData = dataReaderWriter.writeData(message, pipeNumber, mtu);
        operationQueue.add(new DataTransferOperation(messageData, pipeNumber, mtu, callback));
        // Sending starts only when this is the sole queued item and nothing is in flight;
        // otherwise the item waits for nextOperation.
        if (operationQueue.size() == 1 && currentOperation == null) {
            runQueue();
        }
    }

    /**
     * The writer and the reader share this pipe, so outgoing chunks and the filter for incoming
     * packets always agree.
     */
    void updatePipe(byte pipeNumber) {
        this.pipeNumber = pipeNumber;
        dataReaderWriter.updatePipe(pipeNumber);
    }

    void onReadyToSend() {
        sendNextChunk();
    }

    void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    void dataRead(byte[] message) {
        dataReaderWriter.readData(message);
    }

    private synchronized void nextOperation() {
        if(currentOperation != null) {
            currentOperation.finished();
            currentOperation = null;
            // Resetting the reader drops any partly received frame when an operation ends.
            dataReaderWriter.resetBuffer();
        }
        runQueue();
    }

    private synchronized void runQueue() {
        if(currentOperation != null) {
            // Callers clear currentOperation before calling, so this only fires if that order is
            // broken.
            throw new RuntimeException("Operation is in progress");
        }
        if(!operationQueue.isEmpty()) {
            currentOperation = operationQueue.poll();
            sendNextChunk();
        }
    }

    private synchronized void sendNextChunk() {

        // currentOperation is null only after a disconnect. The timeout starts only after the last
        // chunk is written, not when the operation is queued.
        if(currentOperation == null) {
            return;
        }
        if(currentOperation.hasNextChunk()) {
            byte[] segment = currentOperation.nextChunk();

            // Only one chunk is handed over per call; the next call comes through onReadyToSend
            // after the write completes.
            sender.send(segment);
        } else {
            Log.v(TAG, "All chunks are sent. Waiting for confirmation.");
            sendTime = System.currentTimeMillis();
            // The delay is the operation's predicted timeout, for example 4500 ms for a 45-byte
            // frame.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(currentOperation != null) {
                        long waitForConfirmation = System.currentTimeMillis() - sendTime;
                        L.w("Confirmation timeout " + waitForConfirmation + "ms > " + currentOperation.getPredictedTimeout() + "ms");
                        // A timeout reports TIMEOUT (6) to the callback and then ends the
                        // operation the way a confirmation would.
                        currentOperation.reportError((byte)MessageError.TIMEOUT.getCode());
                        dataReaderWriter.resetBuffer();
                        nextOperation();
                    } else {
                        L.w("Operation timed-out after it was finished");
                    }

                }
            }, currentOperation.getPredictedTimeout());
        }
    }

    public synchronized void onDisconnect() {
        // The in-flight operation is dropped, so a later confirmation or a pending timer finds no
        // current operation and only logs.
        currentOperation = null;
        // The loop runs over a copy so that callbacks touching the queue cannot disturb the
        // iteration.
        List<DataTransferOperation> copyOfQueue = new ArrayList<>(operationQueue);
        for (DataTransferOperation op : copyOfQueue) {
            op.onDisconnect();
        }
        operationQueue.clear();
    }

}
