/*
 * Stands in for the security manager on devices below API 19: it connects without any key
 * exchange, passes messages through unchanged after logging an error, and reports key refreshes as
 * successful without contacting the cloud.
 */
package com.estimote.sdk.mirror.core.connection.security;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.sdk.mirror.core.common.exception.MirrorEncryptionException;
import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.bt.BtConnection;

class DummySecurityManager implements SecurityManager {

    @Override
    public void establishSecureConnection(DeviceId deviceId, BtConnection connection,
                                          ConnectionListener callback) {
        // The caller's listener is registered directly, so connection events reach it with no key
        // step in between.
        connection.registerListener(callback);
        connection.connect();
    }

    @Override
    public Message encryptData(DeviceId deviceId, Message message)
            throws MirrorEncryptionException {
        L.e("Unable to use encrypted connection - supported API version must be >= 19");
        // The same message is returned, so data travels unencrypted.
        return message;
    }

    @Override
    public Message decryptData(DeviceId deviceId, Message message)
            throws MirrorEncryptionException {
        L.e("Unable to use encrypted connection - supported API version must be >= 19");
        return message;
    }

    @Override
    public void refreshKey(DeviceId deviceId, BtConnection connection,
                           OperationCallback callback) {
        // Reports success at once; no key is fetched or sent.
        callback.onSuccess();
    }
}
