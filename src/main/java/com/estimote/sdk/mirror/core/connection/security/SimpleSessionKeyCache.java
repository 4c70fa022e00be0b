/*
 * Keeps session keys in a concurrent map keyed by device id, so callbacks on other threads can
 * read and write without extra locking. A missing entry and a null lookup result count the same,
 * and null keys are never stored.
 */
package com.estimote.sdk.mirror.core.connection.security;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.sdk.mirror.core.cloud.model.SessionKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class SimpleSessionKeyCache implements SessionKeyCache {

    private final Map<DeviceId, SessionKey> keyMap;

    SimpleSessionKeyCache() {
        // ConcurrentHashMap rejects null keys and values, so a null deviceId makes these calls
        // throw.
        keyMap = new ConcurrentHashMap<>();
    }

    @Override
    public SessionKey getKeyForDevice(DeviceId deviceId) {
        return keyMap.get(deviceId);
    }

    @Override
    public boolean hasKeyForDevice(DeviceId deviceId) {
        // Present means a non-null stored key; presence is not rechecked against expiry.
        return keyMap.get(deviceId) != null;
    }

    @Override
    public boolean putKeyForDevice(DeviceId deviceId, SessionKey key) {
        // A null session key is not stored and the call returns false, leaving any previous key
        // for the device in place.
        if (key != null) {
            keyMap.put(deviceId, key);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void removeKey(DeviceId deviceId) {
        keyMap.remove(deviceId);
    }
}
