/*
 * Public contract between a Bluetooth Mirror connection and its encryption layer. Callers set up
 * the link with establishSecureConnection, which reports through the listener, then pass outgoing
 * and incoming messages through encryptData and decryptData, and call refreshKey on an open
 * connection to replace the key.
 */
package com.estimote.sdk.mirror.core.connection.security;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.sdk.mirror.core.common.exception.MirrorEncryptionException;
import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.bt.BtConnection;

public interface SecurityManager {
    Message encryptData(DeviceId deviceId, Message message)
            throws MirrorEncryptionException;

    Message decryptData(DeviceId deviceId, Message message)
            throws MirrorEncryptionException;

    void establishSecureConnection(DeviceId deviceId, BtConnection connection,
                                   ConnectionListener callback);

    void refreshKey(DeviceId deviceId, BtConnection connection, OperationCallback operationCallback);
}
