/*
 * Sends and receives mirror messages over Bluetooth, encrypted under a session tied to the device
 * id. connect puts a relay listener on BtConnection that forwards failure, disconnect and signal
 * events to this class's own connection listeners. It then asks the SecurityManager to set up a
 * secure session, which reports to those same listeners. Outgoing JSON is encoded, framed,
 * encrypted and sent. If encryption fails or the device reports a bad key, the key is refreshed
 * and the whole send runs again. Incoming messages are decrypted when marked encrypted before they
 * reach message listeners.
 */
package com.estimote.sdk.mirror.core.connection.strategy;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.estimote.sdk.mirror.core.common.exception.MirrorEncryptionException;
import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.common.exception.MirrorMessageTransformationException;
import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.ListenerDispatcher;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.bt.BtConnection;
import com.estimote.sdk.mirror.core.connection.bt.MessageListener;
import com.estimote.sdk.mirror.core.connection.bt.MirrorChannel;
import com.estimote.sdk.mirror.core.connection.bt.MsgPackUtils;
import com.estimote.sdk.mirror.core.connection.bt.RssiReadCallback;
import com.estimote.sdk.mirror.core.connection.bt.protocols.MessageError;
import com.estimote.sdk.mirror.core.connection.bt.protocols.MessagePacker;
import com.estimote.sdk.mirror.core.connection.bt.protocols.MirrorMessageException;
import com.estimote.sdk.mirror.core.connection.security.SecurityManagerFactory;
import com.estimote.sdk.mirror.core.repackaged.org.msgpack.core.MessageBufferPacker;
import com.estimote.sdk.mirror.core.repackaged.org.msgpack.core.MessagePack;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;

import org.json.JSONException;
import org.json.JSONObject;

class SessionKeyConnectionStrategy implements ConnectionStrategy {

    private final ListenerDispatcher<MessageListener> dataListener;
    /**
     * This class's own dispatcher for connection listeners. Callers' listeners never sit on
     * BtConnection, so they hear only what the relay in connect and the security handshake pass
     * on.
     */
    private final ListenerDispatcher<ConnectionListener> connectionListener;
    private final BtConnection btConnection;
    /**
     * Picked by SDK level at construction; every call made on it here passes device.deviceId to
     * select the device's session.
     */
    private final com.estimote.sdk.mirror.core.connection.security.SecurityManager securityManager;
    private final MirrorDevice device;


    SessionKeyConnectionStrategy(Context context, MirrorDevice mirrorDevice) {
        this.device = mirrorDevice;

        // Both dispatchers share this Handler, which binds to the constructing thread's Looper.
        Handler handler = new Handler();
        dataListener = new ListenerDispatcher<>(handler, MessageListener.class);
        connectionListener = new ListenerDispatcher<>(handler, ConnectionListener.class);
        // Incoming messages pass through the decrypt wrapper before the dispatcher. The wrapper
        // reads securityManager when a message arrives, not here, which is why that field can be
        // set after this line.
        btConnection = new BtConnection(context, mirrorDevice, decrypt(dataListener.call()));

        SecurityManagerFactory factory = new SecurityManagerFactory();
        securityManager = factory.getSecurityManager(Build.VERSION.SDK_INT);
    }

    @Override
    public void connect() {
        // The relay removes itself after a failure or disconnect, so each connect call adds one
        // fresh relay and old ones do not pile up.
        btConnection.registerListener(new ConnectionListener() {
            @Override
            public void onFailure(MirrorException exception) {
                connectionListener.call().onFailure(exception);
                btConnection.unregisterListener(this);
            }

            @Override
            public void onConnected() {

            }

            @Override
            public void onDisconnected() {
                connectionListener.call().onDisconnected();
                btConnection.unregisterListener(this);
            }

            @Override
            public void onSignalUpdate(int signalStrength) {
                connectionListener.call().onSignalUpdate(signalStrength);
            }
        });
        // The handshake reports through connectionListener.call(), so every registered connection
        // listener hears its outcome.
        securityManager.establishSecureConnection(device.deviceId, btConnection, connectionListener.call());
    }

