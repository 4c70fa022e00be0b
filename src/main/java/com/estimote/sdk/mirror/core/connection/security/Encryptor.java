/*
 * Contract for sealing and opening packets with a session key; decrypt receives how many header
 * bytes precede the IV.
 */
package com.estimote.sdk.mirror.core.connection.security;

import com.estimote.sdk.mirror.core.cloud.model.SessionKey;
import com.estimote.sdk.mirror.core.common.exception.MirrorEncryptionException;

interface Encryptor {
    byte[] encrypt(byte[] data, SessionKey sessionKey)
            throws MirrorEncryptionException;
    byte[] decrypt(byte[] data, int offset, SessionKey sessionKey)
            throws MirrorEncryptionException;
}
