/*
 * Batches cloud setting updates for one device. Each added (accessor, value) pair is queued, and
 * at most one synchronizeDeviceSettings request is in flight. Pairs added while a request is
 * pending wait for its success or failure callback, which sends everything queued since as one new
 * request. A failed request is logged, and its batch is not re-queued.
 */
package com.estimote.mgmtsdk.connection.strategy.sync;

import android.util.Pair;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SettingRequestBuffer {

    private final DeviceId deviceId;
    private final ConcurrentLinkedQueue<Pair<CloudSettingsMapping.Accessor, Object>> queue;
    /**
     * True from the moment a request is built until its callback runs. It is the only thing that
     * stops a second request from starting.
     */
    private boolean pendingRequest = false;

    public SettingRequestBuffer(DeviceId deviceId) {
        this.deviceId = deviceId;
        this.queue = new ConcurrentLinkedQueue<>();
    }

    public void addCloudNotify(CloudSettingsMapping.Accessor accessor, Object value) {
        this.queue.add(new Pair<>(accessor, value) );
        tryToSendRequest();
    }

    private void tryToSendRequest() {
        // Queued settings are combined into one request, sent only when
        // the queue is not empty and no request is in progress.
        if (pendingRequest || queue.peek() == null) return;

        pendingRequest = true;

        // The model carries only the identifier and a fresh empty Settings, so only the queued
        // settings are filled in. Draining applies the pairs in insertion order, so a later value
        // for the same setting wins; queuing enable = true and then enable = false sends false.
        Device model = buildBasicCloudModel();
        dumpDataToCloudModel(model);

        InternalEstimoteCloud.getInstance().synchronizeDeviceSettings(model, new CloudCallback<Device>() {
            @Override
            public void success(Device response) {
                // The flag is cleared before retrying so that settings queued during the request
                // go out next.
                pendingRequest = false;
                tryToSendRequest();
            }

            @Override
            public void failure(EstimoteCloudException e) {
                L.e(String.format("Notify failed: %s ", e.body), e);
                pendingRequest = false;
                tryToSendRequest();
            }
        });
    }

    private void dumpDataToCloudModel(Device model) {
        while (queue.peek() != null) {
            Pair<CloudSettingsMapping.Accessor, Object> pair = queue.poll();
            pair.first.write(model.settings, pair.second);
        }
    }

    private Device buildBasicCloudModel() {
        Device model = new Device();
        model.identifier = deviceId;
        model.settings = new Device.Settings();
        return model;
    }
}
