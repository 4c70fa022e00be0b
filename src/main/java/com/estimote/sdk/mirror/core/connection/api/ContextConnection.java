package com.estimote.sdk.mirror.core.connection.api;

import com.estimote.sdk.mirror.core.connection.Dictionary;
import com.estimote.sdk.mirror.core.connection.DisconnectionPolicy;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;
import com.estimote.sdk.mirror.core.connection.OperationCallback;

/**
 * Connection for user dictionaries. While connected, the implementation reads RSSI every 500 ms
 * and disconnects once the disconnection policy asks for it.
 */
public interface ContextConnection extends Connection {

    /**
     * Sets a disconnection policy, which decides from the signal strength
     * whether the device should be disconnected.
     *
     * By default {@link com.estimote.sdk.mirror.core.connection.SimpleDisconnectionPolicy} is used.
     * @param disconnectionPolicy Parameter which will decide, whether {@link MirrorDevice} is
     *                            in range or not. May not be null.
     */
    void setDisconnectionPolicy(DisconnectionPolicy disconnectionPolicy);


    /**
     * Allows you to send dictionary to {@link MirrorDevice}.
     * @param dict The dictionary that you want to send.
     * @param callback The callback notified when the device confirms the data,
     * or on failure, timeout or disconnection.
     */
    void sendDictionary(Dictionary dict, OperationCallback callback);

    /**
     * @return Device with which connection operates.
    */
    MirrorDevice getMirrorDevice();
}
