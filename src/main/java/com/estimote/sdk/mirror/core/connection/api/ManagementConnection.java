package com.estimote.sdk.mirror.core.connection.api;

public interface ManagementConnection extends Connection {

    /**
     * Fetches the encrypted settings for the device from Estimote Cloud, sends them
     * to the device and posts the device's response back to the cloud.
     * @param callback callback which will let us know, whether the synchronization was
     * successful or not
     */
    void syncWithCloud(final CloudSyncStatus callback);

    /**
     * Each syncWithCloud call reports exactly one of these. Success comes only after the cloud has
     * accepted the device's reply.
     */
    interface CloudSyncStatus {
        void onSuccess();
        void onFailure(Throwable throwable);
    }
}
