/*
 * Sends and receives mirror messages over a Bluetooth connection without encryption. Outgoing JSON
 * is MessagePack-encoded into a shared buffer packer and wrapped in a Message with its channel.
 * MessagePacker then frames it and BtConnection sends it. Incoming messages go from BtConnection
 * into a dispatcher that forwards them to the registered message listeners. Connection listeners
 * and RSSI reads go straight to BtConnection.
 */
package com.estimote.sdk.mirror.core.connection.strategy;

import android.content.Context;
import android.os.Handler;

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
import com.estimote.sdk.mirror.core.connection.bt.protocols.MessagePacker;
import com.estimote.sdk.mirror.core.repackaged.org.msgpack.core.MessageBufferPacker;
import com.estimote.sdk.mirror.core.repackaged.org.msgpack.core.MessagePack;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class PlainTextConnectionStrategy implements ConnectionStrategy {

    private static final String TAG = "PlainTextConnectionStrategy";
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction must happen on a thread that has one.
     */
    private final Handler handler;
    /**
     * A single packer reused by every JSON send; sendMessage guards it with synchronized.
     */
    private final MessageBufferPacker packer;
    private final BtConnection btConnection;
    private final ListenerDispatcher<MessageListener> dataListener;


    PlainTextConnectionStrategy(Context context, MirrorDevice mirrorDevice) {
        this.handler = new Handler();
        this.packer = MessagePack.newDefaultBufferPacker();
        this.dataListener = new ListenerDispatcher<>(handler, MessageListener.class);
        // BtConnection gets the dispatcher's call() object as its message listener, so incoming
        // messages go through the dispatcher rather than to one fixed listener.
        this.btConnection = new BtConnection(context, mirrorDevice, dataListener.call());
    }

    @Override
    public void connect() {
        btConnection.connect();
    }

    @Override
    public void sendMessage(JSONObject jsonObject, MirrorChannel channel, OperationCallback operationCallback) {
        try {
            byte[] bytes;
            // The packer is shared between calls, so it is reused under a lock
            synchronized (packer) {
                // Clearing first drops the bytes of the previous call, so the array below holds
                // only this object's encoding.
                packer.clear();
                MsgPackUtils.convert(packer, jsonObject);
                bytes = packer.toByteArray();
            }
            Message message = new Message(channel, bytes);
            // Frames the encoded payload for transport; a MirrorMessageTransformationException
            // raised here is passed to the callback.
            Message marshalledMessage = MessagePacker.packMessage(message);
            btConnection.sendMessage(marshalledMessage, operationCallback);
        } catch (IOException e) {
            e.printStackTrace();
            operationCallback.onFailure(new MirrorException(e));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MirrorMessageTransformationException e) {
            e.printStackTrace();
            operationCallback.onFailure(e);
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
        btConnection.registerListener(connectionListener);
    }

    @Override
    public void unregisterConnectionListener(ConnectionListener connectionListener) {
        btConnection.unregisterListener(connectionListener);
    }

    @Override
    public void readRssi(RssiReadCallback rssiReadCallback) {
        btConnection.readRssi(rssiReadCallback);
    }
}
