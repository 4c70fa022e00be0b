/*
 * Runs the message link over a BLE GATT connection. Once services are discovered, it picks a
 * service and a characteristic and reads that characteristic's first byte as the pipe number. It
 * then requests a larger MTU and only afterwards reports the connection, while also enabling
 * notifications whose values feed the TransferManager. Outgoing messages go through the
 * TransferManager, which writes chunks without response one at a time, and each write's completion
 * triggers the next. disconnect sends a one-byte control message and clears the transfer queue
 * however that send ends.
 */
package com.estimote.sdk.mirror.core.connection.bt.protocols;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.bt.MessageListener;
import com.estimote.sdk.mirror.core.connection.bt.MirrorChannel;
import com.estimote.sdk.mirror.core.connection.bt.Protocol;

import java.util.List;
import java.util.UUID;

public class StandardProtocol implements Protocol {

    private static final String TAG = StandardProtocol.class.getSimpleName();
    private static final int DISCONNECT_MESSAGE = 0xFF;
    private static final int MAX_MTU = 512;
    private static final int DEFAULT_MTU = 20;
    private static final int ATT_OVERHEAD = 3;
    private static final UUID READ_CHAR_UUID = UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID READ_WRITE_CHAR_UUID = UUID.fromString("6C371006-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID ESTIMOTE_SERVICE = UUID.fromString("6C371000-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID MIRROR_SERVICE = UUID.fromString("6C371005-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID PROTOCOL_DESCRIPTOR_UUID = UUID.fromString("6C371002-D2CC-11E4-9A1F-0002A5D5C51B");

    /**
     * The usable bytes per write, read by each sendData call; it stays 20 until updateMTU
     * succeeds, so messages sent earlier are chunked for 20 bytes.
     */
    private int mtu = DEFAULT_MTU;
    private Handler handler;
    private BluetoothGattCharacteristic readWriteChar;
    private BlueRock blueRock;
    private TransferManager transferManager;

    @Override
    public void init(final BlueRock blueRock, MessageListener messageListener) {
        this.blueRock = blueRock;
        // The Handler binds to the looper of the thread that calls init, so received notification
        // data is processed on that thread.
        this.handler = new Handler();

        // Each chunk is written without response, and both success and failure ask for the next
        // chunk. A failed write therefore does not halt the operation, which still ends through a
        // confirmation or its timeout.
        transferManager = new TransferManager(new TransferManager.Sender() {
            @Override
            public void send(byte[] message) {
                if (readWriteChar != null) {
                    // The value is set on the shared characteristic object right before each
                    // write; TransferManager only sends the next chunk from this write's callback,
                    // so the writes follow one another.
                    readWriteChar.setValue(message);
                    blueRock.writeCharacteristicNoResponse(readWriteChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic result) {
                            transferManager.onReadyToSend();
                        }

                        @Override
                        public void onFailure(GattError error, int status) {
                            transferManager.onReadyToSend();
                        }
                    });
                }
            }
        });

        transferManager.setMessageListener(messageListener);
    }

