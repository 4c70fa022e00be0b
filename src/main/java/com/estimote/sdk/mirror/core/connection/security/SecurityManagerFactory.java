package com.estimote.sdk.mirror.core.connection.security;

import com.estimote.sdk.mirror.core.cloud.InternalMirrorEstimoteCloud;

/**
 * Chooses the implementation by Android API level: 19 or above gets the AES-GCM manager with the
 * shared cloud instance and a fresh key cache per call; anything lower gets the pass-through
 * manager.
 */
public class SecurityManagerFactory {
    public SecurityManager getSecurityManager(int apiVersion) {
        if (apiVersion >= 19) {
            return new MirrorSecurityManager(InternalMirrorEstimoteCloud.getInstance(),
                    new AESEncryptor(),
                    new SimpleSessionKeyCache());
        } else {
            return new DummySecurityManager();
        }
    }
}
