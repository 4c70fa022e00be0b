package com.estimote.sdk.mirror.core.connection.api;

import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.bt.MessageListener;
import com.estimote.sdk.mirror.core.connection.bt.MirrorChannel;

/**
 * Common contract of the mirror connections. Implementations use the channel argument of the
 * listener methods differently. The context connection ignores it. The management connection keeps
 * one listener per channel.
 */
public interface Connection {

    /**
     * Connects to the mirror device with which connection operates.
     */
    void connect();

    /**
     * Disconnect from the mirror device with which connection operates.
     */
    void disconnect();

    /**
     * Allows you to send message of specified  {@link MirrorChannel} to the mirror device.
     * @param message The message that should be delivered to the mirror device.
     * @param callback The callback notified about the result of sending.
     */
    void sendMessage(Message message, OperationCallback callback);

    /**
     * Registers a listener for incoming message of specified  {@link MirrorChannel}
     * @param channel The message channel on which callback will listen for incoming messages
     * @param callback Registers the specified listener to receive callbacks for changes.
     * The listener is retained until unregistered.
     */
    void registerMessageListener(MirrorChannel channel, MessageListener callback);

    /**
     * Unregisters a listener for incoming message of specified  {@link MirrorChannel}
     * @param callback Unregisters a listener previously registered.
     * @param channel The message channel on which callback was listening for incoming messages.
     */
    void unregisterMessageListener(MirrorChannel channel, MessageListener callback);

    /**
     * Registers a listener for connect / disconnect event
     * @param connectionListener Registers the specified listener to receive callbacks for changes.
     * The listener is retained until unregistered.
     */
    void registerConnectionListener(ConnectionListener connectionListener);

    /**
     * Unregisters a listener for connect / disconnect event
     * @param connectionListener Unregisters a listener previously registered.
     */
    void unregisterConnectionListener(ConnectionListener connectionListener);
}
