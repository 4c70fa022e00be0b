/*
 * Defines what callers use to talk to a mirror device. They open and close the link, send JSON on
 * a channel or a ready Message, and read signal strength. They also register listeners for
 * incoming messages and for connection events.
 */
package com.estimote.sdk.mirror.core.connection.strategy;

import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.bt.MessageListener;
import com.estimote.sdk.mirror.core.connection.bt.MirrorChannel;
import com.estimote.sdk.mirror.core.connection.bt.RssiReadCallback;

import org.json.JSONObject;

public interface ConnectionStrategy{

    void connect();

    /**
     * Takes raw JSON and a channel. The shown implementations encode and frame it themselves,
     * while the Message overload sends its argument as given.
     */
    void sendMessage(JSONObject jsonObject, MirrorChannel channel, OperationCallback operationCallback);

    void sendMessage(Message message, OperationCallback operationCallback);

    void disconnect();

    void registerMessageListener(MessageListener messageListener);
    
    void unregisterMessageListener(MessageListener messageListener);

    void registerConnectionListener(ConnectionListener connectionListener);
    
    void unregisterConnectionListener(ConnectionListener connectionListener);

    void readRssi(RssiReadCallback rssiReadCallback);
}
