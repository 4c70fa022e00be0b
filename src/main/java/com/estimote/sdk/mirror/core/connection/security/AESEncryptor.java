/*
 * Encrypts and decrypts Mirror packets with AES in GCM mode, using a session key given as a hex
 * string. encrypt draws a fresh random IV, seals the data and builds a packet of one header byte,
 * the IV, then the ciphertext with its tag. decrypt reads the IV after the header bytes the caller
 * names and opens the rest. One Cipher is created lazily and reused by both methods.
 */
package com.estimote.sdk.mirror.core.connection.security;

import android.annotation.TargetApi;

import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.sdk.mirror.core.cloud.model.KeyType;
import com.estimote.sdk.mirror.core.cloud.model.SessionKey;
import com.estimote.sdk.mirror.core.common.exception.MirrorEncryptionException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * GCMParameterSpec and this cipher setup need Android API 19, which is why the factory only builds
 * this class at that level or above.
 */
@TargetApi(19)
class AESEncryptor implements Encryptor {

    /**
     * GCM nonce length in bytes; the same value is used when reading the IV back in decrypt.
     */
    private static final int IV_SIZE = 12;
    private static final int CRC_SIZE = 2;
    private static final int KEY_TYPE_SIZE = 1;
    /**
     * Authentication tag length in bytes, passed to GCMParameterSpec in bits (16 * 8 = 128).
     */
    private static final int TAG_SIZE = 16;
    /**
     * Shared by encrypt and decrypt and re-initialised on every call, so each call sets its own
     * mode, key and IV.
     */
    private Cipher cipher;
    private SecureRandom secureRandom = new SecureRandom();

    @Override
    public byte[] encrypt(byte[] data, SessionKey sessionKey) throws MirrorEncryptionException {
        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
            }
            // A new random IV per message, because reusing an IV with the same GCM key breaks its
            // security.
            byte[] iv = new byte[IV_SIZE];
            secureRandom.nextBytes(iv);
            GCMParameterSpec parameterSpec = new GCMParameterSpec(TAG_SIZE * 8, iv);
            // The key is hex text; its length sets the AES key size, e.g. 32 hex characters decode
            // to 16 bytes for AES-128.
            SecretKeySpec secretKeySpec = new SecretKeySpec(ByteString.decodeHex(sessionKey.data.key).toByteArray(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, parameterSpec);
            // Java's GCM output is the ciphertext with the 16-byte tag appended, so 10 data bytes
            // give 26.
            byte[] encrypted = cipher.doFinal(data);
            // For 10 data bytes the packet is 1 + 12 + 26 = 39 bytes.
            return concatEncryptedPacket(encrypted, iv, KeyType.SESSION.getValue());
        } catch (InvalidKeyException
                | InvalidAlgorithmParameterException
                | IllegalBlockSizeException
                | NoSuchAlgorithmException
                | NoSuchPaddingException
                | BadPaddingException e) {
            // Every checked crypto failure reaches the caller as a single
            // MirrorEncryptionException.
            throw new MirrorEncryptionException(e);
        }
    }

    @Override
    public byte[] decrypt(byte[] data, int keyTypeSize, SessionKey sessionKey)
            throws MirrorEncryptionException {
        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("AES/GCM/NoPadding");
            }
            byte[] iv = new byte[IV_SIZE];
            // With keyTypeSize 1 the IV is bytes 1 to 12; a packet shorter than header plus IV
            // makes arraycopy throw an unchecked exception that is not caught here.
            System.arraycopy(data, keyTypeSize, iv, 0, iv.length);
            GCMParameterSpec parameterSpec = new GCMParameterSpec(TAG_SIZE * 8, iv);
            SecretKeySpec secretKeySpec = new SecretKeySpec(ByteString.decodeHex(sessionKey.data.key).toByteArray(), "AES");
            // A tag mismatch during doFinal surfaces as a BadPaddingException subclass and is
            // wrapped below.
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, parameterSpec);
            // For a 39-byte packet and keyTypeSize 1, input starts at offset 13 and spans 26
            // bytes, yielding 10 plaintext bytes.
            return cipher.doFinal(data, keyTypeSize + iv.length,
                    data.length - iv.length - keyTypeSize);
        } catch (InvalidKeyException
                | InvalidAlgorithmParameterException
                | IllegalBlockSizeException
                | BadPaddingException
                | NoSuchAlgorithmException
                | NoSuchPaddingException e) {
            throw new MirrorEncryptionException(e);
        }
    }

    // Packet layout: key type in the upper nibble of the first byte, then the IV, then the ciphertext.
    private byte[] concatEncryptedPacket(byte[] encrypted, byte[] iv, int keyType) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(iv.length + encrypted.length + KEY_TYPE_SIZE);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        // The low nibble of the header byte stays zero.
        byteBuffer.put((byte) (keyType << 4));
        byteBuffer.put(iv);
        byteBuffer.put(encrypted);
        // The buffer was allocated to the exact size, so the backing array holds the whole packet.
        return byteBuffer.array();
    }
}
