/*
 * Implements MeshManager by passing each call to InternalEstimoteCloud and translating the
 * CloudCallback result into a MeshCallback. Returned MeshInfo objects are wrapped in Mesh, and
 * cloud exceptions are passed on unchanged to onError. The class keeps no state besides the cloud
 * client.
 */
package com.estimote.mgmtsdk.feature.mesh;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.MeshInfo;
import com.estimote.coresdk.cloud.model.MeshType;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.LinkedList;
import java.util.List;

class CloudMeshManager implements MeshManager {

    private final InternalEstimoteCloud internalEstimoteCloud;

    CloudMeshManager(InternalEstimoteCloud internalEstimoteCloud) {
        // Checked once here, so the methods below can use the client without their own null
        // checks.
        Preconditions.checkNotNull(internalEstimoteCloud);
        this.internalEstimoteCloud = internalEstimoteCloud;
    }

    @Override
    public void createMesh(List<DeviceId> deviceIds, final String name, Device.Settings settings, final MeshCallback<Mesh> callbackForCreate) {
        // Every mesh created here has type STANDARD; the caller cannot choose another type.
        internalEstimoteCloud.createMeshNetwork(deviceIds, name, settings, MeshType.STANDARD, new CloudCallback<MeshInfo>() {
            @Override
            public void success(MeshInfo mesh) {
                callbackForCreate.onSuccess(new Mesh(mesh));
            }

            @Override
            public void failure(EstimoteCloudException cloudException) {
                callbackForCreate.onError(cloudException);
            }
        });
    }

    @Override
    public void removeMesh(Integer meshId, final MeshCallback<Boolean> callback) {
        // The delete call takes a String id; a null meshId becomes the text "null" through
        // String.valueOf.
        internalEstimoteCloud.deleteMeshNetwork(String.valueOf(meshId), new CloudCallback<MeshInfo>() {
            @Override
            public void success(MeshInfo mesh) {
                // The MeshInfo returned by delete is discarded; success is reported only as true.
                callback.onSuccess(true);
            }

            @Override
            public void failure(EstimoteCloudException cloudException) {
                callback.onError(cloudException);
            }
        });
    }

    @Override
    public void fetchMeshList(final MeshCallback<List<Mesh>> callback) {
        internalEstimoteCloud.fetchAllMeshNetworks(new CloudCallback<List<MeshInfo>>() {
            @Override
            public void success(List<MeshInfo> meshInfos) {
                // Keeps the cloud's order; an empty cloud list yields an empty result list, not an
                // error.
                List<Mesh> results = new LinkedList<>();

                for (MeshInfo meshInfo : meshInfos) {
                    results.add(new Mesh(meshInfo));
                }

                callback.onSuccess(results);
            }

            @Override
            public void failure(EstimoteCloudException cloudException) {
                callback.onError(cloudException);
            }
        });
    }

    @Override
    public void fetchMeshDetails(Integer meshId, final MeshCallback<Mesh> callback) {
        // Unlike delete, this lookup takes the Integer id as is.
        internalEstimoteCloud.fetchMeshNetworkWithId(meshId, new CloudCallback<MeshInfo>() {
            @Override
            public void success(MeshInfo mesh) {
                callback.onSuccess(new Mesh(mesh));
            }

            @Override
            public void failure(EstimoteCloudException cloudException) {
                callback.onError(cloudException);
            }
        });
    }

    @Override
    public void createAutomapingCommand(Integer meshId, final MeshCallback<Void> callback) {
        // An automapping request is sent as a start-UWB-ranging command for the mesh; the Void
        // result is forwarded as is.
        internalEstimoteCloud.createStartUwbRangingCommandForMesh(meshId, new CloudCallback<Void>() {
            @Override
            public void success(Void result) {
                callback.onSuccess(result);
            }

            @Override
            public void failure(EstimoteCloudException cloudException) {
                callback.onError(cloudException);
            }
        });
    }

    @Override
    public void enableAssetTrackingForNetworkIdentifier(Integer meshId, final MeshCallback<Void> callback) {
        // Same pass-through pattern: the cloud's Void result or exception goes straight to the
        // caller.
        internalEstimoteCloud.enableAssetTrackingForNetworkIdentifier(meshId, new CloudCallback<Void>() {
            @Override
            public void success(Void result) {
                callback.onSuccess(result);
            }

            @Override
            public void failure(EstimoteCloudException cloudException) {
                callback.onError(cloudException);
            }
        });
    }

    @Override
    public void prepareNearablesScanReportCommandForNetworkIdentifier(Integer meshId, final MeshCallback<Void> callback) {
        // The cloud only creates the command here; onSuccess means the command was accepted, and
        // its result carries no data.
        internalEstimoteCloud.createPrepareNearablesScanReportCommandForMesh(meshId, new CloudCallback<Void>() {
            @Override
            public void success(Void result) {
                callback.onSuccess(result);
            }

            @Override
            public void failure(EstimoteCloudException cloudException) {
                callback.onError(cloudException);
            }
        });
    }


}