    @Override
    public void onDiscoveredServices(List<BluetoothGattService> services, final ConnectionListener listener) {
        // MIRROR_SERVICE wins wherever it sits in the list; the second scan, for the fallback
        // service UUID, runs only when the first finds nothing.
        BluetoothGattService validService = null;
        for(BluetoothGattService s : services) {
            if(s.getUuid().equals(MIRROR_SERVICE)) {
                validService = s;
                break;
            }
        }

        if (validService == null) {
            for(BluetoothGattService s : services) {
                if(s.getUuid().equals(ESTIMOTE_SERVICE)) {
                    validService = s;
                    break;
                }
            }
        }

        if(validService == null) {
            listener.onFailure(new MirrorException("No valid service found"));
            return;
        }

        // READ_WRITE_CHAR_UUID is preferred and READ_CHAR_UUID is the fallback; the chosen
        // characteristic then serves reads, writes and notifications alike.
        readWriteChar = validService.getCharacteristic(READ_WRITE_CHAR_UUID);

        if (readWriteChar == null) {
            readWriteChar = validService.getCharacteristic(READ_CHAR_UUID);
        }

        if(readWriteChar != null) {
            // The pipe read is started before notifications are enabled; onConnected comes only
            // from the MTU step at the end of that chain, and a failed pipe read reports failure
            // instead.
            pipeNegotiation(listener);

            blueRock.notifyCharacteristic(readWriteChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic result) {
                    // The value is cloned because the characteristic object is reused for later
                    // notifications and could change before the posted Runnable runs.
                    final byte[] data = result.getValue().clone();
                    // Posting hands each packet to the reader on the Handler's thread in arrival
                    // order, which the reassembly in StandardDataReaderWriter depends on.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            transferManager.dataRead(data);
                        }
                    });
                }

                @Override
                public void onFailure(GattError error, int status) {

                }
            });
        } else {
            listener.onFailure(new MirrorException("No valid characteristic found"));
        }
    }

    /**
     * Asks for a 512-byte MTU and reports the connection whichever way the request ends, so a
     * successful pipe read always leads to onConnected.
     */
    private void updateMTU(final ConnectionListener connectionListener) {
        blueRock.requestMtu(MAX_MTU, new BlueRock.MtuCallback() {
            @Override
            public void onSuccess(int newMtu) {
                Log.v(TAG, "MTU updated to " + newMtu);
                // A granted MTU above 20 loses the 3-byte ATT header, so 512 gives 509 usable
                // bytes; a value of 20 or less is used as it is.
                mtu = newMtu > DEFAULT_MTU ? newMtu - ATT_OVERHEAD : newMtu;
                connectionListener.onConnected();
            }

            @Override
            public void onFailure(int status) {
                Log.w(TAG, "Unable to set 512b MTU. Code=" + status);
                // A refused request still completes the connection, leaving mtu at 20.
                connectionListener.onConnected();
            }
        });
    }

    /**
     * Reads the chosen characteristic once. On success it stores the first byte as the pipe for
     * both directions and moves on to the MTU request; on failure it ends the connection attempt
     * with the GATT error.
     */
    public void pipeNegotiation(final ConnectionListener listener) {
        blueRock.readCharacteristic(readWriteChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic result) {
                byte[] value = readWriteChar.getValue();
                transferManager.updatePipe(value[0]);
                Log.v(TAG, "Pipe number " + value[0]);
                updateMTU(listener);
            }

            @Override
            public void onFailure(GattError error, int status) {
                listener.onFailure(new MirrorException("Gatt error " + error + " code=" + status));
            }
        });
    }

    @Override
    public void sendData(Message message, OperationCallback callback) {
        // mtu is read when this is called, so the chunk size of a queued message is fixed at that
        // moment even if the MTU changes later.
        transferManager.transfer(message, mtu, callback);
    }

    @Override
    public void disconnect(final OperationCallback callback) {
        final Message disconnectMessage = new Message(MirrorChannel.CONTROL, new byte[]{(byte)DISCONNECT_MESSAGE});
        OperationCallback disconnectSendCallback = new OperationCallback() {
            @Override
            public void onFailure(MirrorException e) {
                transferManager.onDisconnect();
                callback.onDisconnect();
            }

            @Override
            public void onSuccess() {
                transferManager.onDisconnect();
                callback.onSuccess();
            }

            @Override
            public void onDisconnect() {
                transferManager.onDisconnect();
                callback.onDisconnect();
            }
        };
        // The disconnect message queues behind any pending transfers, so it goes out only after
        // they are confirmed or time out.
        transferManager.transfer(disconnectMessage, mtu, disconnectSendCallback);
    }

    @Override
    public void onDisconnect() {
        // Clears TransferManager's queue when the link drops without a disconnect message.
        transferManager.onDisconnect();
    }


}