    @Override
    public void sendMessage(final JSONObject jsonObject, final MirrorChannel channel, final OperationCallback callback) {
        // A fresh packer per send, so concurrent sends share no buffer and need no lock.
        MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();

        try {
            MsgPackUtils.convert(packer, jsonObject);
            Message message = new Message(channel, packer.toByteArray());
            Message marshalledMessage = MessagePacker.packMessage(message);
            // Encryption runs after framing, so the whole framed message is what gets encrypted.
            Message encryptedMessage = securityManager.encryptData(device.deviceId, marshalledMessage);
            btConnection.sendMessage(encryptedMessage, new OperationCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onDisconnect() {
                    callback.onDisconnect();
                }

                @Override
                public void onFailure(MirrorException exception) {
                    try {
                        // Rethrowing lets the catch clauses sort the failure by type. A
                        // MirrorMessageException with BAD_ENCRYPTION_KEY triggers a key refresh.
                        // Any other failure reaches the caller as is.
                        throw exception;
                    } catch (MirrorMessageException e) {
                        // The device rejected the session key: refresh it and resend
                        if (e.getError() == MessageError.BAD_ENCRYPTION_KEY) {
                            securityManager.refreshKey(device.deviceId, btConnection, new OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    // Repeats the whole send, including encoding and encryption
                                    // with the new key. A further bad-key reply starts another
                                    // refresh and retry.
                                    sendMessage(jsonObject, channel, callback);
                                }

                                @Override
                                public void onDisconnect() {
                                    callback.onDisconnect();
                                }

                                @Override
                                public void onFailure(MirrorException exception) {
                                    callback.onFailure(exception);
                                }
                            });
                        } else {
                            callback.onFailure(exception);
                        }
                    } catch (MirrorException e) {
                        callback.onFailure(e);
                    }
                }
            });
        } catch (IOException | JSONException e) {
            callback.onFailure(new MirrorException(e));
        } catch (MirrorMessageTransformationException e) {
            callback.onFailure(e);
        } catch (MirrorEncryptionException e){
            // An encryption failure caused by InvalidAlgorithmParameterException goes straight to
            // the caller. Any other cause refreshes the key below.
            if (e.getCause() instanceof InvalidAlgorithmParameterException) {
                callback.onFailure(e);
                return;
            }
            // As in the bad-key case above, a successful refresh repeats the whole sendMessage
            // call and refresh errors go to the caller.
            securityManager.refreshKey(device.deviceId, btConnection, new OperationCallback() {
                @Override
                public void onSuccess() {
                    sendMessage(jsonObject, channel, callback);
                }

                @Override
                public void onDisconnect() {
                    callback.onDisconnect();
                }

                @Override
                public void onFailure(MirrorException exception) {
                    callback.onFailure(exception);
                }
            });

        }
    }

    @Override
    public void sendMessage(Message message, OperationCallback operationCallback) {
        btConnection.sendMessage(message, operationCallback);
    }

    @Override
    public void disconnect() {
        btConnection.disconnect();
    }

    @Override
    public void registerMessageListener(MessageListener messageListener) {
        dataListener.register(messageListener);
    }

    @Override
    public void unregisterMessageListener(MessageListener messageListener) {
        dataListener.unregister(messageListener);
    }

    @Override
    public void registerConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener.register(connectionListener);
    }

    /**
     * Wraps the dispatcher's listener so that encrypted messages are decrypted before they are
     * forwarded. Plain messages pass unchanged, and a decryption failure becomes an onError call
     * instead of a message.
     */
    private MessageListener decrypt(final MessageListener provider) {
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessageReceived(Message message) {
                try {
                    if (message.isEncrypted()){
                        message = securityManager.decryptData(device.deviceId, message);
                    }
                    provider.onMessageReceived(message);
                } catch (MirrorEncryptionException e) {
                    provider.onError(e);
                }
            }

            @Override
            public void onError(MirrorException exception) {
                // Errors from the connection go straight to the wrapped listener.
                provider.onError(exception);
            }
        };

        return listener;
    }

    @Override
    public void unregisterConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener.unregister(connectionListener);
    }

    @Override
    public void readRssi(RssiReadCallback rssiReadCallback) {
        btConnection.readRssi(rssiReadCallback);
    }
}
