/*
 * Wraps a cloud MeshInfo record, exposes its name, id and devices, and adds or removes one device
 * at a time. Each change is made in the cloud first. Only if the cloud lists the device as a
 * success is the connected device told to sync its settings. A device missing from that list is an
 * error when adding but a plain false result when removing.
 */
package com.estimote.mgmtsdk.feature.mesh;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.MeshInfo;
import com.estimote.coresdk.cloud.model.MeshResponse;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;

import java.util.LinkedList;
import java.util.List;

/**
 * Public wrapper for {@link MeshInfo}.
 */
public class Mesh {

    /**
     * Read by every method, but never refreshed after adds or removes, so its device list can be
     * stale.
     */
    private MeshInfo meshObject;

    public Mesh(MeshInfo meshObject) {
        this.meshObject = meshObject;
    }

    public void addDevice(final DeviceId deviceId,
                          final DeviceConnection connection,
                          final MeshManager.MeshCallback<Boolean> callback) {
        Preconditions.checkNotNull(connection, "Connection object must not be null");
        // Both checks run before any cloud request, so a bad connection fails at once rather than
        // in the callback.
        Preconditions.checkArgument(connection.isConnected(), "Connection to device must be established before adding it to mesh.");

        // The cloud call accepts a list, so the single device is wrapped in a one-element list.
        List<DeviceId> deviceList = new LinkedList<>();
        deviceList.add(deviceId);

        // Goes to the cloud singleton directly rather than through a MeshManager.
        InternalEstimoteCloud.getInstance().addDevicesToMesh(deviceList, meshObject.meshIdentifier, new CloudCallback<MeshResponse>() {
            @Override
            public void success(MeshResponse meshResponse) {
                // A null successes list is treated the same as the device not being listed.
                // Matching relies on DeviceId equality.
                if (meshResponse.successes != null && meshResponse.successes.contains(deviceId)) {
                    // Device was added to the mesh in the cloud; now sync the device's settings:
                    connection.syncSettings(new DeviceConnection.SyncSettingsCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess(true);
                        }

                        @Override
                        public void onError(DeviceConnectionException deviceException) {
                            // The sync error is replaced by a generic message, so its detail is
                            // not passed to the caller.
                            callback.onError(new EstimoteException("Unable to sync device after adding it to mesh."));
                        }
                    });
                } else {
                    callback.onError(new EstimoteException("Unable to add device to mesh."));
                }
            }

            @Override
            public void failure(EstimoteCloudException cloudException) {
                callback.onError(cloudException);
            }
        });


    }

    public void removeDevice(final DeviceId deviceId,
                             final DeviceConnection connection,
                             final MeshManager.MeshCallback<Boolean> callback) {
        Preconditions.checkNotNull(connection, "Connection object must not be null");
        Preconditions.checkArgument(connection.isConnected(), "Connection to device must be established before removing it from mesh.");

        List<DeviceId> deviceList = new LinkedList<>();
        deviceList.add(deviceId);

        InternalEstimoteCloud.getInstance().removeDevicesFromMesh(deviceList, meshObject.meshIdentifier, new CloudCallback<MeshResponse>() {
            @Override
            public void success(MeshResponse meshResponse) {
                if (meshResponse.successes != null && meshResponse.successes.contains(deviceId)) {
                    connection.syncSettings(new DeviceConnection.SyncSettingsCallback() {
                        @Override
                        public void onSuccess() {
                            callback.onSuccess(true);
                        }

                        @Override
                        public void onError(DeviceConnectionException deviceException) {
                            callback.onError(new EstimoteException("Unable to sync device after removing it from mesh."));
                        }
                    });

                } else {
                    // Unlike addDevice, a device that was not removed is reported as
                    // onSuccess(false), not as an error.
                    callback.onSuccess(false);
                }
            }

            @Override
            public void failure(EstimoteCloudException cloudException) {
                callback.onError(cloudException);
            }
        });

    }


    public String getName() {
        return meshObject.name;
    }

    public Integer getId() {
        return meshObject.meshIdentifier;
    }

    public List<DeviceId> getDevices() {
        // Returns the wrapped record's own list, not a copy.
        return meshObject.devices;
    }

}
