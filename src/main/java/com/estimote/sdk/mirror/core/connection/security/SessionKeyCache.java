/*
 * Per-device store of session keys consulted before each encryption and decryption, and filled
 * from cloud responses.
 */
package com.estimote.sdk.mirror.core.connection.security;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.sdk.mirror.core.cloud.model.SessionKey;

interface SessionKeyCache {
    SessionKey getKeyForDevice(DeviceId deviceId);

    boolean hasKeyForDevice(DeviceId deviceId);

    boolean putKeyForDevice(DeviceId deviceId, SessionKey key);

    void removeKey(DeviceId deviceId);
}
